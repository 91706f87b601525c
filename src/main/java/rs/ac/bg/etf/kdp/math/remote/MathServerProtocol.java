/*
 * Serves one request per call by reading an operation name, a matrix and a vector, choosing the
 * Equations method by name, and writing one object back: an array, a Double or a String.
 * Exceptions from the Equations methods, bad casts and unknown classes become a message string, so
 * the client still gets a reply. Only an IOException while reading or writing ends the call
 * without an answer.
 */
package rs.ac.bg.etf.kdp.math.remote;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import rs.ac.bg.etf.kdp.math.Equations;
import rs.ac.bg.etf.kdp.networking.Server;

// Odgovara na zahtev (naziv operacije, matrica, vektor) rezultatom svog Equations, ili porukom greske.
public class MathServerProtocol implements Server.Protocol {

	private final Equations equations;

	public MathServerProtocol(Equations equations) {
		this.equations = equations;
	}

	@Override
	public void serve(Socket socket) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		// The stream header is sent before the input stream is built, because that constructor
		// blocks until the peer's header arrives; in this order neither side waits on the other.
		out.flush();
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		// The filter has to be set before the first readObject, so that it covers all three
		// objects that are read.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		Object odgovor;
		try {
			String op = (String) in.readObject();
			double[][] a = (double[][]) in.readObject();
			double[] b = (double[]) in.readObject();
			switch (op) {
			case "solve": odgovor = equations.solve(a, b); break;
			case "calculate": odgovor = equations.calculate(a, b); break;
			case "getLUDecomposition": odgovor = equations.getLUDecomposition(a); break;
			case "getEigenvalueDecomposition": odgovor = equations.getEigenvalueDecomposition(a); break;
			case "getInverseMatrix": odgovor = equations.getInverseMatrix(a); break;
			case "getMatrixDeterminant": odgovor = equations.getMatrixDeterminant(a); break;
			// An unknown name gets this text instead of an exception, so the reply is still a
			// single String.
			default: odgovor = "Nepoznata operacija " + op;
			}
		} catch (ClassNotFoundException | RuntimeException e) {
			// A switch on a null op throws NullPointerException, and bad casts throw
			// ClassCastException, so both end up here. String.valueOf turns a null message into
			// the text null.
			odgovor = String.valueOf(e.getMessage());
		}
		out.writeObject(odgovor);
		out.flush();
	}
}
