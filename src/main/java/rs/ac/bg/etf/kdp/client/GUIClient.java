/*
 * A Swing window lets the user send matrix jobs to a server and query, fetch or delete them by job
 * number. The top row holds the server host and port, and the second row holds four menu buttons.
 * Each menu button disables the menu, grows the window and fills spare panels in jpc with a form;
 * that form's Završi button clears those panels and brings the menu back. Each send button
 * disables its form buttons and opens a socket on a new thread. There it runs a ClientProtocol
 * conversation with operation code 1 to 4 and reports the reply, held in the shared rmsg and
 * rstatus fields, in a dialog.
 */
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

/**
 * Klasa @linkplain GUIClient predstavlja grafi&#269;ki interfejs za
 * interaktivno zadavanje poslova serveru.
 *	
 */
public class GUIClient extends JFrame implements Consts {
	/**
	 * Window height of the bare main menu. Every Završi handler shrinks the window back to it,
	 * while the forms use 290 (new job) or 170 (job-number forms).
	 */
	static final int WHEIGHT = 130;	// po defaultu podeseti ovoliku visinu prozora

	/**
	 * Reply text from the last finished conversation, written by a worker thread and read by that
	 * same thread right afterwards. For a new job it holds the assigned job number.
	 */
	String rmsg;
	/**
	 * Outcome of the last request: 0 after a full conversation, -1 if any step from opening the
	 * socket to closing it threw.
	 */
	int rstatus;
	/**
	 * Number of form panels. The new-job form uses indices 1 to 4 and 8, leaving 0 and 5 to 7
	 * empty, and the job-number forms use only index 1.
	 */
	static final int DPANELS = 9;	// dinami&#269;ke panele
	JPanel jpa = new JPanel();
	JPanel jpb = new JPanel();
	JPanel jpc[] = new JPanel[DPANELS];
	JLabel jl1 = new JLabel("Adresa servera:");
	JTextField jtf1 = new JTextField();
	JLabel jl2 = new JLabel("port:");
	/**
	 * Starts at the default port from Consts. Its text is parsed with NumParser each time a
	 * request is sent, so edits take effect on the next request.
	 */
	JTextField jtf2 = new JTextField(Integer.toString(DEFAULT_SERVER_PORT));
	JLabel jl3 = new JLabel("Posao:");				// oznaka
	JButton jb1 = new JButton("Novi");				// 1.karakter menija
	JButton jb2 = new JButton("Status");			// 2.karakter menija
	JButton jb3 = new JButton("Rezultati");		// 3.karakter menija
	JButton jb4 = new JButton("Obriši");			// 4.karakter menija
	JTextField jtfCommands;										// operacije posla
	JTextField jtfJobNumber;									// broj posla
	/**
	 * jb11 to jb13 are recreated by whichever form is opened. Since the menu stays disabled until
	 * Završi, only one form's buttons are live at a time.
	 */
	JButton jb11;
	JButton jb12;
	JButton jb13;
	/**
	 * Filled by the new-job form: [0][0] is the matrix input, [1][0] the data input and [0][1] the
	 * output file. [1][1] is created but never added to a panel.
	 */
	JTextField jtfFiles[][];									// polja za zadavanje datoteka:
																						// prva kolona: ulazne; druga: izlazne
	
	/*
	 * Komande za interakciju sa korisnikom postavi/poni&#353;ti
	 */
	private void showMainCommands(boolean vidljiv) {
		// Called with false when a form opens and true when its Završi closes it, so a second form
		// cannot be opened over the first.
		jb1.setEnabled(vidljiv);
		jb2.setEnabled(vidljiv);
		jb3.setEnabled(vidljiv);
		jb4.setEnabled(vidljiv);
		jl3.setEnabled(vidljiv);
	}
	
	/*
	 * Pro&#353;iri program do date vrednosti visine
	 */
	private void setHeight(int height) {
		// Width stays fixed at 400; only the height changes between the menu and the forms.
		setSize(400,height);
	}
	
	/**
	 * Postavljanje GUI klijenta u po&#269;etno stanje.
	 */
	public GUIClient() {
		// Registers every listener, then places the two top panels and the nine empty form panels
		// in the frame. The forms themselves are built only inside the button handlers.
		super("Klijent");
		setResizable(false);
		// All nine panels must exist before any handler runs, since each handler adds to or clears
		// them by index.
		for (int i = 0; i < DPANELS; ++i)
			jpc[i] = new JPanel();
		jtf1.setColumns(9);
		jtf2.setColumns(4);
		
		/* Pristup formiranju novog posla */
		jb1.addActionListener(new ActionListener() {
			// Builds the new-job form from scratch on each click. The panels are hidden, filled
			// with fresh fields and buttons, then shown, and the previous field references are
			// replaced.
			public void actionPerformed(ActionEvent ae) {
				/* Prebaci fokus */
				jb1.transferFocusBackward();
				/* Podesi visinu programa */
				setHeight(290);
				/* Uklanjanje glavnih komandi menija */
				showMainCommands(false);
				/* Sakrij dinamicke panele */
				for (int i = 0; i < DPANELS; ++i) 
					jpc[i].setVisible(false);
				/* Postavljanje komandi za zadavanje novog posla */
				JLabel jl11 = new JLabel("Operacija:");
				jtfCommands = new JTextField();
				jtfCommands.setColumns(24);
				jpc[1].add(jl11);
				jpc[1].add(jtfCommands);
				JLabel jl12 = new JLabel(" Ulazne datoteke:                           Izlazna datoteka:");
				jpc[2].add(jl12);
				// The row index picks the panel (row 0 goes to jpc[3], row 1 to jpc[4]). Column 0
				// is an input file and column 1 the output file.
				jtfFiles = new JTextField[2][2];	// kolona: 0 ulazne; 1 izlazne
				for (int i = 0; i < 2; ++i)
					for (int j = 0; j < 2; ++j) {
						jtfFiles[i][j] = new JTextField();
						jtfFiles[i][j].setColumns(15);
						// Only three file fields are shown: jpc[3] gets [0][0] and [0][1], and
						// jpc[4] gets [1][0].
						if (i == 1 && j == 1) continue;	// izpusti 1,1
						jpc[3+i].add(jtfFiles[i][j]);
					}
				jb11 = new JButton("Učitaj iz datoteke");
				jb12 = new JButton("Završi");
				jb13 = new JButton("Pošalji posao");
				jpc[8].add(jb11);
				jpc[8].add(jb13);
				jpc[8].add(jb12);
				for (int i = 0; i < DPANELS; ++i) 
					jpc[i].setVisible(true);
				/* Instaliraj akcije */
				final JFileChooser jfc1 = new JFileChooser(".");
				// Fills the form from a chosen configuration file. Key command goes to the
				// operation field, inMatrix to [0][0], data to [1][0] and result to [0][1].
				// Cancelling the dialog leaves the form unchanged.
				jb11.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						int returnVal = jfc1.showOpenDialog(null);
						if (returnVal != JFileChooser.APPROVE_OPTION) return;	// odustato od izbora datoteke
						ConfigFileParser prs = new ConfigFileParser(jfc1.getSelectedFile());
						try {
							jtfCommands.setText(prs.ReturnValue("command"));				// procitaj vrednost
							jtfFiles[0][0].setText(prs.ReturnValue("inMatrix"));
							jtfFiles[1][0].setText(prs.ReturnValue("data"));
							jtfFiles[0][1].setText(prs.ReturnValue("result"));
						}
						catch (Exception e) {
							// Any exception from parsing or reading a key lands here, and keys
							// read before it have already been written into their fields.
							JOptionPane.showMessageDialog(null,
									"Nije moguće učitati zadatu datoteku.",
									"Greška",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				});
				jb12.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// Clears all nine panels, not just the ones this form used, so the next
						// form starts from empty panels.
						for (int i = 0; i < DPANELS; ++i) {
							jpc[i].setVisible(false);
							jpc[i].removeAll();
						}
						showMainCommands(true);
						setHeight(WHEIGHT);
					}
				});
				// Validates the form on the event thread and only then hands the network exchange
				// to a new thread, so a rejected form never opens a connection.
				jb13.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						/* Trimuj razmake u poljima za zadavanje poslova */
						jtf1.setText(jtf1.getText().trim());
						// Host and port are trimmed in place, so the worker thread reads the
						// trimmed text.
						jtf2.setText(jtf2.getText().trim());
						jtfCommands.setText(jtfCommands.getText().trim());
						/* Proveri validnost komande i postojanje ulaznih datoteka */
						if (jtfCommands.getText().equals("solve")
							|| jtfCommands.getText().equals("calculate")
							|| jtfCommands.getText().equals("getLUDecomposition")
							|| jtfCommands.getText().equals("getEigenvalueDecomposition")
							|| jtfCommands.getText().equals("getInverseMatrix")
							|| jtfCommands.getText().equals("getMatrixDeterminant")) {
							// The matrix input and output file must be non-empty; the data file
							// [1][0] may be left blank.
							if (jtfFiles[0][0].getText().equals("")) {
								JOptionPane.showMessageDialog(null,
									"Nepostojeća datoteka matrice",
									"Greška",
									JOptionPane.ERROR_MESSAGE);
								return;
							}
							if (jtfFiles[0][1].getText().equals("")) {
								JOptionPane.showMessageDialog(null,
									"Nepostojeća izlazna datoteka",
									"Greška",
									JOptionPane.ERROR_MESSAGE);
								return;
							} 
						} 
						else {
							// Only the six operation names above are accepted, compared exactly
							// and case-sensitively after trimming.
							JOptionPane.showMessageDialog(null,
									"Nepostojeća operacija",
									"Greška",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						for (int i = 0; i < 2; ++i)
							for (int j = 0; j < 2; ++j) {
								jtfFiles[i][j].setText(jtfFiles[i][j].getText().trim());	// trim
							}
						// The buffer starts with capacity 0 and any append grows it, so a non-zero
						// capacity below means at least one missing file was recorded. Example:
						// with [0][0] naming an absent file and [1][0] blank, one line is added
						// and the send stops.
						StringBuffer npf = new StringBuffer(0);	// lista nepostoeecih datoteka
						for (int i = 0; i < 2; ++i) 
							if (!new File(jtfFiles[i][0].getText()).exists() 
								&& !jtfFiles[i][0].getText().equals("")) { 
								npf.append("Datoteka ");
								npf.append(jtfFiles[i][0].getText());
								npf.append(" ne postoji.\n");
							}
						if (npf.capacity() != 0) {
							JOptionPane.showMessageDialog(null,
									npf,
									"Greška",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						/* Multi-threaded zadavanje posla */
						jb11.setEnabled(false);
						// The form buttons stay disabled until the worker thread finishes, so a
						// second send or closing the form mid-request is blocked.
						jb12.setEnabled(false);
						jb13.setEnabled(false);
						// The connection, protocol run and result dialog all happen on this
						// thread, so the window keeps handling events while the server replies.
						Thread thread = new Thread() {
							public void run() {
								try {
									// An unknown or unreachable host throws here and is reported
									// through rstatus -1 like any other failure.
									Socket s = new Socket(jtf1.getText(),NumParser.toInt(jtf2.getText()));
									Communicator c = new SocketCommunicator(s);
									c.init();
									ClientProtocol cp = new ClientProtocol(c);
									// Operation code 1 starts a new-job conversation; the status,
									// results and delete forms use 2, 3 and 4.
									cp.startConversation(1);
									cp.conversation();
									// The value ending the conversation is cast to String, so a
									// value of another type throws and is treated as a failure.
									rmsg = (String)cp.endConversation();
									c.close();
									rstatus = 0;
								}
								catch (Exception e) {
									rstatus = -1;
								}
								// The buttons are re-enabled whether the request succeeded or
								// failed.
								jb11.setEnabled(true);
								jb12.setEnabled(true);
								jb13.setEnabled(true);
								// Success needs both a completed conversation and a non-null
								// reply; otherwise the generic send-failed dialog appears.
								if (rstatus == 0 && rmsg != null) 
									JOptionPane.showMessageDialog(null,
											"Posao prihvaćen, broj posla je: "+rmsg,
											"Poruka od servera",
											JOptionPane.INFORMATION_MESSAGE);
								else
									JOptionPane.showMessageDialog(null,
											"Posao nije mogao da bude poslat serveru.",
											"Greška",
											JOptionPane.ERROR_MESSAGE);
								return;
							}
						};
						thread.start();
					}
				});
			}
		});

		/* Pristup proveri statusa zadatog posla */
		jb2.addActionListener(new ActionListener() {
			// The status form reuses only jpc[1], holding the label, the job-number field and both
			// buttons, at height 170.
			public void actionPerformed(ActionEvent ae) {
				/* Prebaci fokus */
				jb1.transferFocusBackward();
				/* Podesi visinu programa */
				setHeight(170);
				/* Uklanjanje glavnih komandi menija */
				showMainCommands(false);
				/* Prikazivanje broja posla iji se status zeli videti */
				JLabel jl11 = new JLabel("Br. posla čiji status tražite: ");
				jtfJobNumber = new JTextField();
				jtfJobNumber.setColumns(3);
				jb11 = new JButton("Pošalji");
				jb12 = new JButton("Završi");
				// jpc[1] is hidden while its components are added and shown again afterwards, as
				// the new-job form does with all panels.
				jpc[1].setVisible(false);
				jpc[1].add(jl11);
				jpc[1].add(jtfJobNumber);
				jpc[1].add(jb11);
				jpc[1].add(jb12);
				jpc[1].setVisible(true);
				/* Instaliraj odgovarajuce dogadjaje*/
				jb11.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						/* Zahtev serveru u posebnoj niti */
						jb11.setEnabled(false);
						jb12.setEnabled(false);
						Thread thread = new Thread() {
							public void run() {
								try {
									Socket s = new Socket(jtf1.getText(),NumParser.toInt(jtf2.getText()));
									Communicator c = new SocketCommunicator(s);
									c.init();
									ClientProtocol cp = new ClientProtocol(c);
									// Code 2 requests the job status.
									cp.startConversation(2);
									cp.conversation();
									rmsg = (String)cp.endConversation();
									c.close();
									rstatus = 0;
								}
								catch (Exception e) {
									rstatus = -1;
								}
								jb11.setEnabled(true);
								jb12.setEnabled(true);
								if (rstatus == 0) { 
									// A reply of NotFound means no such job. Any other reply is
									// parsed as an index into STATUS_DESC; for example, reply 2
									// shows STATUS_DESC[2].
									if (rmsg.equals("NotFound")) 
										JOptionPane.showMessageDialog(null,
												"Posao sa zadatim brojem ne postoji na serveru",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
									else
										JOptionPane.showMessageDialog(null,
												"Status posla: "+STATUS_DESC[NumParser.toInt(rmsg)],
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
								} 
								else
									JOptionPane.showMessageDialog(null,
											"Nije moguće uspostaviti vezu sa serverom.",
											"Greška",
											JOptionPane.ERROR_MESSAGE);
								return;
							}
						};
						thread.start();
					}
				});
				// Clears only jpc[1], the one panel this form filled.
				jb12.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						jpc[1].setVisible(false);
						jpc[1].removeAll();
						/* Postaviti glavne komande menija */
						showMainCommands(true);
						/* Podesi visinu programa */
						setHeight(WHEIGHT);
					}
				});
			}
		});
			
		/* Pristup dobijanju rezultata zadatog posla */
		jb3.addActionListener(new ActionListener() {
			// The results form has the same layout and flow as the status form, differing only in
			// code 3 and the replies it recognises.
			public void actionPerformed(ActionEvent ae) {
				/* Prebaci fokus */
				jb1.transferFocusBackward();
				/* Podesi visinu programa */
				setHeight(170);
				/* Uklanjanje glavnih komandi menija */
				showMainCommands(false);
				/* Prikazivanje broja posla cije rezultate zelimo */
				JLabel jl11 = new JLabel("Br. posla čije rezultate tražite: ");
				jtfJobNumber = new JTextField();
				jtfJobNumber.setColumns(3);
				jb11 = new JButton("Pošalji");
				jb12 = new JButton("Završi");
				jpc[1].setVisible(false);
				jpc[1].add(jl11);
				jpc[1].add(jtfJobNumber);
				jpc[1].add(jb11);
				jpc[1].add(jb12);
				jpc[1].setVisible(true);
				/* Instaliraj odgovarajuce dogadjaje */
				jb11.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						/* Zahtev serveru u posebnoj niti */
						jb11.setEnabled(false);
						jb12.setEnabled(false);
						Thread thread = new Thread() {
							public void run() {
								try {
									Socket s = new Socket(jtf1.getText(),NumParser.toInt(jtf2.getText()));
									Communicator c = new SocketCommunicator(s);
									c.init();
									ClientProtocol cp = new ClientProtocol(c);
									cp.startConversation(3);
									cp.conversation();
									rmsg = (String)cp.endConversation();
									c.close();
									rstatus = 0;
								}
								catch (Exception e) {
									rstatus = -1;
								}
								jb11.setEnabled(true);
								jb12.setEnabled(true);
								if (rstatus == 0) { 
									// NotFound and NotDone are the two refusals. Any other reply
									// counts as received results, and its text is not shown.
									if (rmsg.equals("NotFound")) 
										JOptionPane.showMessageDialog(null,
												"Posao sa zadatim brojem ne postoji na serveru",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
									else if (rmsg.equals("NotDone")) 
										JOptionPane.showMessageDialog(null,
												"Nije moguće dobiti rezultate; proverite status posla.",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
									else
										JOptionPane.showMessageDialog(null,
												"Rezultati posla su primljeni.",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
								} 
								else
									JOptionPane.showMessageDialog(null,
											"Nije moguće uspostaviti vezu sa serverom.",
											"Greška",
											JOptionPane.ERROR_MESSAGE);
								return;
							}
						};
						thread.start();
					}
				});
				jb12.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						jpc[1].setVisible(false);
						jpc[1].removeAll();
						/* Postaviti glavne komande menija */
						showMainCommands(true);
						/* Podesi visinu programa */
						setHeight(WHEIGHT);
					}
				});
			}
		});

		/* Pristup brisanju zadatog posla */
		jb4.addActionListener(new ActionListener() {
			// The delete form has the same layout as the status form and sends code 4.
			public void actionPerformed(ActionEvent ae) {
				/* Prebaci fokus */
				jb1.transferFocusBackward();
				/* Podesi visinu programa */
				setHeight(170);
				/* Uklanjanje glavnih komandi menija */
				showMainCommands(false);
				/* Prikazivanje broja posla koji se zeli obrisati */
				JLabel jl11 = new JLabel("Br. posla koji želite da obrišete: ");
				jtfJobNumber = new JTextField();
				jtfJobNumber.setColumns(3);
				jb11 = new JButton("Pošalji");
				jb12 = new JButton("Završi");
				jpc[1].setVisible(false);
				jpc[1].add(jl11);
				jpc[1].add(jtfJobNumber);
				jpc[1].add(jb11);
				jpc[1].add(jb12);
				jpc[1].setVisible(true);
				/* Instaliraj odgovarajuce dogadjaje */
				jb11.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						/* Zahtev serveru u posebnoj niti */
						jb11.setEnabled(false);
						jb12.setEnabled(false);
						Thread thread = new Thread() {
							public void run() {
								try {
									Socket s = new Socket(jtf1.getText(),NumParser.toInt(jtf2.getText()));
									Communicator c = new SocketCommunicator(s);
									c.init();
									ClientProtocol cp = new ClientProtocol(c);
									cp.startConversation(4);
									cp.conversation();
									rmsg = (String)cp.endConversation();
									c.close();
									rstatus = 0;
								}
								catch (Exception e) {
									rstatus = -1;
								}
								jb11.setEnabled(true);
								jb12.setEnabled(true);
								if (rstatus == 0) { 
									// NotFound and Aborting are reported as such; every other
									// reply is shown as a successful deletion.
									if (rmsg.equals("NotFound")) 
										JOptionPane.showMessageDialog(null,
												"Posao sa zadatim brojem ne postoji na serveru.",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
									else if (rmsg.equals("Aborting")) 
										JOptionPane.showMessageDialog(null,
												"Otkazivanje zadatog posla je već započeto.",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
									else
										JOptionPane.showMessageDialog(null,
												"Posao je obrisan.",
												"Poruka od servera",
												JOptionPane.INFORMATION_MESSAGE);
								} 
								else
									JOptionPane.showMessageDialog(null,
											"Nije moguće uspostaviti vezu sa serverom.",
											"Greška",
											JOptionPane.ERROR_MESSAGE);
								return;
							}
						};
						thread.start();
					}
				});
				jb12.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						jpc[1].setVisible(false);
						jpc[1].removeAll();
						/* Postaviti glavne komande menija */
						showMainCommands(true);
						/* Podesi visinu programa */
						setHeight(WHEIGHT);
					}
				});
			}
		});
		// Leading flow places jpa, jpb and then jpc[0] to jpc[8] in add order, left-aligned.
		setLayout(new FlowLayout(FlowLayout.LEADING));
		/* Dodaj panele na formu */
		jpa.add(jl1);
		jpa.add(jtf1);
		jpa.add(jl2);
		jpa.add(jtf2);
		jpb.add(jl3);
		jpb.add(jb1);
		jpb.add(jb2);
		jpb.add(jb3);
		jpb.add(jb4);
		add(jpa);
		add(jpb);
		// The panels are added empty here; the form handlers manage their contents and visibility.
		for (int i = 0; i < DPANELS; ++i) add(jpc[i]);
		/* Pro&#353;iri klijenta */
		setHeight(WHEIGHT);
		/* Definii dogadjaj zatvaranja */
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
