/*
 * Runs a ServerT on a free port and a WorkStation in a separate JVM, then drives ClientProtocol
 * straight over sockets to submit, poll, fetch and remove matrix jobs. Every exchange goes through
 * razgovor, which first loads the request into the text fields of the shared Client.gc, so
 * Client.gc must be created before the first call. The test treats status "3" and "4" as the two
 * end states. A second test checks NumParser on bad text.
 */
package rs.ac.bg.etf.kdp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.SocketCommunicator;
import rs.ac.bg.etf.kdp.server.ServerPokretac;
import rs.ac.bg.etf.kdp.server.ServerT;

class Sistem008Test {

	int port;

	/**
	 * Opens one fresh connection per call. As used below, stanje 1 submits a job and returns its
	 * id, 2 returns its status, 3 fetches results and 4 removes the job. The answer is whatever
	 * endConversation returns, cast to String.
	 */
	String razgovor(int stanje, String komanda, String a, String b, String izlaz, String posao) throws Exception {
		GUIClient g = Client.gc;
		g.jtfCommands = new JTextField(komanda);
		// Row 0 holds the first input file and the result file. Row 1 holds the second input file
		// and an unused empty field.
		g.jtfFiles = new JTextField[][] { { new JTextField(a), new JTextField(izlaz) }, { new JTextField(b), new JTextField() } };
		g.jtfJobNumber = new JTextField(posao);
		SocketCommunicator c = new SocketCommunicator(new Socket("127.0.0.1", port));
		c.init();
		ClientProtocol cp = new ClientProtocol(c);
		cp.startConversation(stanje);
		cp.conversation();
		c.close();
		return (String) cp.endConversation();
	}

	String cekajKraj(String id) throws Exception {
		String st = "";
		// Polls at most 120 times at 500 ms, about 60 s. If no end state is reached, the last
		// status is returned so the caller's assertion shows it.
		for (int i = 0; i < 120; i++) {
			st = razgovor(2, "", "", "", "", id);
			if (st.equals("3") || st.equals("4")) break;
			Thread.sleep(500);
		}
		return st;
	}

	@Test
	void jobsRunOnWorkstationAndResultsReturn() throws Exception {
		// Only borrows a free port number; the socket is closed before ServerT binds that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ServerT server = ServerPokretac.pokreni(port);
		Path ulaz = Files.createDirectories(Path.of("ulaz008"));
		Files.writeString(ulaz.resolve("A.txt"), "2 1 -1\n-3 -1 2\n-2 1 2\n");
		Files.writeString(ulaz.resolve("b.txt"), "8\n-11\n-3\n");
		Files.writeString(ulaz.resolve("S.txt"), "1 2\n2 4\n");
		File ws = Files.createDirectories(Path.of("ws008")).toFile();
		// Uses the test's own classpath and runs in ws008, with stdout and stderr merged into
		// ws008/out.txt.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"rs.ac.bg.etf.kdp.workstation.WorkStation", "--nogui", "--address=127.0.0.1", "--port=" + port, "--max_jobs=4")
				.directory(ws).redirectErrorStream(true).redirectOutput(new File(ws, "out.txt")).start();
		try {
			Client.gc = new GUIClient();
			String solve = razgovor(1, "solve", "ulaz008/A.txt", "ulaz008/b.txt", "x008.txt", "");
			String det = razgovor(1, "getMatrixDeterminant", "ulaz008/A.txt", "", "d008.txt", "");
			// S has rows (1 2) and (2 4), which are linearly dependent, so this job is expected to
			// end in status "4".
			String los = razgovor(1, "solve", "ulaz008/S.txt", "ulaz008/b.txt", "y008.txt", "");
			assertTrue(NumParser.toLong(solve) > 0);
			assertEquals("3", cekajKraj(solve));
			assertEquals("3", cekajKraj(det));
			assertEquals("4", cekajKraj(los));
			assertEquals("Ok", razgovor(3, "", "", "", "", solve));
			assertEquals("Ok", razgovor(3, "", "", "", "", det));
			String[] x = Files.readString(Path.of("x008.txt")).trim().split("\n");
			// A·(2, 3, −1) gives 4+3+1=8, −6−3−2=−11 and −4+3−2=−3, which is b. The determinant of
			// A is −1.
			assertEquals(2, Double.parseDouble(x[0]), 1e-9);
			assertEquals(3, Double.parseDouble(x[1]), 1e-9);
			assertEquals(-1, Double.parseDouble(x[2]), 1e-9);
			assertEquals(-1, Double.parseDouble(Files.readString(Path.of("d008.txt")).trim()), 1e-9);
			// After removal, the server no longer knows the id.
			assertEquals("Removed", razgovor(4, "", "", "", "", los));
			assertEquals("NotFound", razgovor(2, "", "", "", "", los));
		} finally {
			p.destroy();
			server.shutdown();
			Client.gc.dispose();
		}
	}

	@Test
	void numParserGivesZeroForBadText() {
		// Surrounding spaces are trimmed, and null, empty or non-numeric text gives 0. toLong
		// accepts values beyond the int range.
		assertEquals(12, NumParser.toInt(" 12 "));
		assertEquals(0, NumParser.toInt(null));
		assertEquals(0, NumParser.toInt(""));
		assertEquals(0L, NumParser.toLong("x1"));
		assertEquals(5000000000L, NumParser.toLong("5000000000"));
	}
}
