/*
 * Shows four labels at fixed positions. refresh copies ip_servera, port_servera and br_poslova
 * from Staticki_podaci into three of them, so it shows current values only once those fields are
 * set.
 */
package ralrevan;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Rad_panel extends JPanel{
    JLabel ip,port,br,obavestenje;
    public Rad_panel(){
        // A null layout is what lets the setBounds positions below take effect.
        setLayout(null);
        ip=new JLabel();
        ip.setBounds(100,100,300,25);
        add(ip);
        port=new JLabel();
        port.setBounds(100,150,300,25);
        add(port);
        br=new JLabel();
        br.setBounds(100,200,300,25);
        add(br);
        obavestenje=new JLabel("Radna stanica radi.");
        obavestenje.setBounds(100,250,300,25);
        add(obavestenje);
    }
    public void refresh(){        
        ip.setText("ip adresa servera je "+Staticki_podaci.ip_servera);
        port.setText("port na serveru je "+Staticki_podaci.port_servera);
        br.setText("max broj poslova je "+Staticki_podaci.br_poslova);        
    }
}
