/*
 * A Swing window that lets an operator start and stop a Server on a chosen port, and that exposes
 * two AWT lists which the server side fills with workstation and job entries. Start opens a modal
 * port dialog. Its OK handler parses the port, builds a Server, and starts it only if isWorking
 * reports true, then swaps which of start and stop is enabled. The enabled state of stop is the
 * only record of whether a server is running, and the window-close handler relies on it.
 */
package yu.ac.bg.etf.kdp.server;

import java.awt.BorderLayout;
import java.awt.List;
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
 * Server graphical user interface's class.
 *
 */
public class ServerGUI extends JFrame
{
	private Server server;
	private List wstaList, jobList;
	private JButton start;
	private JLabel status;
	private JButton stop;//server start and stop
	private JDialog portSelect;
	private JTextField port;
	private JButton ok;//port of server listening
	/**
	 * Inside the anonymous listeners `this` is the listener, so this field gives them the frame
	 * itself; the listeners only read it when an event fires.
	 */
	private Object thisReference;//thisReference for listeners...
	
	public ServerGUI()
	{
		super("Math server");
		setSize(500, 150);
		addComponents();
		addListeners();
		setVisible(true);
		thisReference = this;
	}
	public void addComponents()
	{
		// The dialog is modal, so the setVisible(true) call in the start handler blocks until the
		// OK handler hides it.
		portSelect = new JDialog(this, "Select port for server", true);
		// Closing from the title bar is disabled, so the dialog can only be left through OK with a
		// valid number.
		portSelect.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		portSelect.setSize(300, 100);
		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		port = new JTextField("");
		port.setColumns(10);
		ok = new JButton("OK");
		p1.add(port);
		p2.add(ok);
		portSelect.add(p1, "North");
		portSelect.add(p2, "South");
		
		wstaList = new List();
		jobList = new List();
		start = new JButton("Start server");
		stop = new JButton("Stop server");
		stop.setEnabled(false);
		status = new JLabel("Math server not running..");
		JPanel p = new JPanel();
		p.add(wstaList);
		p.add(jobList);
		p.add(start, BorderLayout.NORTH);
		p.add(stop, BorderLayout.SOUTH);
		p.add(status, BorderLayout.SOUTH);
		add(p);
	}
	public void addListeners()
	{
		start.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e)
			{
				status.setText("Defining server listener port..");
				portSelect.setVisible(true);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// stop is enabled only while a started server exists, so it shows whether server
				// must be stopped before closing.
				if(stop.isEnabled())
					server.stopServer();
				portSelect.dispose();
				((ServerGUI)thisReference).dispose();
			}
		});
		ok.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e)
			{
				String str = port.getText();
				try
				{
					int p = Integer.parseInt(str);
					port.setText("");
					portSelect.setVisible(false);
					status.setText("Starting server on port " + p + "..");
					server = new Server(p, (ServerGUI)thisReference);
					status.setText("Server started on port " + p + "..");
					// The Server was built but could not listen, so it is dropped and start stays
					// enabled, letting the user pick another port.
					if(server.isWorking()==false)
					{
						server = null;
						status.setText("Server could not listen on port " + p + "..");
					}
					else
					{
						server.start();
						status.setText("Server listening on port " + p + "..");
						start.setEnabled(false);
						stop.setEnabled(true);
					}
				}
				catch(NumberFormatException e2)
				{
					port.setText("");
				}
			}
		});
		stop.addActionListener(new ActionListener( )
		{
			public void actionPerformed(ActionEvent e)
			{
				server.stopServer();
				server = null;
				stop.setEnabled(false);
				start.setEnabled(true);
				status.setText("Math server not listening..");
			}
		});
	}
	public List getWstaList()
	{
		return wstaList;
	}
	public List getJobList()
	{
		return jobList;
	}
	public static void main(String[] args)
	{
		@SuppressWarnings("unused")
		ServerGUI sgui = new ServerGUI();
	}
}
