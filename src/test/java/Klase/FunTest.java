/*
 * Checks that the bytes DajFile2 returns for one document, written back by KreirajFile under a new
 * name, reproduce the original text. It also checks that KreirajFile returns false for three
 * arbitrary bytes instead of throwing.
 */
package Klase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class FunTest {

	@Test
	void packedOperandUnpacksWhole() throws Exception {
		Path dir = Files.createDirectories(Path.of("C:\\Temp\\DRSTanja\\Dokumenta"));
		String sadrzaj = "2 1 -1\n-3 -1 2\n-2 1 2\n";
		Files.writeString(Path.of("C:\\Temp\\DRSTanja\\Dokumenta\\p001.txt"), sadrzaj);
		assertTrue(Fun.KreirajFile(Fun.DajFile2("p001"), "q001"));
		assertEquals(sadrzaj, Files.readString(Path.of("C:\\Temp\\DRSTanja\\Dokumenta\\q001.txt")));
		assertTrue(Files.isDirectory(dir));
		assertFalse(Fun.KreirajFile(new byte[] { 1, 2, 3 }, "q001"));
	}
}
