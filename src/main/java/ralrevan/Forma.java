/*
 * Opens a 700x500 window that first shows a Unos_ip_i_porta_servera_panel; a Rad_panel is built
 * but not added here. On closing, the window calls Staticki_podaci.kraj and disposes the frame
 * held in Staticki_podaci.f.
 */
package ralrevan;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class Forma extends JFrame{
    Unos_ip_i_porta_servera_panel u_ip_p_s;
    Rad_panel rp;
    public Forma(){
        u_ip_p_s=new Unos_ip_i_porta_servera_panel();
        rp=new Rad_panel();
        
        setSize(700, 500);
        getContentPane().add(u_ip_p_s);
        setVisible(true);
        addWindowListener(new Osluskivac());
    }
    private class Osluskivac extends WindowAdapter{
        public void windowClosing(WindowEvent e){
            Staticki_podaci.kraj();
            Staticki_podaci.f.dispose();
        }
    }    
}
