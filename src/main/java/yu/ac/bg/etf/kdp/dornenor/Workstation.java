package yu.ac.bg.etf.kdp.dornenor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

import yu.ac.bg.etf.kdp.klase.Msg;
import yu.ac.bg.etf.kdp.klase.MsgTxt;
import yu.ac.bg.etf.kdp.klase.Node;
import yu.ac.bg.etf.kdp.klase.NodeList;

/**
 * Workstation - radna stanica.
 * 
 * 
 */
public class Workstation extends Thread {

	/**
	 * Listener koji osluskuje zahteve od strane radnih stanica.
	 */
	private ServerSocket workstationsListener;

	/**
	 * Listener koji osluskuje zahteve od strane servera.
	 */
	private ServerSocket serverListener;

	/**
	 * Host racunara.
	 */
	protected String localHost;

	/**
	 * Port workstationsListener.
	 */
	protected int workstationsListenerPort;

	/**
	 * Port serverListener.
	 */
	private int serverListenerPort;

	/**
	 * Host servera.
	 */
	protected String serverHost;

	/**
	 * Port servera.
	 */
	protected int serverPort;

	/**
	 * Matematicko jezgro za resavanje poslova.
	 */
	protected Equations equations;

	/**
	 * Konektor.
	 */
	protected Connector connector;

	/**
	 * Kapacitet radne stanice - koliko poslova u isto vreme ona moze da radi.
	 */
	private int jobCapacity;

	/**
	 * Indikator da li radna stanica radi.
	 */
	private boolean working;

	/**
	 * Lista obradjivaca zahteva servera.
	 */
	private LinkedList handlerList;

	/**
	 * Default konstruktor
	 */
	public Workstation() {

		// Server at localhost:4001, capacity 1.
		this("localhost", 4001, 1);
	}

	/**
	 * Konstruktor
	 * 
	 * @param host
	 *            host servera.
	 * @param port
	 *            port servera.
	 * @param jobCapacity
	 *            koliko paralelnih poslova moze da radi
	 */
	public Workstation(String host, int port, int jobCapacity) {

		try {
			working = true;

			this.serverHost = host;
			this.serverPort = port;
			// A capacity of zero or less is stored as 0.
			if (jobCapacity > 0) {
				this.jobCapacity = jobCapacity;
			} else {
				this.jobCapacity = 0;
			}

			handlerList = new LinkedList();
			// Port 0 lets the system choose a free port. The actual port is read back because
			// registration advertises it.
			workstationsListener = new ServerSocket(0);
			workstationsListenerPort = workstationsListener.getLocalPort();
			InetAddress localMachine = InetAddress.getLocalHost();
			localHost = localMachine.getHostName();

			// Fixed port 4005. A second instance on the same host fails to bind and exits through
			// the catch below.
			serverListener = new ServerSocket(4005);
			serverListenerPort = serverListener.getLocalPort();
			this.equations = Creator.createEquations();
			this.connector = Creator.createConnector();

			// Registration comes last because the Node it sends carries both listener ports and
			// the host name.
			registerOnServer();
			System.out.println("Workstation registered on server..");
		} catch (IOException e1) {
			System.out.println("Connection broken..");
			System.exit(1);
		}
	}

	/**
	 * Zavrsava rad radne stanice.
	 */
	public void stopWorkstation() {

		// Waits for every handler to finish before closing the listeners. Closing serverListener
		// makes the blocked accept in run() throw SocketException, which ends that loop.
		for (int i = 0; i < handlerList.size(); i++) {
			try {
				((WorkstationThread) handlerList.get(i)).join();
			} catch (InterruptedException e) {
				System.out
						.println("Workstation interrupted while waiting on handler to finish..");
			}
		}

		try {
			working = false;
			serverListener.close();
			workstationsListener.close();
		} catch (IOException e) {
			System.out.println("Connection broken1..");
			System.exit(1);
		}
	}

	/**
	 * Salje serveru zahtev za prijavom sebe - da zna koliko poslova moze da
	 * obradjuje.
	 */
	public void registerOnServer() {

		// Sequence: "wstaRequest", then "register", then the Node. A reply body other than "ack"
		// exits the process. Other failures clear working, so run() accepts nothing.
		try {
			Socket sock = new Socket(serverHost, serverPort);
			// The header is flushed before the input stream is created so the server's
			// ObjectInputStream can be constructed.
			ObjectOutputStream outo = new ObjectOutputStream(sock
					.getOutputStream());
			outo.flush();
			ObjectInputStream ino = new ObjectInputStream(sock
					.getInputStream());

			outo.writeObject(new MsgTxt("wstaRequest"));
			outo.flush();
			outo.writeObject(new MsgTxt("register"));
			outo.flush();
			outo.writeObject(new Node(localHost, workstationsListenerPort,
					localHost, serverListenerPort, jobCapacity));
			outo.flush();
			Msg msg = (Msg) ino.readObject();
			String str = (String) msg.getBody();
			if (!str.equals("ack")) {
				System.out.println("Bad protocol message..");
				sock.close();
				System.exit(1);
			}

			outo.close();
			ino.close();
			sock.close();
		} catch (UnknownHostException e) {
			System.out.println("Unknown server host..");
			working = false;
		} catch (IOException e1) {
			System.out.println("Connection broken..");
			working = false;
		} catch (ClassNotFoundException e2) {
			System.out.println("Class not found..");
			working = false;
		}
	}

	/**
	 * Osluskuje u beskonacnoj petlji i za svaki zahtev od strane servera
	 * pokrece zasebnog obradjivaca. Dok ne primi indikaciju da se radna stanica
	 * zavrsava.
	 */
	public void run() {

		try {
			// working is checked only between accepts. A blocked accept ends only when the
			// listener is closed.
			while (working) {
				Socket sock = serverListener.accept();
				WorkstationThread handler = new WorkstationThread(this, sock);
				handlerList.add(handler);
				handler.start();
			}
		} catch (SocketException e1) {
			System.out.println("Server listener closed..");
		} catch (IOException e) {
			System.out.println("Connection broken2..");
			System.exit(1);
		}
	}

	/**
	 * Dobavlja od servera listu ostalih radnih stanica.
	 * 
	 * @return lista informacija o ostalim radnim stanicama.
	 */
	public NodeList getOtherWorkstations() {

		NodeList nodeList = null;
		try {
			System.out.println("Getting other worksations..");
			// Each request uses a new connection. Every failure exits the process, so the method
			// never returns null after a failure.
			Socket sock = new Socket(serverHost, serverPort);
			ObjectOutputStream outo = new ObjectOutputStream(sock
					.getOutputStream());
			outo.flush();
			ObjectInputStream ino = new ObjectInputStream(sock
					.getInputStream());

			outo.writeObject(new MsgTxt("wstaRequest"));
			outo.flush();
			outo.writeObject(new MsgTxt("getNods"));
			outo.flush();
			nodeList = (NodeList) ino
					.readObject();
			outo.close();
			ino.close();
			sock.close();
			System.out.println("Got other workstations..");
		} catch (UnknownHostException e1) {
			System.out.println("Unknown server host..");
			System.exit(1);
		} catch (IOException e2) {
			System.out.println("Connection broken..");
			System.exit(1);
		} catch (ClassNotFoundException e3) {
			System.out.println("Class not found..");
			System.exit(1);
		}
		return nodeList;
	}

	/**
	 * @return true ako radi
	 */
	public boolean isWorking() {

		return working;
	}

	public static void main(String[] args) {

		// Connects to port 4002, unlike the default constructor's 4001.
		Workstation wsta = new Workstation("localhost", 4002, 1);
		wsta.start();
		System.out.println("Workstation started..");
		NodeList nodeList = wsta.getOtherWorkstations();
		for (int i = 0; i < nodeList.size(); i++) {
			System.out.println(nodeList.get(i).getHostForServer());
		}
	}
}
