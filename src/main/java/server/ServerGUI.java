/*
 * Builds a window with two titled lists side by side above a read-only log. main shows the window
 * before it starts the server on the port given as the first argument. If that start throws
 * IOException, an error dialog says the port is not free.
 */
package server;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Glavni prozor servera: klijenti, radne stanice i dnevnik dogadjaja.
 */
public class ServerGUI extends JFrame {

    public JList CLIList = new JList();
    public JList WSList = new JList();
    private JTextArea log = new JTextArea(12, 40);

    public ServerGUI(int port) {
        super("Server - port " + port);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JPanel liste = new JPanel(new GridLayout(1, 2));
        liste.add(new JScrollPane(CLIList));
        liste.add(new JScrollPane(WSList));
        CLIList.setBorder(javax.swing.BorderFactory.createTitledBorder("Klijenti"));
        WSList.setBorder(javax.swing.BorderFactory.createTitledBorder("Radne stanice"));
        log.setEditable(false);
        getContentPane().add(liste, BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(log), BorderLayout.SOUTH);
        // pack sizes the frame from the 12x40 text area and the two lists before the frame is
        // shown.
        pack();
    }

    public void logInfo(String info) {
        // The append is queued with invokeLater because a JTextArea must be changed on the Swing
        // event thread, while logInfo may be called from any thread.
        javax.swing.SwingUtilities.invokeLater(() -> log.append(info + "\n"));
    }

    public static void main(String[] args) {
        // args[0] must be an integer port. A missing or non-numeric argument throws before any
        // window appears.
        int port = Integer.parseInt(args[0]);
        ServerGUI gui = new ServerGUI(port);
        gui.setVisible(true);
        try {
            new Server(port, gui).start();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(gui, "Port " + port + " nije slobodan.", "ERROR!!", JOptionPane.ERROR_MESSAGE);
        }
    }
}
