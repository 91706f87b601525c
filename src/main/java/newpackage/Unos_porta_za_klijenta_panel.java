/*
 * Shows a port field for client connections. Pressing OK parses the port, opens a ServerSocket on
 * it, stores it in Staticki_podaci.ss_k, starts a Thread_za_prihvatanje_klijenata on it and
 * replaces the main form's content with its uprs panel.
 */
package newpackage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Unos_porta_za_klijenta_panel extends JPanel {

    JLabel lab_port;
    JLabel lab_obavestenje;

    JTextField tf_port;

    public Unos_porta_za_klijenta_panel() {
        // With a null layout, every component is placed by its absolute setBounds coordinates.
        setLayout(null);

        lab_port = new JLabel("port za prihvatanje klijenata:");
        lab_port.setBounds(50, 100, 180, 25);
        add(lab_port);

        tf_port = new JTextField();
        tf_port.setBounds(250, 100, 100, 25);
        add(tf_port);

        JButton but = new JButton("OK");
        but.setBounds(150, 200, 100, 25);
        but.addActionListener(new Osluskivac());
        add(but);

        lab_obavestenje = new JLabel("");
        lab_obavestenje.setBounds(159, 300, 300, 25);
        lab_obavestenje.setForeground(Color.red);
        add(lab_obavestenje);

    }

    private class Osluskivac implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                // A non-numeric entry and a port that cannot be bound both reach the catch and
                // only set the red notice; the acceptor thread starts only after binding succeeds.
                int br = Integer.parseInt(tf_port.getText());
                ServerSocket ss = new ServerSocket(br);
                Staticki_podaci.ss_k = ss;
                
                new Thread(new Thread_za_prihvatanje_klijenata(ss)).start();

                Forma f = Staticki_podaci.f;
                
                f.getContentPane().removeAll();
                f.getContentPane().add(f.uprs);
                // Hiding and showing the form again makes it lay out and repaint the swapped-in
                // panel.
                f.setVisible(false);
                f.setVisible(true);
               
            } catch (Exception ex) {
                lab_obavestenje.setText("Nemoguce zauzeti uneti port");
            }
        }
    }

}
