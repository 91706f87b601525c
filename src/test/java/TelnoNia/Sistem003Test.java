/*
 * Tests another variant through static state. Zadaci holds a task table of ten places, backed by a
 * system file whose bytes sve_ok checks. The newpackage and ralrevan thread classes accept clients
 * and workstations and run a workstation. The Staticki_podaci classes hold the connection state
 * and the form. zad builds each task from an op byte and three file names.
 */
package TelnoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import newpackage.Klijenti;
import newpackage.Thread_za_prihvatanje_klijenata;
import newpackage.Thread_za_prihvatanje_radnih_stanica;
import ralrevan.Thread_za_server;

class Sistem003Test {

	static void fajl(String ime, String sadrzaj) throws Exception {
		Files.writeString(Path.of(ime), sadrzaj);
	}

	static Parametri_zadatka zad(int op, String izv, String dod, String odr) {
		Parametri_zadatka p = new Parametri_zadatka();
		p.op = (byte) op;
		p.izvoriste = izv;
		p.dodatne_vred = dod;
		p.odrediste = odr;
		return p;
	}

	@Test
	void jobsComputedOnWorkstationAndDelivered() throws Exception {
		Klijenti.formiraj_pocetno();
		Zadaci.formiraj_prazan_fajl();
		// a003 uses CRLF line ends and n003 LF only, and b003 holds the vector as one row, so both
		// line formats must be read.
		fajl("a003.txt", "2 1 -1\r\n-3 -1 2\r\n-2 1 2\r\n");
		fajl("n003.txt", "2 1 -1\n-3 -1 2\n-2 1 2\n");
		fajl("b003.txt", "8 -11 -3\r\n");
		assertTrue(Zadaci.dodaj_zad(zad(1, "a003.txt", "b003.txt", "x003.txt")));
		assertTrue(Zadaci.dodaj_zad(zad(6, "n003.txt", "", "d003.txt")));
		try (ServerSocket ssk = new ServerSocket(0); ServerSocket ssrs = new ServerSocket(0)) {
			new Thread(new Thread_za_prihvatanje_klijenata(ssk)).start();
			new Thread(new Thread_za_prihvatanje_radnih_stanica(ssrs)).start();
			new Thread(new Thread_za_server("127.0.0.1", ssrs.getLocalPort(), 2)).start();
			Staticki_podaci.povezi_se_sa_serverom("127.0.0.1", "" + ssk.getLocalPort());
			assertEquals(1, Staticki_podaci.stanje);
			// Waits up to 300 x 100 ms while da_li_se_ceka_na_odgovor(2) is still true.
			for (int i = 0; i < 300 && Zadaci.da_li_se_ceka_na_odgovor(2); i++) Thread.sleep(100);
			Staticki_podaci.prekini_vezu();
		} finally {
			ralrevan.Staticki_podaci.kraj();
			// newpackage.Staticki_podaci.stanje is set back to 0 by reflection. setAccessible is
			// needed before the field can be written.
			java.lang.reflect.Field stanje = newpackage.Staticki_podaci.class.getDeclaredField("stanje");
			stanje.setAccessible(true);
			stanje.setInt(null, 0);
		}
		// The solve result is 2 3 -1 on one space-separated line, and the determinant of the same
		// matrix is -1.
		assertEquals("resenje spremno", Zadaci.dohvati_sve_o_zadataku(0, 2)[0].stanje);
		String[] x = Files.readString(Path.of("x003.txt")).trim().split(" ");
		assertEquals(2, Double.parseDouble(x[0]), 1e-9);
		assertEquals(3, Double.parseDouble(x[1]), 1e-9);
		assertEquals(-1, Double.parseDouble(x[2]), 1e-9);
		assertEquals(-1, Double.parseDouble(Files.readString(Path.of("d003.txt")).trim()), 1e-9);
	}

	@Test
	void commandFileWithLineFeeds() throws Exception {
		Zadaci.formiraj_prazan_fajl();
		fajl("c003.txt", "1 2\n3 4\n");
		// A key=value command file with LF ends, from which the form must take inMatrix and
		// result.
		fajl("k003.txt", "command=getMatrixDeterminant\ninMatrix=c003.txt\nresult=r003.txt\n");
		Staticki_podaci.f = new Forma();
		try {
			Staticki_podaci.f.dz.refresh();
			JTextField komandni = null;
			for (Component k : Staticki_podaci.f.dz.getComponents()) if (k instanceof JTextField) komandni = (JTextField) k;
			komandni.setText("k003.txt");
			for (Component k : Staticki_podaci.f.dz.getComponents())
				if (k instanceof JButton && ((JButton) k).getText().equals("Dodaj pomoću fajla")) ((JButton) k).doClick();
			assertEquals(1, Zadaci.broj_zadataka());
			assertEquals("c003.txt", Zadaci.dohvati_sve_o_zadataku(0, 1)[0].pz.izvoriste);
			assertEquals("r003.txt", Zadaci.dohvati_sve_o_zadataku(0, 1)[0].pz.odrediste);
		} finally {
			Staticki_podaci.f.dispose();
		}
	}

	@Test
	void tableRules() throws Exception {
		Zadaci.formiraj_prazan_fajl();
		fajl("a003.txt", "1 2\r\n3 4\r\n");
		// Refused in turn: an empty destination, a missing source file and a missing vector file.
		assertFalse(Zadaci.dodaj_zad(zad(6, "a003.txt", "", "")));
		assertFalse(Zadaci.dodaj_zad(zad(6, "nema003.txt", "", "r.txt")));
		assertFalse(Zadaci.dodaj_zad(zad(1, "a003.txt", "nema003.txt", "r.txt")));
		// Ten valid tasks fill the table, after which ima_mesta reports no room.
		for (int i = 0; i < 10; i++) assertTrue(Zadaci.dodaj_zad(zad(6, "a003.txt", "", "r" + i + ".txt")));
		assertFalse(Zadaci.ima_mesta());
		assertEquals("jos nije poslat serveru", Zadaci.dohvati_sve_o_zadataku(0, 1)[0].stanje);
		Zadaci.upisi_status_zadatka(1, (byte) 1);
		assertEquals("poslat serveru", Zadaci.dohvati_sve_o_zadataku(0, 1)[0].stanje);
		// Deleting row 0 moves the others up, so r1.txt becomes the first row.
		Zadaci.obrisi(0);
		assertEquals(9, Zadaci.broj_zadataka());
		assertEquals("r1.txt", Zadaci.dohvati_sve_o_zadataku(0, 1)[0].pz.odrediste);
		assertFalse(Zadaci.da_li_se_ceka_na_odgovor(1));
		assertTrue(Zadaci.ima_mesta());
		assertTrue(Zadaci.sve_ok());
		byte[] b = Files.readAllBytes(Path.of("sistemski_fajl_1.txt"));
		// Bumping byte 30 of the system file must make sve_ok return false.
		b[30]++;
		Files.write(Path.of("sistemski_fajl_1.txt"), b);
		assertFalse(Zadaci.sve_ok());
		new File("sistemski_fajl_1.txt").delete();
	}
}
