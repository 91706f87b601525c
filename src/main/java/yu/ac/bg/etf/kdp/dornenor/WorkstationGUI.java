/*
 * Shows a small window whose Start button opens a modal dialog for the server host, port and job
 * capacity; its OK handler builds a Workstation from those values, which registers with the server
 * in its constructor, and then starts it as a thread. The Start and Stop buttons are toggled from
 * Workstation.isWorking(), and the Stop enabled state is later used as the sign that a live
 * workstation exists. Stop and window closing both call stopWorkstation, which joins every handler
 * thread before closing the listeners.
 */
package yu.ac.bg.etf.kdp.dornenor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * WorkstationGUI - grafici interfejs za rad radne stanice.
 * 
 * 
 */
public class WorkstationGUI extends JFrame {

	/**
	 * Radna stanica.
	 */
	private Workstation workstation;

	/**
	 * Dugme za startovanje radne stanice.
	 */
	private JButton start;

	/**
	 * Dugme za zaustavljanje radne stanice.
	 */
	private JButton stop;

	/**
	 * Label koja ukazuje na status radne stanice.
	 */
	private JLabel status;

	/**
	 * Dijalog koji se koristi za unos host i porta servera i kapaciteta radne
	 * stanice.
	 */
	private JDialog serverSelect;

	/**
	 * Tekst polje za host servera.
	 */
	private JTextField host;

	/**
	 * Tekst polje za port servera.
	 */
	private JTextField port;

	/**
	 * Tekst polje za kapacitet
	 */
	private JTextField cap;

	/**
	 * Dugme za potvrdu startovanja radne stanice.
	 */
	private JButton ok;

	/**
	 * Referenca.
	 */
	private Object thisReference;

	/**
	 * Konstruktor.
	 */
	public WorkstationGUI() {

		super("Math station");
		setSize(500, 150);
		addComponents();
		addListeners();
		this.setVisible(true);
		// Keeps a reference to this frame so the anonymous window listener below can dispose it.
		this.thisReference = this;
	}

	/**
	 * Dodavanje komponenti korisckog interfejs.
	 */
	public void addComponents() {

		// Modal dialog: setVisible(true) on it blocks the caller until the OK handler hides it.
		serverSelect = new JDialog((JFrame) this,
				"Select server host,port and define job capacity", true);
		// The dialog ignores the close box, so only OK can hide it.
		serverSelect.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		serverSelect.setSize(400, 150);
		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		// Two rows by three columns: the labels fill the first row and the text fields fill the
		// second, in the same column order.
		p1.setLayout(new GridLayout(2, 3, 5, 5));

		p1.add(new JLabel("Host"));
		p1.add(new JLabel("Port"));
		p1.add(new JLabel("Capacity"));
		host = new JTextField("");
		host.setColumns(10);
		port = new JTextField("");
		port.setColumns(10);
		cap = new JTextField("");
		cap.setColumns(10);
		ok = new JButton("OK");

		p1.add(host);
		p1.add(port);
		p1.add(cap);

		p2.add(ok);
		serverSelect.add(p1, BorderLayout.NORTH);
		serverSelect.add(p2, BorderLayout.SOUTH);

		start = new JButton("Start workstation");
		stop = new JButton("Stop workstation");
		// Stop stays disabled until a workstation has registered successfully.
		stop.setEnabled(false);
		status = new JLabel("Workstation not connected to server..");

		JPanel p = new JPanel();
		// The panel keeps its default flow layout, so the buttons and the label appear left to
		// right in the order they are added.
		p.add(start, BorderLayout.NORTH);
		p.add(stop, BorderLayout.NORTH);
		p.add(status, BorderLayout.SOUTH);
		add(p);
	}

	/**
	 * Dodavanje obradjivaca dogadjaja.
	 */
	public void addListeners() {

		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				status.setText("Selecting server and defining capacity..");
				// Because the dialog is modal, this handler does not return until OK hides it.
				serverSelect.setVisible(true);
			}
		});

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String h = host.getText();

				int p, c;
				try {
					// Both numbers are parsed before any network work. Non-numeric input jumps to
					// the catch, which clears the fields and leaves the dialog open for another
					// try.
					p = Integer.parseInt(port.getText());
					c = Integer.parseInt(cap.getText());
					status.setText("Starting workstation..");
					// The constructor registers with the server synchronously on the event thread.
					// An IOException while opening its sockets makes it exit the process.
					workstation = new Workstation(h, p, c);
					workstation.start();
					status.setText("Workstation started..");
					port.setText("");
					cap.setText("");
					host.setText("");
					serverSelect.setVisible(false);
					// isWorking() is false when registerOnServer caught a failure, such as an
					// unknown host. In that case the reference is dropped and Start stays enabled.
					if (workstation.isWorking()) {
						status.setText("Workstation connected to server at.."
								+ h + " with capacity " + c + ".");
						start.setEnabled(false);
						stop.setEnabled(true);
					} else {
						workstation = null;
						status
								.setText("Workstation could not connect to server at.."
										+ h);
					}
				} catch (NumberFormatException e2) {
					port.setText("");
					cap.setText("");
					host.setText("");
				}

			}
		});

		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// stopWorkstation waits for every handler thread to finish before closing the
				// listeners, so the window can stall here while jobs are still running.
				workstation.stopWorkstation();
				stop.setEnabled(false);
				start.setEnabled(true);
				status.setText("Math station is not connected to any sever..");
			}
		});

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// An enabled Stop button means a registered workstation is running and must be
				// shut down first.
				if (stop.isEnabled()) {
					workstation.stopWorkstation();
				}
				serverSelect.dispose();
				((WorkstationGUI) thisReference).dispose();
			}
		});
	}

	/**
	 * Main.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		new WorkstationGUI();
	}
}
