/*
 * Builds the main window showing the client port entry panel; closing the window sets the shared
 * state to 0 through Staticki_podaci.kraj and disposes the form stored in Staticki_podaci.f.
 */
package newpackage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class Forma extends JFrame {
    Unos_porta_za_klijenta_panel upk=new Unos_porta_za_klijenta_panel();
    Unos_porta_za_rs_panel uprs=new Unos_porta_za_rs_panel();
    
    Rad_panel rp=new Rad_panel();
    
    public Forma() {
        setSize(700,500);
        getContentPane().add(upk);
        setVisible(true);
        addWindowListener(new Osluskivac());
    }
    
    private class Osluskivac extends WindowAdapter  {
        public void windowClosing(WindowEvent e) {
            Staticki_podaci.kraj();
            Staticki_podaci.f.dispose();
        }
    }
}
