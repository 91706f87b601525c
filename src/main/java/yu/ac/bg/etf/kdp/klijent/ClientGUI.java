/*
 * Swing client window for submitting jobs to a server and tracking them. At startup it reads
 * job_data.txt and lists each line as a job entry. The Server button sets up a Client for a chosen
 * host and port, Send job submits a command file name through it, and each accepted job appears as
 * "Job <id>". Abort job and Get job take the id from the selected entry, pass it to the Client and
 * remove that entry.
 */
package yu.ac.bg.etf.kdp.klijent;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ClientGUI - grafici interfejs klijenta za slanje zahteva serveru.
 * 
 * 
 */
public class ClientGUI extends JFrame {

	/**
	 * Klijent.
	 */
	private Client client;

	/**
	 * Poslati poslovi.
	 */
	private List jobList;

	/**
	 * Dugme za slanje posla.
	 */
	private JButton send;

	/**
	 * Dugme za zahtev za rezultatima poslova.
	 */
	private JButton get;

	/**
	 * Dugme za prekidanje.
	 */
	private JButton abort;

	/**
	 * Dugme za povezivanje sa serverm.
	 */
	private JButton connect;

	/**
	 * Label koja ukazuje na status klijenta.
	 */
	private JLabel status;

	/**
	 * Dijalog za odredjivanje naziva komandnog fajla.
	 */
	private JDialog jobSelect;

	/**
	 * Tekst polje za naziv fajla.
	 */
	private JTextField commFile;

	/**
	 * Dugme za potvrdu.
	 */
	private JButton ok;

	/**
	 * Dijalog za odredjivanje servera .
	 */
	private JDialog serverSelect;

	/**
	 * Host servera.
	 */
	private JTextField host;
	/**
	 * Port servera.
	 */
	private JTextField port;

	/**
	 * Dugme za potvrdu povezivanja sa serverm.
	 */
	private JButton ok1;

	/**
	 * Id brojevi poslova.
	 */
	private LinkedList jobIds;

	/**
	 * Referenca.
	 */
	private Object thisReference;

	/**
	 * Konstruktor.
	 */
	public ClientGUI() {

		super("Math client");
		setSize(500, 150);
		addComponents();
		addListeners();
		this.setVisible(true);
		// jobList already exists at this point because addComponents created it, so the restore
		// loop below can fill it.
		this.thisReference = this;
		jobIds = new LinkedList();
		try {
			// Opening the file in append mode and closing it at once creates the file if it is
			// missing without truncating it, so the read below also works on a first run.
			FileOutputStream f = new FileOutputStream("job_data.txt", true);
			f.close();
			BufferedReader data = new BufferedReader(new InputStreamReader(
					new FileInputStream("job_data.txt")));
			LinkedList l = new LinkedList();
			String line = data.readLine();
			while (line != null) {
				l.add(line);
				line = data.readLine();
			}
			// Abort and get read the id as the second space-separated token of an entry, so
			// restored lines need the form "Job 12".
			int s = l.size();
			for (int j = 0; j < s; j++) {
				jobList.add((String) l.get(j));
			}
			data.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			// A missing file is ignored above, and other read errors only print this message, so
			// the window still opens with whatever was loaded.
			System.out.println("Job data file could not be accesed..");
		}
	}

	/**
	 * Dodavanje komponenti korisnckog interfejsa.
	 */
	public void addComponents() {

		// Modal, so the Server handler blocks until OK1 hides it.
		serverSelect = new JDialog((JFrame) this,
				"Select server host and port", true);
		serverSelect.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		serverSelect.setSize(250, 150);
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(2, 2, 5, 5));

		p1.add(new JLabel("Host"));
		p1.add(new JLabel("Port"));
		host = new JTextField("");
		host.setColumns(10);
		port = new JTextField("");
		port.setColumns(10);
		ok1 = new JButton("OK");

		p1.add(host);
		p1.add(port);
		JPanel p3 = new JPanel();
		p3.add(ok1);
		serverSelect.add(p1, BorderLayout.NORTH);
		serverSelect.add(p3, BorderLayout.SOUTH);

		jobSelect = new JDialog((JFrame) this, "Command file name", true);
		jobSelect.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		jobSelect.setSize(300, 100);
		JPanel p4 = new JPanel();
		commFile = new JTextField("");

		commFile.setColumns(10);
		ok = new JButton("OK");
		p4.add(commFile, BorderLayout.NORTH);
		p4.add(ok, BorderLayout.SOUTH);
		jobSelect.add(p4);

		// This is java.awt.List, a visible list of strings, not a collection.
		jobList = new List();
		send = new JButton("Send job");
		// Send, Get and Abort start disabled. Send is enabled only after a Client exists, so its
		// handlers never run with client still null.
		send.setEnabled(false);
		connect = new JButton("Server");
		abort = new JButton("Abort job");
		get = new JButton("Get job");
		get.setEnabled(false);
		abort.setEnabled(false);
		status = new JLabel("Math client running..");
		JPanel p = new JPanel();
		p.add(jobList, "Left");
		p.add(connect, BorderLayout.NORTH);
		p.add(send, BorderLayout.NORTH);
		p.add(abort, BorderLayout.SOUTH);
		p.add(get, BorderLayout.SOUTH);
		p.add(status, BorderLayout.SOUTH);
		add(p);
	}

	/**
	 * Dodavanje obradjivaca dogadjaja.
	 */
	public void addListeners() {

		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serverSelect.setVisible(true);
			}
		});

		ok1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String h = host.getText();
				int p;
				try {
					p = Integer.parseInt(port.getText());
					// Picking a server again replaces the previous Client, and later requests go
					// to the new one.
					client = new Client(h, p);
					port.setText("");
					host.setText("");
					serverSelect.setVisible(false);
					send.setEnabled(true);
					// Restored or earlier entries enable abort and get as soon as a server is
					// chosen.
					if (jobList.getItemCount() != 0) {
						abort.setEnabled(true);
						get.setEnabled(true);
					}
					status.setText("Server selected..");
				} catch (NumberFormatException e2) {
					port.setText("");
					host.setText("");
				}

			}
		});

		send.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				status.setText("Defining client job request..");
				jobSelect.setVisible(true);
			}
		});

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String str = commFile.getText();
				if (!str.equals("")) {
					status.setText("Sending client job request..");
					// A return of -1 means the job was not accepted. Any other value, for example
					// 7, is listed as "Job 7".
					int id = client.sendJob(str);
					jobSelect.setVisible(false);
					if (id != -1) {
						// The id is also kept in jobIds, but abort and get read it back from the
						// list text.
						jobIds.add(id);
						jobList.add("Job " + id);
						status.setText("Client job request sent..");
						abort.setEnabled(true);
						get.setEnabled(true);
					} else {
						status.setText("Client job request could not be sent..");
					}
				}
			}
		});

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				((ClientGUI) thisReference).dispose();
			}
		});

		abort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int ind = jobList.getSelectedIndex();

				if (ind != -1) {
					status.setText("Aborting client job request..");
					String item = jobList.getItem(ind);
					// Splitting on runs of spaces turns "Job   7" into ["Job", "7"], and parseInt
					// then yields 7.
					String[] tokens = item.split("[ ]+");
					client.abortJob(Integer.parseInt(tokens[1]));
					// The entry is removed right after the call, and jobIds is left unchanged.
					jobList.remove(ind);
					status.setText("Client job request aborted..");

					// When the last entry is gone, nothing is left to select, so both job buttons
					// are disabled.
					if (jobList.getItemCount() == 0) {
						abort.setEnabled(false);
						get.setEnabled(false);
					}
				}
			}
		});

		get.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int ind = jobList.getSelectedIndex();

				if (ind != -1) {
					status.setText("Getting client job results..");
					String item = jobList.getItem(ind);
					String[] tokens = item.split("[ ]+");
					// The id is taken from the entry text the same way as in abort, e.g. "Job 7"
					// gives 7.
					client.getResults(Integer.parseInt(tokens[1]));
					jobList.remove(ind);
					status.setText("Client job results downloaded..");

					if (jobList.getItemCount() == 0) {
						abort.setEnabled(false);
						get.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Main.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Constructing the frame shows it and loads the saved job list.
		new ClientGUI();

	}
}
