/*
 * Server window. Its button starts TCPEchoServer on the client and workstation ports read from the
 * fields. A one-second Swing timer then rebuilds the text area from the workstation list of
 * KontrolerRadnihStanica.me() and the jobs of KontrolerPoslova.me().
 */
package Prozori;

import alroRix.KontrolerPoslova;
import alroRix.KontrolerRadnihStanica;
import alroRix.PosaoInfo;
import alroRix.TCPEchoServer;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

// Prozor servera: portovi za klijente i radne stanice, pokretanje i pregled poslova i radnih stanica.
public class Prozor1 extends JFrame {

    private JTextField portK = new JTextField("1234", 5);
    private JTextField portR = new JTextField("1235", 5);
    private JTextArea pregled = new JTextArea(20, 60);

    public Prozor1() {
        super("Server");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JPanel gore = new JPanel(new FlowLayout());
        gore.add(new JLabel("Port klijenata:"));
        gore.add(portK);
        gore.add(new JLabel("Port radnih stanica:"));
        gore.add(portR);
        JButton pokreni = new JButton("Pokreni");
        gore.add(pokreni);
        pokreni.addActionListener(e -> {
            try {
                // Non-numeric port text throws NumberFormatException, which is caught below; the
                // button stays enabled, so another attempt is possible.
                new TCPEchoServer(this, Integer.parseInt(portK.getText().trim()),
                        Integer.parseInt(portR.getText().trim())).inicijalizuj();
                pokreni.setEnabled(false);
                // Created only after a successful start; a Swing timer fires on the event dispatch
                // thread, so osvezi can set the text area directly.
                new Timer(1000, t -> osvezi()).start();
            } catch (Exception ex) {
                pregled.setText("Server nije pokrenut: " + ex);
            }
        });
        pregled.setEditable(false);
        getContentPane().add(gore, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(pregled), BorderLayout.CENTER);
        pack();
    }

    private void osvezi() {
        StringBuilder sb = new StringBuilder("Radne stanice:\n");
        sb.append(KontrolerRadnihStanica.me().dajSpisakDostupnihRS()).append("\n\nPoslovi:\n");
        // Iterates the array from toArray rather than the returned collection; each job becomes
        // one line of id, client, operation, result and status.
        for (PosaoInfo p : KontrolerPoslova.me().vratiPoslove().toArray(new PosaoInfo[0])) {
            sb.append(p.getJobID()).append("  ").append(p.getKlijent()).append("  ").append(p.getOperacija())
                    .append("  ").append(p.getRezultat()).append("  ").append(p.getStatus()).append("\n");
        }
        pregled.setText(sb.toString());
    }

    public static void main(String[] args) {
        new Prozor1().setVisible(true);
    }
}
