/*
 * Uses the request format that MathServerProtocol reads: an operation name, a matrix and then a
 * null vector, each written as one object. Any connection or stream failure is only printed, and
 * odgovorio stays false.
 */
package rs.ac.bg.etf.kdp.math.remote;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

// Povezuje se sa drugom stanicom i proverava da li odgovara (determinanta matrice [[2]]).
public class MathClientThread extends Thread {

	private final String host;
	private final int port;
	volatile boolean odgovorio;

	public MathClientThread(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		try (Socket s = new Socket(host, port)) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject("getMatrixDeterminant");
			out.writeObject(new double[][] { { 2 } });
			// The vector slot must still be filled, because the server reads three objects before
			// it answers.
			out.writeObject(null);
			out.flush();
			Object odgovor = new ObjectInputStream(s.getInputStream()).readObject();
			// The server's boxed Double result equals Double 2.0, and an error string from the
			// server makes this false.
			odgovorio = Double.valueOf(2).equals(odgovor);
		} catch (Exception e) {
			System.err.println("Stanica " + host + ":" + port + " ne odgovara: " + e.getMessage());
		}
	}
}
