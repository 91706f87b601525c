package Server;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Random;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import Client.Client;

/** Server i klijent u ovom procesu, radne stanice (WorkstationMain) kao zasebni procesi. */
class Sistem005Test {

	Server server;
	Client client;
	int serverPort;
	Process[] stanice = new Process[2];

	static int slobodanPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void pokreniServer() throws Exception {
		serverPort = slobodanPort();
		Files.writeString(Path.of("server.config"),
				"serverHost=127.0.0.1\nserverPort=" + serverPort + "\nserverName=Server\n");
		server = new Server("server.config");
		Files.writeString(Path.of("client.config"), "serverHost=127.0.0.1\nserverPort=" + serverPort
				+ "\nserverName=Server\nmyPort=" + slobodanPort() + "\nmyName=Klijent\n");
		client = new Client("client.config");
	}

	void pokreniStanicu(int i, String ime) throws Exception {
		File dir = Files.createDirectories(Path.of("ws005_" + ime)).toFile();
		Files.writeString(new File(dir, "workstation.config").toPath(), "serverHost=127.0.0.1\nserverPort="
				+ serverPort + "\nserverName=Server\nmyPort=" + slobodanPort() + "\nmyName=" + ime
				+ "\nmyServerPort=" + slobodanPort() + "\nthreadNum=1\n");
		// The number of registered workstations is counted before the launch, so the wait below
		// ends when the new one appears.
		int pre = server.workstations.size();
		stanice[i] = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-Djava.security.policy=" + Path.of(System.getProperty("basedir"), "rmi.policy"),
				"-Djava.rmi.server.hostname=127.0.0.1", "WorkStation.WorkstationMain").directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// Waits up to 10 s, and the assertion then requires exactly one new registration.
		for (int k = 0; k < 100 && server.workstations.size() == pre; k++) Thread.sleep(100);
		assertEquals(pre + 1, server.workstations.size());
	}

	CalculationStatus sacekaj(int id, CalculationStatus cilj) throws Exception {
		// Up to 600 polls 50 ms apart, 30 s in all. The last status is returned even after a
		// timeout.
		for (int k = 0; k < 600 && server.getCalculationStatus(id) != cilj; k++) Thread.sleep(50);
		return server.getCalculationStatus(id);
	}

	double[] rezultat(int id, String ime) throws Exception {
		assertEquals(CalculationStatus.DONE, sacekaj(id, CalculationStatus.DONE));
		client.results(id);
		// Fetching the result removes the calculation, so its status becomes null.
		assertNull(server.getCalculationStatus(id));
		return Files.readAllLines(Path.of(ime)).stream().flatMap(l -> java.util.Arrays.stream(l.trim().split(" ")))
				.mapToDouble(Double::parseDouble).toArray();
	}

	@AfterEach
	void zatvori() {
		for (Process p : stanice) if (p != null) p.destroyForcibly();
	}

	@Test
	void sviTipoviPoslovaSeRacunajuIRezultatStizeKlijentu() throws Exception {
		pokreniServer();
		JFServer frame = new JFServer();
		server.setFrame(frame);
		try {
			pokreniStanicu(0, "RS1");
			Files.writeString(Path.of("A005.txt"), "2 1 -1\n-3 -1 2\n-2 1 2\n");
			Files.writeString(Path.of("b005.txt"), "8\n-11\n-3\n");
			int solve = client.submit("solve", "A005.txt", "b005.txt", "x005.txt");
			int calc = client.submit("calculate", "A005.txt", "b005.txt", "y005.txt");
			// Operation names are lowercase type names, and null marks a job without a vector
			// file.
			int lu = client.submit("ludecomposition", "A005.txt", null, "lu005.txt");
			int eig = client.submit("eigenvaluedecomposition", "A005.txt", null, "e005.txt");
			int inv = client.submit("inversematrix", "A005.txt", null, "inv005.txt");
			int det = client.submit("matrixdeterminant", "A005.txt", null, "d005.txt");
			assertEquals(CalculationStatus.DONE, sacekaj(det, CalculationStatus.DONE));
			// getCalculation keeps the type and the input file name as submitted. This is checked
			// while the job still exists.
			Calculation detalji = server.getCalculation(det);
			assertEquals(CalculationType.MATRIXDETERMINANT, detalji.getType());
			assertEquals("A005.txt", detalji.getInMatrix());
			String prozor = "";
			// Polls up to 50 x 100 ms, each time joining the text of every JTextArea held in a
			// JScrollPane of the frame, until RS1 is reported free.
			for (int k = 0; k < 50 && !prozor.contains("RS1) slobodna"); k++) {
				Thread.sleep(100);
				prozor = "";
				for (Component c : frame.getContentPane().getComponents())
					if (c instanceof JScrollPane) prozor += ((JTextArea) ((JScrollPane) c).getViewport().getView()).getText();
			}
			assertTrue(prozor.contains("RS1) slobodna"), prozor);
			assertTrue(prozor.contains("status = DONE") && prozor.contains("Posao " + det + " je zavrsen."), prozor);

			assertArrayEquals(new double[] { 2, 3, -1 }, rezultat(solve, "x005.txt"), 1e-9);
			assertArrayEquals(new double[] { 8, -19, -33 }, rezultat(calc, "y005.txt"), 1e-9);
			assertArrayEquals(new double[] { -3, -1, 2 }, java.util.Arrays.copyOf(rezultat(lu, "lu005.txt"), 3), 1e-9);
			double[] e = rezultat(eig, "e005.txt");
			assertEquals(3, e[0] + e[1] + e[2], 1e-9);
			// The product of the eigenvalues must equal det A = -1, which together with the trace
			// 3 pins the set down more than the sum alone.
			assertEquals(-1, e[0] * e[1] * e[2], 1e-9);
			assertArrayEquals(new double[] { 4, 3, -1, -2, -2, 1, 5, 4, -1 }, rezultat(inv, "inv005.txt"), 1e-9);
			assertArrayEquals(new double[] { -1 }, rezultat(det, "d005.txt"), 1e-9);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void nepoznatTipOdbijenPosaoCekaIPrekidaSeNeuspehSeJavlja() throws Exception {
		pokreniServer();
		// S005 is singular because its second row is twice the first, so its determinant is 0 and
		// solve with it fails.
		Files.writeString(Path.of("S005.txt"), "1 2\n2 4\n");
		Files.writeString(Path.of("c005.txt"), "1\n2\n");
		// An unknown type is refused at submit time. The nested causes are unwrapped down to
		// BadCalculationTypeException.
		RemoteException odbijen = assertThrows(RemoteException.class,
				() -> client.submit("nesto", "S005.txt", null, "z005.txt"));
		Throwable uzrok = odbijen;
		while (uzrok.getCause() != null) uzrok = uzrok.getCause();
		assertTrue(uzrok instanceof BadCalculationTypeException);

		int ceka = client.submit("matrixdeterminant", "S005.txt", null, "d005b.txt");
		// With no workstation registered yet, the job stays Ready. The abort takes effect at once,
		// without polling.
		assertEquals(CalculationStatus.READY, sacekaj(ceka, CalculationStatus.READY));
		server.abortCalculation(ceka);
		assertEquals(CalculationStatus.ABORTED, server.getCalculationStatus(ceka));

		pokreniStanicu(0, "RS2");
		int los = client.submit("solve", "S005.txt", "c005.txt", "s005.txt");
		assertEquals(CalculationStatus.FAILED, sacekaj(los, CalculationStatus.FAILED));
		// After the singular solve fails, client.results throws FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> client.results(los));
		// K005 is one row of two numbers and not square, while T005 is 2x2 with a vector of one
		// entry, so both jobs must fail.
		Files.writeString(Path.of("K005.txt"), "1 2\n");
		Files.writeString(Path.of("T005.txt"), "2 0\n0 1\n");
		Files.writeString(Path.of("v005.txt"), "1\n");
		int kratkaMatrica = client.submit("matrixdeterminant", "K005.txt", null, "k005.txt");
		assertEquals(CalculationStatus.FAILED, sacekaj(kratkaMatrica, CalculationStatus.FAILED));
		int kratakVektor = client.submit("solve", "T005.txt", "v005.txt", "v005r.txt");
		assertEquals(CalculationStatus.FAILED, sacekaj(kratakVektor, CalculationStatus.FAILED));
		// stanica sa jednom niti je posle neuspeha opet slobodna
		assertArrayEquals(new double[] { 0 }, rezultat(client.submit("matrixdeterminant", "S005.txt", null, "d005c.txt"), "d005c.txt"), 1e-9);
		// The aborted job is still Aborted after later jobs ran, so it was never picked up.
		assertEquals(CalculationStatus.ABORTED, server.getCalculationStatus(ceka));
	}

	@Test
	void posaoPaleStaniceIzvodiDrugaStanica() throws Exception {
		pokreniServer();
		pokreniStanicu(0, "RS3");
		pokreniStanicu(1, "RS4");
		Random r = new Random(5);
		StringBuilder b = new StringBuilder();
		// Seed 5 fixes a 500x500 integer matrix, so the eigenvalue job is still running when its
		// workstation is killed.
		for (int i = 0; i < 500; i++) {
			for (int j = 0; j < 500; j++) b.append(j > 0 ? " " : "").append(r.nextInt(19) - 9);
			b.append('\n');
		}
		Files.writeString(Path.of("B005.txt"), b);
		int id = client.submit("eigenvaluedecomposition", "B005.txt", null, "eb005.txt");
		assertEquals(CalculationStatus.RUNNING, sacekaj(id, CalculationStatus.RUNNING));
		// Killing the workstation that runs the job must hand the job to the other one, which
		// delivers 500 eigenvalues. Only one workstation is then left registered.
		stanice[0].destroyForcibly();
		assertEquals(500, rezultat(id, "eb005.txt").length);
		assertEquals(1, server.workstations.size());
	}
}
