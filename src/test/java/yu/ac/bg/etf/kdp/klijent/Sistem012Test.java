/*
 * Runs Server with a ServerGUI on fixed port 4002 and the Workstation in another JVM, then sends
 * job files through Client. It checks the result of each command, empty output for a singular or
 * aborted job, −1 for an unknown command or a stopped server, and reassignment after the
 * workstation is killed. A last test checks JobNodeList lookup.
 */
package yu.ac.bg.etf.kdp.klijent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import yu.ac.bg.etf.kdp.klase.Job;
import yu.ac.bg.etf.kdp.klase.JobNode;
import yu.ac.bg.etf.kdp.klase.JobNodeList;
import yu.ac.bg.etf.kdp.server.Server;
import yu.ac.bg.etf.kdp.server.ServerGUI;

class Sistem012Test {

	/**
	 * Writes a key=value job description and returns its file name for sendJob.
	 */
	static String komanda(String ime, String sadrzaj) throws Exception {
		Files.writeString(Path.of(ime), sadrzaj);
		return ime;
	}

	@Test
	void jobsRunOnWorkstationAndResultsReturn() throws Exception {
		// radna stanica (Workstation.main) trazi server na 4002, a sama slusa na 4005 i 4001
		ServerGUI gui = new ServerGUI();
		Server server = new Server(4002, gui);
		server.start();
		File ws = Files.createDirectories(Path.of("ws012")).toFile();
		Process p = stanica(ws);
		try {
			Files.writeString(Path.of("A012.txt"), "2 1 -1\n-3 -1 2\n-2 1 2\n");
			Files.writeString(Path.of("b012.txt"), "8\n-11\n-3\n");
			Files.writeString(Path.of("S012.txt"), "1 2\n2 4\n");
			Files.writeString(Path.of("c012.txt"), "1\n2\n");
			// Waits up to 10 s for the workstation to appear in the server's list.
			for (int i = 0; i < 50 && gui.getWstaList().getItemCount() == 0; i++) Thread.sleep(200);
			Client c = new Client("127.0.0.1", 4002);
			int solve = c.sendJob(komanda("k1.txt", "command=solve\ninMatrix=A012.txt\ndata=b012.txt\nresult=x012.txt\n"));
			assertTrue(solve >= 0);
			preuzmi(c, solve, "x012.txt");
			String[] x = Files.readString(Path.of("x012.txt")).trim().split("\\s+");
			assertEquals(2, Double.parseDouble(x[0]), 1e-9);
			assertEquals(3, Double.parseDouble(x[1]), 1e-9);
			assertEquals(-1, Double.parseDouble(x[2]), 1e-9);
			int los = c.sendJob(komanda("k2.txt", "command=solve\ninMatrix=S012.txt\ndata=c012.txt\nresult=y012.txt\n"));
			c.getResults(los);
			// A singular system still returns, but with an empty result file.
			assertEquals(0, new File("y012.txt").length());
			int det = c.sendJob(komanda("k3.txt", "command=getMatrixDeterminant\ninMatrix=A012.txt\nresult=d012.txt\n"));
			c.abortJob(det);
			c.getResults(det);
			assertEquals(0, new File("d012.txt").length());
			// An unknown command is rejected with −1 instead of an id.
			assertEquals(-1, c.sendJob(komanda("k4.txt", "command=nesto\ninMatrix=A012.txt\nresult=z012.txt\n")));
			// FileTransfer uvek otvara port 4001: na jednoj masini poslovi idu jedan za drugim
			assertArrayEquals(new double[] { 8, -19, -33 }, rezultat(c, komanda("k5.txt",
					"command=calculate\ninMatrix=A012.txt\ndata=b012.txt\nresult=y012c.txt\n"), "y012c.txt"), 1e-9);
			// With pivoting, the first LU row is A's second row (−3, −1, 2), so only the first
			// three values are compared.
			assertArrayEquals(new double[] { -3, -1, 2 }, java.util.Arrays.copyOf(rezultat(c, komanda("k6.txt",
					"command=getLUDecomposition\ninMatrix=A012.txt\nresult=lu012.txt\n"), "lu012.txt"), 3), 1e-9);
			double[] e = rezultat(c, komanda("k7.txt",
					"command=getEigenvalueDecomposition\ninMatrix=A012.txt\nresult=e012.txt\n"), "e012.txt");
			// The eigenvalues add up to the trace of A, 2 − 1 + 2 = 3.
			assertEquals(3, e[0] + e[1] + e[2], 1e-9);
			// The inverse of A, flattened row by row. For example, A's first row times its first
			// column gives 8 − 2 − 5 = 1.
			assertArrayEquals(new double[] { 4, 3, -1, -2, -2, 1, 5, 4, -1 }, rezultat(c, komanda("k8.txt",
					"command=getInverseMatrix\ninMatrix=A012.txt\nresult=inv012.txt\n"), "inv012.txt"), 1e-9);
			assertArrayEquals(new double[] { -1 }, rezultat(c, komanda("k9.txt",
					"command=getMatrixDeterminant\ninMatrix=A012.txt\nresult=d012b.txt\n"), "d012b.txt"), 1e-9);
		} finally {
			server.stopServer();
			p.destroy();
			p.waitFor();
			gui.dispose();
		}
		// server ne radi: posao se ne upisuje
		assertEquals(-1, new Client("127.0.0.1", 4002).sendJob("k1.txt"));
		assertFalse(Files.readString(Path.of("job_data.txt")).contains("Job -1"));
	}

	// stanica salje rezultat serveru, a server klijentu, obe preko porta 4001 (FileTransfer):
	// na jednoj masini klijent trazi rezultat tek kad je stigao na server (<id><rezultat>)
	static void preuzmi(Client c, int id, String ime) throws Exception {
		// For job id 0 and x012.txt, the file waited for is 0x012.txt. The wait is at most 30 s,
		// and then another 300 ms so the transfer can finish before results are requested.
		for (int i = 0; i < 300 && !new File(id + ime).exists(); i++) Thread.sleep(100);
		Thread.sleep(300);
		c.getResults(id);
	}

	static double[] rezultat(Client c, String komanda, String ime) throws Exception {
		preuzmi(c, c.sendJob(komanda), ime);
		// Splits every line on whitespace and joins all numbers into one array, in row order.
		return Files.readAllLines(Path.of(ime)).stream().flatMap(l -> java.util.Arrays.stream(l.trim().split("\\s+")))
				.mapToDouble(Double::parseDouble).toArray();
	}

	static Process stanica(File ws) throws Exception {
		return new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"yu.ac.bg.etf.kdp.dornenor.Workstation").directory(ws).redirectErrorStream(true)
				.redirectOutput(new File(ws, "out.txt")).start();
	}

	@Test
	void jobOfBrokenWorkstationRunsOnNextRegistered() throws Exception {
		ServerGUI gui = new ServerGUI();
		Server server = new Server(4002, gui);
		server.start();
		File ws = Files.createDirectories(Path.of("ws012")).toFile();
		Process p = stanica(ws);
		try {
			java.util.Random r = new java.util.Random(12);
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 600; i++) {
				// A 600×600 matrix of integers from −9 to 9. The fixed seed gives the same matrix
				// on every run, and the size keeps the workstation busy long enough to be killed
				// mid-job.
				for (int j = 0; j < 600; j++) b.append(j > 0 ? " " : "").append(r.nextInt(19) - 9);
				b.append('\n');
			}
			Files.writeString(Path.of("B012.txt"), b);
			for (int i = 0; i < 50 && gui.getWstaList().getItemCount() == 0; i++) Thread.sleep(200);
			Client c = new Client("127.0.0.1", 4002);
			int id = c.sendJob(komanda("k10.txt", "command=getEigenvalueDecomposition\ninMatrix=B012.txt\nresult=eb012.txt\n"));
			// stanica pada dok racuna
			File out = new File(ws, "out.txt");
			// Kills the workstation as soon as its log shows it has received the file.
			for (int i = 0; i < 50 && !Files.readString(out.toPath()).contains("File Recieved"); i++) Thread.sleep(200);
			p.destroyForcibly().waitFor();
			// The server must drop the dead workstation from its list within 20 s.
			for (int i = 0; i < 100 && gui.getWstaList().getItemCount() > 0; i++) Thread.sleep(200);
			assertEquals(0, gui.getWstaList().getItemCount());
			// A new workstation registers, and the same job id must then complete on it with 600
			// result lines.
			p = stanica(ws);
			preuzmi(c, id, "eb012.txt");
			assertEquals(600, Files.readAllLines(Path.of("eb012.txt")).size());
		} finally {
			server.stopServer();
			p.destroy();
			p.waitFor();
			gui.dispose();
		}
	}

	@Test
	void jobNodeListFindsJobById() {
		JobNodeList l = new JobNodeList();
		Job a = new Job("solve", "x1.txt", Job.JOB_SCHEDULED);
		Job b = new Job("solve", "x2.txt", Job.JOB_RUNNING);
		l.add(new JobNode(a));
		l.add(new JobNode(b));
		// Index follows insertion order, and an unknown id gives −1.
		assertEquals(1, l.getIndexOf(b.getId()));
		assertSame(b, l.get(l.getIndexOf(b.getId())).getJob());
		assertEquals(-1, l.getIndexOf(-5));
	}
}
