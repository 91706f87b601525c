/*
 * start binds the port and launches a daemon accept thread that runs run. Each accepted socket
 * gets its own daemon thread, which calls Protocol.serve and then closes the socket. start sets
 * the shared serverSocket, and stop clears and closes it. Closing it makes the blocked accept
 * throw, so the accept loop ends.
 */
package rs.ac.bg.etf.kdp.networking;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Osluskuje port i svaku vezu opsluzuje protokolom u posebnoj niti.
public class Server implements Runnable {

	public interface Protocol {
		void serve(Socket socket) throws IOException;
	}

	private final Protocol protocol;
	private final int port;
	private volatile ServerSocket serverSocket;
	private Thread acceptor;

	public Server(Protocol protocol, int port) {
		this.protocol = protocol;
		this.port = port;
	}

	public synchronized void start() {
		// A repeated start while the socket is open does nothing. A failed bind leaves the server
		// stopped and only prints the reason.
		if (isRunning()) return;
		try {
			ServerSocket ss = new ServerSocket();
			// The reuse option must be set before bind, because it has no effect on a socket that
			// is already bound.
			ss.setReuseAddress(true);
			try {
				ss.bind(new InetSocketAddress(port));
			} catch (IOException e) {
				ss.close();
				throw e;
			}
			serverSocket = ss;
		} catch (IOException e) {
			System.err.println("Server ne moze da zauzme port " + port + ": " + e.getMessage());
			return;
		}
		acceptor = new Thread(this);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stop() {
		ServerSocket ss = serverSocket;
		// Clearing the field first makes isRunning false at once. The join then waits until run
		// sees the closed socket.
		serverSocket = null;
		if (ss == null) return;
		try {
			ss.close();
			acceptor.join();
		} catch (IOException | InterruptedException e) {
			System.err.println(e);
		}
	}

	public boolean isRunning() {
		ServerSocket ss = serverSocket;
		return ss != null && !ss.isClosed();
	}

	@Override
	public void run() {
		// The field is read once, so a later stop that sets it to null cannot cause a
		// NullPointerException inside the loop.
		ServerSocket ss = serverSocket;
		while (ss != null && !ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				Thread t = new Thread(() -> {
					try (Socket veza = s) {
						protocol.serve(veza);
					} catch (IOException e) {
						System.err.println(e);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// port je zatvoren
			}
		}
	}
}
