package rs.ac.bg.etf.kdp.client;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rs.ac.bg.etf.kdp.Communicator;
import rs.ac.bg.etf.kdp.ConfigFileParser;
import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.SocketCommunicator;

/** GUI implementacija klijenta.
 *
 */
public class GUIClient extends JFrame implements Consts {

    private void showMainCommands(boolean v) {
        newJobButton.setEnabled(v);
        statusButton.setEnabled(v);
        resultsButton.setEnabled(v);
        deleteButton.setEnabled(v);
        jobLabel.setEnabled(v);
    }

    private void setHeight(int height) {
        this.setSize(400, height);
    }

    // Baferi i promenljive za komunikaciju sa serverom
    String responseMessage;
    int responseStatus;

    // Paneli grafickog interfejsa
    static final int WHEIGHT = 130;
    JPanel hostPanel = new JPanel();
    JPanel commandPanel = new JPanel();
    static final int DPANELS = 9;
    JPanel[] panels = new JPanel[DPANELS];

    // Komponente osnovnog panela
    JLabel addressLabel = new JLabel("Adresa servera:");
    JTextField addressField = new JTextField();

    JLabel portLabel = new JLabel("port:");
    JTextField portField = new JTextField(Integer.toString(4001));

    JLabel jobLabel = new JLabel("Posao:");
    JButton newJobButton = new JButton("Novi");
    JButton statusButton = new JButton("Status");
    JButton resultsButton = new JButton("Rezultati");
    JButton deleteButton = new JButton("Obriši");

    // Komponente panela za unos novog posla
    JTextField commandField;
    JTextField jobNumberField;
    JButton actionButton;
    JButton finishButton;
    JButton submitButton;
    JTextField[][] fileFields;

    /** Konstruktor formira glavni prozor aplikacije.
     *
     */
    public GUIClient() {
        super("Klijent");
        setResizable(false);

        for (int i = 0; i < DPANELS; i++) {
            panels[i] = new JPanel();
        }
        addressField.setColumns(9);
        portField.setColumns(4);

        newJobButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                newJobButton.transferFocusBackward();
                setHeight(290);
                showMainCommands(false);
                for (int i = 0; i < DPANELS; i++) {
                    panels[i].setVisible(false);
                }
                JLabel commandLabel = new JLabel("Operacija:");
                commandField = new JTextField();
                commandField.setColumns(24);
                panels[1].add(commandLabel);
                panels[1].add(commandField);

                JLabel filesLabel = new JLabel(" Ulazne datoteke:                           Izlazna datoteka:");
                panels[2].add(filesLabel);
                fileFields = new JTextField[2][2];
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        fileFields[i][j] = new JTextField();
                        fileFields[i][j].setColumns(15);
                        if (!(i == 1 && j == 1)) {
                            panels[i + 3].add(fileFields[i][j]);
                        }
                    }
                }
                actionButton = new JButton("Učitaj iz datoteke");
                finishButton = new JButton("Završi");
                submitButton = new JButton("Pošalji posao");
                panels[8].add(actionButton);
                panels[8].add(submitButton);
                panels[8].add(finishButton);
                for (int i = 0; i < DPANELS; i++) {
                    panels[i].setVisible(true);
                }

                final JFileChooser fileChooser = new JFileChooser(".");
                actionButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        int returnValue = fileChooser.showOpenDialog(null);
                        if (returnValue != JFileChooser.APPROVE_OPTION) {
                            return;
                        }
                        ConfigFileParser parser = new ConfigFileParser(fileChooser.getSelectedFile());
                        try {
                            commandField.setText(parser.ReturnValue("command"));
                            fileFields[0][0].setText(parser.ReturnValue("inMatrix"));
                            fileFields[1][0].setText(parser.ReturnValue("data"));
                            fileFields[0][1].setText(parser.ReturnValue("result"));
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(null, "Nije moguće učitati zadatu datoteku.",
                                    "Greška", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });

                finishButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        for (int i = 0; i < DPANELS; i++) {
                            panels[i].setVisible(false);
                            panels[i].removeAll();
                        }
                        showMainCommands(true);
                        setHeight(WHEIGHT);
                    }
                });

                submitButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        addressField.setText(addressField.getText().trim());
                        portField.setText(portField.getText().trim());
                        commandField.setText(commandField.getText().trim());
                        if (!(commandField.getText().equals("solve") || commandField.getText().equals("calculate")
                                || commandField.getText().equals("getLUDecomposition")
                                || commandField.getText().equals("getEigenvalueDecomposition")
                                || commandField.getText().equals("getInverseMatrix")
                                || commandField.getText().equals("getMatrixDeterminant"))) {
                            JOptionPane.showMessageDialog(null, "Nepostojeća operacija", "Greška",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (fileFields[0][0].getText().equals("")) {
                            JOptionPane.showMessageDialog(null, "Nepostojeća datoteka matrice", "Greška",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (fileFields[0][1].getText().equals("")) {
                            JOptionPane.showMessageDialog(null, "Nepostojeća izlazna datoteka", "Greška",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        for (int i = 0; i < 2; i++) {
                            for (int j = 0; j < 2; j++) {
                                fileFields[i][j].setText(fileFields[i][j].getText().trim());
                            }
                        }
                        StringBuffer missingFiles = new StringBuffer(0);
                        for (int i = 0; i < 2; i++) {
                            if (!(new File(fileFields[i][0].getText())).exists()
                                    && !fileFields[i][0].getText().equals("")) {
                                missingFiles.append("Datoteka ");
                                missingFiles.append(fileFields[i][0].getText());
                                missingFiles.append(" ne postoji.\n");
                            }
                        }
                        if (missingFiles.capacity() != 0) {
                            JOptionPane.showMessageDialog(null, missingFiles, "Greška",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        actionButton.setEnabled(false);
                        finishButton.setEnabled(false);
                        submitButton.setEnabled(false);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Socket socket = new Socket(addressField.getText(),
                                            NumParser.toInt(portField.getText()));
                                    Communicator coma = new SocketCommunicator(socket);
                                    coma.init();
                                    ClientProtocol clientProtocol = new ClientProtocol(coma);
                                    clientProtocol.startConversation(new Integer(1));
                                    clientProtocol.conversation();
                                    responseMessage = (String) clientProtocol.endConversation();
                                    coma.close();
                                    responseStatus = 0;
                                } catch (Exception e) {
                                    responseStatus = -1;
                                }
                                actionButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                submitButton.setEnabled(true);
                                if (responseStatus == 0 && responseMessage != null) {
                                    JOptionPane.showMessageDialog(null, 
                                            "Posao prihvaćen, broj posla je: " 
                                            + responseMessage, 
                                            "Poruka od servera", 
                                            JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(null, "Posao nije mogao da bude poslat serveru.", "Greška",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        };
                        thread.start();
                    }
                });
            }
        });

        statusButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                newJobButton.transferFocusBackward();
                setHeight(170);
                showMainCommands(false);
                JLabel promptLabel = new JLabel("Br. posla čiji status tražite: ");
                jobNumberField = new JTextField();
                jobNumberField.setColumns(3);
                actionButton = new JButton("Pošalji");
                finishButton = new JButton("Završi");
                panels[1].setVisible(false);
                panels[1].add(promptLabel);
                panels[1].add(jobNumberField);
                panels[1].add(actionButton);
                panels[1].add(finishButton);
                panels[1].setVisible(true);
                actionButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        actionButton.setEnabled(false);
                        finishButton.setEnabled(false);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Socket socket = new Socket(addressField.getText(),
                                            NumParser.toInt(portField.getText()));
                                    Communicator coma = new SocketCommunicator(socket);
                                    coma.init();
                                    ClientProtocol clientProtocol = new ClientProtocol(coma);
                                    clientProtocol.startConversation(new Integer(2));
                                    clientProtocol.conversation();
                                    responseMessage = (String) clientProtocol.endConversation();
                                    coma.close();
                                    responseStatus = 0;
                                } catch (Exception e) {
                                    responseStatus = -1;
                                }
                                actionButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                if (responseStatus == 0) {
                                    if (responseMessage.equals("NotFound")) {
                                        JOptionPane.showMessageDialog(null, 
                                                "Posao sa zadatim brojem ne postoji na serveru", 
                                                "Poruka od servera", 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(null, 
                                                "Status posla: " + STATUS_DESC[NumParser.toInt(responseMessage)], 
                                                "Poruka od servera", 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(null, "Nije moguće uspostaviti vezu sa serverom.", "Greška",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        };
                        thread.start();
                    }
                });
                finishButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        panels[1].setVisible(false);
                        panels[1].removeAll();
                        showMainCommands(true);
                        setHeight(WHEIGHT);
                    }
                });
            }
        });

        resultsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                newJobButton.transferFocusBackward();
                setHeight(170);
                showMainCommands(false);
                JLabel promptLabel = new JLabel("Br. posla čije rezultate tražite: ");
                jobNumberField = new JTextField();
                jobNumberField.setColumns(3);
                actionButton = new JButton("Pošalji");
                finishButton = new JButton("Završi");
                panels[1].setVisible(false);
                panels[1].add(promptLabel);
                panels[1].add(jobNumberField);
                panels[1].add(actionButton);
                panels[1].add(finishButton);
                panels[1].setVisible(true);
                actionButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        actionButton.setEnabled(false);
                        finishButton.setEnabled(false);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Socket socket = new Socket(addressField.getText(),
                                            NumParser.toInt(portField.getText()));
                                    Communicator coma = new SocketCommunicator(socket);
                                    coma.init();
                                    ClientProtocol clientProtocol = new ClientProtocol(coma);
                                    clientProtocol.startConversation(new Integer(3));
                                    clientProtocol.conversation();
                                    responseMessage = (String) clientProtocol.endConversation();
                                    coma.close();
                                    responseStatus = 0;
                                } catch (Exception e) {
                                    responseStatus = -1;
                                }
                                actionButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                if (responseStatus == 0) {
                                    if (responseMessage.equals("NotFound")) {
                                        JOptionPane.showMessageDialog(null, 
                                                "Posao sa zadatim brojem ne postoji na serveru",
                                                "Poruka od servera",
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } else if (responseMessage.equals("NotDone")){
                                        JOptionPane.showMessageDialog(null, 
                                                "Nije moguće dobiti rezultate; proverite status posla.",
                                                "Poruka od servera", 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(null, 
                                                "Rezultati posla su primljeni.",
                                                "Poruka od servera", 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(null, "Nije moguće uspostaviti vezu sa serverom.", "Greška",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        };
                        thread.start();
                    }
                });
                finishButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        panels[1].setVisible(false);
                        panels[1].removeAll();
                        showMainCommands(true);
                        setHeight(WHEIGHT);
                    }
                });
            }
        });

        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                newJobButton.transferFocusBackward();
                setHeight(170);
                showMainCommands(false);
                JLabel promptLabel = new JLabel("Br. posla koji želite da obrišete: ");
                jobNumberField = new JTextField();
                jobNumberField.setColumns(3);
                actionButton = new JButton("Pošalji");
                finishButton = new JButton("Završi");
                panels[1].setVisible(false);
                panels[1].add(promptLabel);
                panels[1].add(jobNumberField);
                panels[1].add(actionButton);
                panels[1].add(finishButton);
                panels[1].setVisible(true);
                actionButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        actionButton.setEnabled(false);
                        finishButton.setEnabled(false);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Socket socket = new Socket(addressField.getText(),
                                            NumParser.toInt(portField.getText()));
                                    Communicator coma = new SocketCommunicator(socket);
                                    coma.init();
                                    ClientProtocol clientProtocol = new ClientProtocol(coma);
                                    clientProtocol.startConversation(new Integer(4));
                                    clientProtocol.conversation();
                                    responseMessage = (String) clientProtocol.endConversation();
                                    coma.close();
                                    responseStatus = 0;
                                } catch (Exception e) {
                                    responseStatus = -1;
                                }
                                actionButton.setEnabled(true);
                                finishButton.setEnabled(true);
                                if (responseStatus == 0) {
                                    if (responseMessage.equals("NotFound")) {
                                        JOptionPane.showMessageDialog(null, 
                                                "Posao sa zadatim brojem ne postoji na serveru.",
                                                "Poruka od servera",
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } else if (responseMessage.equals("Aborting")) {
                                        JOptionPane.showMessageDialog(null,
                                                "Otkazivanje zadatog posla je već započeto.",
                                                "Poruka od servera",
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(null, 
                                                "Posao je obrisan.", 
                                                "Poruka od servera", 
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                } else {
                                    JOptionPane.showMessageDialog(null, "Nije moguće uspostaviti vezu sa serverom.", "Greška",
                                            JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        };
                        thread.start();
                    }
                });
                finishButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        panels[1].setVisible(false);
                        panels[1].removeAll();
                        showMainCommands(true);
                        setHeight(WHEIGHT);
                    }
                });
            }
        });

        setLayout(new FlowLayout(FlowLayout.LEADING));

        hostPanel.add(addressLabel);
        hostPanel.add(addressField);
        hostPanel.add(portLabel);
        hostPanel.add(portField);

        commandPanel.add(jobLabel);
        commandPanel.add(newJobButton);
        commandPanel.add(statusButton);
        commandPanel.add(resultsButton);
        commandPanel.add(deleteButton);

        add(hostPanel);
        add(commandPanel);
        for (int i = 0; i < DPANELS; i++) {
            add(panels[i]);
        }

        setHeight(WHEIGHT);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
