/*
 * Tests the whole system end to end. @BeforeAll starts the Prozor1 window on free ports by filling
 * its text fields and clicking every button. It then launches a workstation process and waits
 * until the window log shows a connection. The tests submit jobs through Klijent.posalji, poll
 * status strings until a target state appears, and read result files from the documents folder.
 * The window, log area, ports and workstation process are static and shared, and
 * prekidIPadRadneStanice kills and restarts that process.
 */
package Klase;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Prozori.Prozor1;
import poruka.Poruka;

/** Server iz prozora Prozor1 i klijent u ovom procesu, radna stanica DorneNor.Glavna kao zaseban proces. */
class Sistem001Test {

	static final String DOK = "C:\\Temp\\DRSTanja\\Dokumenta\\";
	static Prozor1 prozor;
	static JTextArea pregled;
	static int portR, portC;
	static Process stanica;

	/**
	 * Binding port 0 lets the OS pick a free port, and the socket is closed again so the system
	 * under test can bind it.
	 */
	static int slobodanPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * A depth-first walk that adds each component before its children, so the list order follows
	 * the window's component tree.
	 */
	static void komponente(Container c, List<Component> sve) {
		for (Component k : c.getComponents()) {
			sve.add(k);
			if (k instanceof Container) komponente((Container) k, sve);
		}
	}

	@BeforeAll
	static void pokreni() throws Exception {
		int portK = slobodanPort();
		portR = slobodanPort();
		portC = slobodanPort();
		prozor = new Prozor1();
		List<Component> sve = new ArrayList<>();
		komponente(prozor.getContentPane(), sve);
		List<JTextField> polja = new ArrayList<>();
		for (Component k : sve) {
			if (k instanceof JTextField) polja.add((JTextField) k);
			// The last JTextArea in walk order becomes pregled, the log that the tests search.
			if (k instanceof JTextArea) pregled = (JTextArea) k;
		}
		// portK goes into the first text field found and portR into the second. portR is also
		// written into the workstation config, so this relies on the order of Prozor1's
		// components.
		polja.get(0).setText("" + portK);
		polja.get(1).setText("" + portR);
		// Every button is clicked once, in walk order.
		for (Component k : sve) if (k instanceof JButton) ((JButton) k).doClick();
		Files.createDirectories(Path.of(DOK));
		Files.writeString(Path.of("C:\\Temp\\DRSTanja\\configC.txt"), "" + portK);
		pokreniStanicu();
	}

	static void pokreniStanicu() throws Exception {
		File dir = Files.createDirectories(Path.of("ws001")).toFile();
		Files.writeString(new File(dir, "C:\\Temp\\DRSTanja\\configRS.txt").toPath(), portR + ";127.0.0.1;3;" + portC);
		stanica = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "DorneNor.Glavna")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		for (int k = 0; k < 100 && !pregled.getText().contains("127.0.0.1:"); k++) Thread.sleep(100);
	}

	@AfterAll
	static void zatvori() {
		stanica.destroyForcibly();
		prozor.dispose();
	}

	/**
	 * The status reply holds job ids in getTemp and states in getStatus, both separated by
	 * semicolons at matching positions. For example, temp 4;7 with status Running;Done gives Done
	 * for id 7, and an id that is not listed gives null.
	 */
	static String status(String ime, long id) throws Exception {
		Poruka o = Klijent.posalji("127.0.0.1", ime, "status");
		List<String> ids = Arrays.asList(o.getTemp().split(";"));
		return ids.contains("" + id) ? o.getStatus().split(";")[ids.indexOf("" + id)] : null;
	}

	static String sacekaj(String ime, long id, String cilj) throws Exception {
		// Polls every 100 ms for up to 300 tries, 30 s in all, and returns the last status read,
		// so the caller's assertEquals shows the real state after a timeout.
		for (int k = 0; k < 300 && !cilj.equals(status(ime, id)); k++) Thread.sleep(100);
		return status(ime, id);
	}

	static long zadaj(String... args) throws Exception {
		// Puts the host, the client name and the zadaj command in front of the job arguments. An
		// empty getGr means the job was accepted, and getPoId is its id.
		String[] sve = new String[args.length + 3];
		sve[0] = "127.0.0.1";
		sve[1] = "tanja";
		sve[2] = "zadaj";
		System.arraycopy(args, 0, sve, 3, args.length);
		Poruka o = Klijent.posalji(sve);
		assertEquals("", o.getGr());
		return o.getPoId();
	}

	static double[] rezultat(long id, String rez) throws Exception {
		assertEquals("Done", sacekaj("tanja", id, "Done"));
		Poruka o = Klijent.posalji("127.0.0.1", "tanja", "rezultat", "" + id);
		assertEquals("", o.getGr());
		// Once a result is fetched, the job is gone from the status list, so status returns null.
		assertNull(status("tanja", id));
		// Splits every line on single spaces into one flat array, so a 3x3 matrix file gives 9
		// numbers in row order.
		return Files.readAllLines(Path.of(DOK + rez + ".txt")).stream().flatMap(l -> Arrays.stream(l.trim().split(" ")))
				.mapToDouble(Double::parseDouble).toArray();
	}

	@Test
	void posloviSvihOperacijaIPristupTudjemPoslu() throws Exception {
		assertTrue(pregled.getText().contains("127.0.0.1:"), pregled.getText());
		// The first row has two spaces between 2 and 1. The solve result below depends on the
		// system reading that row as 2 1 -1.
		Files.writeString(Path.of(DOK + "A001.txt"), "2  1 -1\n-3 -1 2\n-2 1 2\n");
		Files.writeString(Path.of(DOK + "b001.txt"), "8\n-11\n-3\n");
		long solve = zadaj("solve", "A001", "b001", "x001");
		long calc = zadaj("calculate", "A001", "b001", "y001");
		long eig = zadaj("getEigenvalueDecomposition", "A001", "e001");
		long inv = zadaj("getInverseMatrix", "A001", "inv001");
		long lu = zadaj("getLUDecomposition", "A001", "lu001");
		long det = zadaj("getMatrixDeterminant", "A001", "d001");
		// nesto is no known operation, but zadaj still accepts it. The job only fails later, which
		// is checked at the end.
		long nepoznat = zadaj("nesto", "A001", "n001");

		assertEquals("Done", sacekaj("tanja", det, "Done"));
		// The log line shows id, client, operation and result name separated by two spaces,
		// followed by the state.
		String red = det + "  tanja  getMatrixDeterminant  d001  Done";
		for (int k = 0; k < 30 && !pregled.getText().contains(red); k++) Thread.sleep(100);
		assertTrue(pregled.getText().contains(red), pregled.getText());
		// A different client name may neither fetch nor stop this job.
		assertEquals("Zabranjen pristup", Klijent.posalji("127.0.0.1", "marko", "rezultat", "" + det).getGr());
		assertEquals("Zabranjen pristup", Klijent.posalji("127.0.0.1", "marko", "zaustavi", "" + det).getGr());
		String poslovi = Klijent.posalji("127.0.0.1", "tanja", "status").getTemp();
		File nema = new File("C:\\Temp\\DRSPodaci\\PosloviServer", "tanja_NEMA001");
		nema.delete();
		// A missing input file, whether matrix or vector, is refused with its full path. The
		// NEMA001 entry in the server's job folder must not be created.
		assertEquals("Nema fajla " + DOK + "NEMA001.txt", Klijent.posalji("127.0.0.1", "tanja", "zadaj", "solve", "NEMA001", "b001", "x001").getGr());
		assertEquals("Nema fajla " + DOK + "NEMA001.txt", Klijent.posalji("127.0.0.1", "tanja", "zadaj", "solve", "A001", "NEMA001", "x001").getGr());
		assertFalse(nema.exists());
		assertTrue(Klijent.posalji("127.0.0.1", "tanja", "rezultatt", "" + det).getGr().startsWith("Nepoznata komanda rezultatt\n"));
		// None of the refused requests, including the unknown command, changes the job list.
		assertEquals(poslovi, Klijent.posalji("127.0.0.1", "tanja", "status").getTemp());
		assertEquals("Done", status("tanja", det));

		// A=[[2,1,-1],[-3,-1,2],[-2,1,2]] and b=[8,-11,-3]. x=[2,3,-1] because 4+3+1=8, -6-3-2=-11
		// and -4+3-2=-3, and A*b is 16-11+3=8, -24+11-6=-19 and -16-11-6=-33.
		assertArrayEquals(new double[] { 2, 3, -1 }, rezultat(solve, "x001"), 1e-9);
		assertArrayEquals(new double[] { 8, -19, -33 }, rezultat(calc, "y001"), 1e-9);
		double[] e = rezultat(eig, "e001");
		// The eigenvalues add up to the trace, 2-1+2=3, so only their sum is checked, which holds
		// in any order.
		assertEquals(3, e[0] + e[1] + e[2], 1e-9);
		// det A is -1, so the inverse is minus the adjugate, with all entries integers, flattened
		// row by row.
		assertArrayEquals(new double[] { 4, 3, -1, -2, -2, 1, 5, 4, -1 }, rezultat(inv, "inv001"), 1e-9);
		// Only the first row is compared. Partial pivoting moves -3 -1 2, the row with the largest
		// absolute first entry, to the top, and U keeps that row unchanged.
		assertArrayEquals(new double[] { -3, -1, 2 }, Arrays.copyOf(rezultat(lu, "lu001"), 3), 1e-9);
		assertArrayEquals(new double[] { -1 }, rezultat(det, "d001"), 1e-9);

		// The unknown operation ends as Failed, and fetching its result returns that state with a
		// non-empty description instead of data.
		assertEquals("Failed", sacekaj("tanja", nepoznat, "Failed"));
		Poruka o = Klijent.posalji("127.0.0.1", "tanja", "rezultat", "" + nepoznat);
		assertEquals("Failed", o.getStatus());
		assertFalse(o.getOpis().isEmpty());
	}

	static String velikaMatrica() {
		// Seed 1 gives the same 500x500 matrix of integers from -9 to 9 on every run.
		Random r = new Random(1);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			for (int j = 0; j < 500; j++) b.append(j > 0 ? " " : "").append(r.nextInt(19) - 9);
			b.append('\n');
		}
		return b.toString();
	}

	/**
	 * Each exchange opens new object streams, so every message starts with its own stream header
	 * and the peer must read each one with a new ObjectInputStream.
	 */
	static Poruka razmena(Socket s, Poruka p) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeObject(p);
		out.flush();
		return (Poruka) new ObjectInputStream(s.getInputStream()).readObject();
	}

	@Test
	void radnaStanicaPosleMnogoZahtevaOdbijaPosaoDokJeZauzeta() throws Exception {
		// The test itself plays the loopback server that the workstation process connects to, with
		// a backlog of 1.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			File dir = Files.createDirectories(Path.of("ws001b")).toFile();
			Files.writeString(new File(dir, "C:\\Temp\\DRSTanja\\configRS.txt").toPath(), server.getLocalPort() + ";127.0.0.1;1;" + slobodanPort());
			Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "DorneNor.Glavna")
					.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
			try (Socket s = server.accept()) {
				// A 20 s read timeout turns a silent workstation into a SocketTimeoutException
				// instead of a hang.
				s.setSoTimeout(20000);
				// Each of twelve exchanges of message type 28 must be answered with opId 29 before
				// any job is sent.
				for (int i = 0; i < 12; i++) assertEquals(29, razmena(s, new Poruka(28)).getOpId());
				Poruka posao = new Poruka(22);
				posao.setOp("getEigenvalueDecomposition");
				posao.setOp11(velikaMatrica().getBytes());
				posao.setRez("z001");
				posao.setKlijent("tanja");
				assertEquals("", razmena(s, posao).getGr());
				// Sending the same large job again while the first one still runs is refused with
				// this message.
				assertEquals("Nije moguce pokrenuti novi posao", razmena(s, posao).getGr());
			} finally {
				// The child process is killed and awaited even when an assertion fails.
				p.destroyForcibly().waitFor();
			}
		}
	}

	@Test
	void prekidIPadRadneStanice() throws Exception {
		Files.writeString(Path.of(DOK + "B001.txt"), velikaMatrica());
		// A long job is stopped right after it is submitted, and its state must end as Aborted.
		long prekinut = zadaj("getEigenvalueDecomposition", "B001", "p001");
		assertEquals("", Klijent.posalji("127.0.0.1", "tanja", "zaustavi", "" + prekinut).getGr());
		assertEquals("Aborted", sacekaj("tanja", prekinut, "Aborted"));

		long id = zadaj("getEigenvalueDecomposition", "B001", "eb001");
		assertEquals("Running", sacekaj("tanja", id, "Running"));
		// Killing the workstation in the middle of a job must put the job back to Ready. After a
		// new workstation starts, the job runs again and gives 500 eigenvalues.
		stanica.destroyForcibly().waitFor();
		assertEquals("Ready", sacekaj("tanja", id, "Ready"));
		pokreniStanicu();
		assertEquals(500, rezultat(id, "eb001").length);
	}
}
