package TelnoNia;

import javax.swing.JLabel;
import javax.swing.JPanel;

//Klasa panela koji ce se prikazati u slucaju da se desi greska u radu sa zadacima.
public class Greska_panel extends JPanel {

    public Greska_panel(){

        // With a null layout each label needs its own bounds; here they sit 40 pixels apart.
        this.setLayout(null);

        JLabel l1=new JLabel("Dirali ste sistemski fajl. Program je trajno unisten.");
        JLabel l2=new JLabel("Zbogom zauvek.");

        l1.setBounds(100,100,300,30);
        l2.setBounds(100,140,300,30);

        this.add(l1);
        this.add(l2);

    }
}
