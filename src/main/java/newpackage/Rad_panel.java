/*
 * Panel with absolute positions showing the two listening ports and a running message; refresh
 * reads both server sockets from Staticki_podaci, so they must be set before it is called.
 */
package newpackage;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Rad_panel extends JPanel {
    JLabel k,rs,obavestenje;
    
    public Rad_panel() {
        setLayout(null);
        
        k=new JLabel();
        k.setBounds(100,100,300,25);
        add(k);
        
        rs=new JLabel();
        rs.setBounds(100,150,300,25);
        add(rs);
        
        obavestenje=new JLabel("Server radi.");
        obavestenje.setBounds(100,200,300,25);
        add(obavestenje);
    }
    
    public void refresh() {
        k.setText("port za prihvatanje klijenata je "+Staticki_podaci.ss_k.getLocalPort());
        rs.setText("port za prihvatanje radnih stanica je "+Staticki_podaci.ss_rs.getLocalPort());
    }
}
