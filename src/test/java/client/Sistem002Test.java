/*
 * Runs the socket variant: server.Server with its ServerGUI, a Workstation with maxJobs 2, and a
 * ClientGUI. The ClientGUI's displayMessage is overridden to put each message body into a queue,
 * so the test waits on the queue instead of dialogs. Actions select a table row and hand a control
 * message to the client. jobFileFormatRoundTrip checks JobMsg's file writer against its reader.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.StringMsg;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import server.Server;
import server.ServerGUI;
import workstation.Workstation;

class Sistem002Test {

	final LinkedBlockingQueue<String> poruke = new LinkedBlockingQueue<>();

	/**
	 * Selecting the row chooses the job that the control message applies to. The method returns
	 * null if nothing arrives within 10 s.
	 */
	String akcija(ClientGUI g, int red, String poruka) throws Exception {
		g.jobTable.setRowSelectionInterval(red, red);
		g.client.putMessage(poruka);
		return poruke.poll(10, TimeUnit.SECONDS);
	}

	void posao(ClientGUI g, String op, String in, String data, String out) throws Exception {
		g.operation.setSelectedItem(op);
		g.txtCommand.setText(in);
		g.txtData.setText(data);
		g.txtOut.setText(out);
		g.submit();
		assertEquals("Job has been sent successfully.", poruke.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void jobsRunOnWorkstationAndResultsReturn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Files.writeString(Path.of("A002.txt"), "4 7\n2 6\n");
		Files.writeString(Path.of("b002.txt"), "1\n2\n");
		Files.writeString(Path.of("S002.txt"), "1 2\n2 4\n");
		ServerGUI sg = new ServerGUI(port);
		Server server = new Server(port, sg);
		server.start();
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			// A connection that only sends a WS message must be closed by the server without a
			// reply within the 5 s timeout, which the reader sees as EOFException.
			new ObjectOutputStream(s.getOutputStream()).writeObject(new StringMsg("WS"));
			assertThrows(EOFException.class, new ObjectInputStream(s.getInputStream())::readObject);
		}
		Workstation ws = new Workstation("127.0.0.1", port, 2);
		ws.start();
		ClientGUI g = new ClientGUI() {
			@Override
			public void displayMessage(String body, String header, int flag) {
				poruke.add(body);
			}
		};
		g.client = new Client("127.0.0.1", port, g);
		g.client.start();
		try {
			posao(g, "getInverseMatrix", "A002.txt", "", "inv002.txt");
			posao(g, "solve", "S002.txt", "b002.txt", "x002.txt");
			posao(g, "getMatrixDeterminant", "A002.txt", "", "d002.txt");
			String st = "";
			// Row 0 is the inverse job. Its status is polled up to 50 times until it ends with
			// DONE.
			for (int i = 0; i < 50 && !st.endsWith("DONE"); i++, Thread.sleep(100)) st = akcija(g, 0, ControlMessages.JOB_STATUS);
			assertEquals("Job status: DONE", st);
			assertEquals("Result fetched!", akcija(g, 0, ControlMessages.JOB_RESULT));
			JobMsg rez = new JobMsg("", "", "", "getInverseMatrix");
			double[][] inv = rez.fillMatrix("inv002.txt");
			// A = [[4,7],[2,6]] has det 24-14=10, so the inverse is [[6,-7],[-2,4]]/10.
			assertArrayEquals(new double[] { 0.6, -0.7 }, inv[0], 1e-9);
			assertArrayEquals(new double[] { -0.2, 0.4 }, inv[1], 1e-9);
			// S002 = [[1,2],[2,4]] is singular, so the solve job in row 1 ends FAILED.
			for (int i = 0; i < 50 && !st.endsWith("FAILED"); i++, Thread.sleep(100)) st = akcija(g, 1, ControlMessages.JOB_STATUS);
			assertEquals("Job status: FAILED", st);
			// Aborting the job in row 2 removes its row, leaving two.
			assertEquals("Job aborted", akcija(g, 2, ControlMessages.ABORT_JOB));
			assertEquals(2, g.jobTable.getRowCount());
			g.txtCommand.setText("nema002.txt");
			g.submit();
			assertTrue(poruke.poll(5, TimeUnit.SECONDS).startsWith("Fajl ne postoji"));
			StringBuilder b = new StringBuilder();
			Random r = new Random(2);
			double trag = 0;
			for (int i = 0; i < 400; i++, b.append('\n'))
				for (int j = 0; j < 400; j++) {
					int v = r.nextInt(19) - 9;
					// trag sums the diagonal while the 400x400 matrix is written, and the
					// eigenvalues must add up to it.
					trag += i == j ? v : 0;
					b.append(j > 0 ? " " : "").append(v);
				}
			Files.writeString(Path.of("B002.txt"), b);
			server.wstations.get(0).resetJobs();
			posao(g, "getEigenvalueDecomposition", "B002.txt", "", "e002.txt");
			// Up to 3000 polls 10 ms apart, 30 s for the large job, which is in row 2 after the
			// abort.
			for (int i = 0; i < 3000 && !st.endsWith("DONE"); i++, Thread.sleep(10)) st = akcija(g, 2, ControlMessages.JOB_STATUS);
			assertEquals("Job status: DONE", st);
			assertEquals("Result fetched!", akcija(g, 2, ControlMessages.JOB_RESULT));
			// The 1e-6 tolerance allows for rounding across 400 eigenvalues.
			assertEquals(trag, Arrays.stream(rez.fillVector("e002.txt")).sum(), 1e-6);
		} finally {
			g.client.close();
			ws.interrupt();
			server.interrupt();
			g.dispose();
			sg.dispose();
		}
	}

	@Test
	void jobFileFormatRoundTrip() throws Exception {
		JobMsg j = new JobMsg("", "", "", "solve");
		// Writing and reading back must give exact values with delta 0, and 1.5 and -8.25 are
		// exact in binary.
		j.writeMatrix("m002.txt", new double[][] { { 1.5, -2 }, { 3, 4 } });
		j.writeVector("v002.txt", new double[] { 7, -8.25 });
		assertArrayEquals(new double[] { 3, 4 }, j.fillMatrix("m002.txt")[1], 0);
		assertArrayEquals(new double[] { 7, -8.25 }, j.fillVector("v002.txt"), 0);
	}
}
