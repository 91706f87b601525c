package yu.ac.bg.etf.kdp.klijent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class FileParser {

    /**
     * Parsira fajl u listu nizova stringova ( u redu u listi je niz u kojem je
     * element reci iz reda).
     * 
     * @param filePath
     *            putanja da fajla
     * @param delimiter
     *            separator reci u redu
     * @return lista nizova
     */
    public static ArrayList parseDelimitedFile(String filePath,
	    String delimiter) throws Exception {

	ArrayList rows = new ArrayList();
	FileReader fr = new FileReader(filePath);
	BufferedReader br = new BufferedReader(fr);

	String currentRecord;

	while ((currentRecord = br.readLine()) != null) {
	    // split treats the delimiter as a regular expression and drops trailing empty fields, e.g.
	    // "a=b=" gives ["a", "b"].
	    rows.add(currentRecord.split(delimiter));
	}

	br.close();
	return rows;
    }
    /**
     * Main.
     * @param args
     */
    public static void main(String[] args) {
	ArrayList lista;
	try {
	    lista = parseDelimitedFile("mile.txt", "=");
	    String niz[] = (String[]) lista.remove(0);
	    // The first row needs at least three fields; "x=y=z" prints "xyz".
	    System.out.println(niz[0] + niz[1] + niz[2]);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("Izuzetak");
	}
    }
}
