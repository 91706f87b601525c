/*
 * Swing client window that builds jobs and posts control messages to a Client created with the
 * host and port arguments. Submit reads the matrix, vector and result fields and the chosen
 * operation into a JobMsg, loads its matrices, stores it in newJob and posts JOB_SEND. The Status,
 * Result and Abort buttons post JOB_STATUS, JOB_RESULT or ABORT_JOB only while a table row is
 * selected.
 */
package client;

import Communications.ControlMessages;
import Communications.JobMsg;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Prozor klijenta: zadavanje posla i tabela poslova (Status, Result, Abort za izabrani red).
 */
public class ClientGUI extends JFrame {

    /**
     * Column names only; no rows are added in this class.
     */
    public JTable jobTable = new JTable(new DefaultTableModel(new String[]{"ID", "in", "data", "out", "operation"}, 0));
    public JTextField txtCommand = new JTextField(12);
    /**
     * Assigned only after its matrices load, and before JOB_SEND is posted.
     */
    public JobMsg newJob;
    JTextField txtData = new JTextField(12);
    JTextField txtOut = new JTextField(12);
    JComboBox operation = new JComboBox(new String[]{"solve", "getEigenvalueDecomposition",
        "getInverseMatrix", "getLUDecomposition", "getMatrixDeterminant"});
    Client client;

    public ClientGUI() {
        super("Klijent");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JPanel unos = new JPanel(new GridLayout(4, 2));
        unos.add(new JLabel("Operacija:"));
        unos.add(operation);
        unos.add(new JLabel("Matrica (in):"));
        unos.add(txtCommand);
        unos.add(new JLabel("Vektor (data):"));
        unos.add(txtData);
        unos.add(new JLabel("Rezultat (out):"));
        unos.add(txtOut);
        JPanel dugmad = new JPanel(new FlowLayout());
        JButton submit = new JButton("Submit");
        submit.addActionListener(e -> submit());
        dugmad.add(submit);
        // Each pair holds a button label and the control message that button posts.
        String[][] akcije = {{"Status", ControlMessages.JOB_STATUS}, {"Result", ControlMessages.JOB_RESULT},
            {"Abort", ControlMessages.ABORT_JOB}};
        for (String[] a : akcije) {
            JButton b = new JButton(a[0]);
            b.addActionListener(e -> {
                // getSelectedRow returns -1 when no row is selected, so no message is posted then.
                if (jobTable.getSelectedRow() == -1) {
                    displayMessage("Izaberite posao u tabeli.", "ERROR!!", JOptionPane.ERROR_MESSAGE);
                } else {
                    // Only the message constant is posted; the selected row is not passed along.
                    client.putMessage(a[1]);
                }
            });
            dugmad.add(b);
        }
        JPanel gore = new JPanel(new BorderLayout());
        gore.add(unos, BorderLayout.CENTER);
        gore.add(dugmad, BorderLayout.SOUTH);
        getContentPane().add(gore, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jobTable), BorderLayout.CENTER);
        pack();
    }

    void submit() {
        JobMsg job = new JobMsg(txtCommand.getText(), txtData.getText(), txtOut.getText(),
                (String) operation.getSelectedItem());
        try {
            // An IOException here, such as a missing file, stops the submit before newJob changes
            // or anything is posted.
            job.loadMatrices(null);
        } catch (IOException ex) {
            displayMessage("Fajl ne postoji: " + ex.getMessage(), "ERROR!!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        newJob = job;
        client.putMessage(ControlMessages.JOB_SEND);
    }

    public void displayMessage(String body, String header, int flag) {
        JOptionPane.showMessageDialog(this, body, header, flag);
    }

    public static void main(String[] args) {
        ClientGUI gui = new ClientGUI();
        try {
            // args[0] is the server host and args[1] its port; the window itself is passed to the
            // Client.
            gui.client = new Client(args[0], Integer.parseInt(args[1]), gui);
            // The Client is started before the window is shown; an IOException in this block shows
            // a message and exits with status 1.
            gui.client.start();
            gui.setVisible(true);
        } catch (IOException ex) {
            gui.displayMessage("Server nije dostupan.", "ERROR!!", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }
}
