/*
 * Swing window for starting a workstation: the button builds Glavna from the trimmed server
 * address and port, registers this window with the controller returned by
 * Glavna.getKontrolerObradePoslova, then calls start on it.
 */
package GUIRStanica;

import DorneNor.Glavna;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Prozor radne stanice: adresa i port servera, pokretanje radne stanice.
public class Pregled extends JFrame {

    private JTextField adresa = new JTextField("127.0.0.1", 10);
    private JTextField port = new JTextField("1235", 5);

    public Pregled() {
        super("Radna stanica");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Server:"));
        getContentPane().add(adresa);
        getContentPane().add(new JLabel("Port:"));
        getContentPane().add(port);
        JButton pokreni = new JButton("Pokreni");
        getContentPane().add(pokreni);
        pokreni.addActionListener(e -> {
            Glavna g = new Glavna(adresa.getText().trim(), port.getText().trim());
            Glavna.getKontrolerObradePoslova().setPregled(this);
            g.start();
            // Disabled after one start, so a second click cannot create another Glavna.
            pokreni.setEnabled(false);
        });
        pack();
    }

    public static void main(String[] args) {
        new Pregled().setVisible(true);
    }
}
