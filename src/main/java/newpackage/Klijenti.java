/*
 * Tracks the number of clients as a 4-byte big-endian int in a counter file. formiraj_pocetno
 * writes 0; stvori_novog_klijenta reads the count, adds one, creates that client's task file
 * holding a zero int, then saves the new count and returns it as the id, so ids start at 1. Both
 * reading methods throw if the counter file is missing, and class-level locking keeps two clients
 * from getting the same id.
 */
package newpackage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Klijenti {
    public static void formiraj_pocetno() throws Exception {
        byte[] buf=new byte[4];
        Buffer.upisi_int(buf, 0, 0);
        OutputStream os=new FileOutputStream("sistemski_fajl_broj_klijenata.txt");
        os.write(buf);
        os.close();
    }
    
    public static synchronized int stvori_novog_klijenta() throws Exception { // vraca id novog klijenta
        InputStream is=new FileInputStream("sistemski_fajl_broj_klijenata.txt");
        byte[] buf=new byte[4];
        is.read(buf);
        is.close();
        int br=Buffer.procitaj_int(buf, 0);
        br++;
        Buffer.upisi_int(buf, 0, br);
        
        byte[] buf1=new byte[4];
        Buffer.upisi_int(buf1, 0, 0);
        OutputStream os=new FileOutputStream("klijent_"+br+"_zadaci.txt");
        os.write(buf1);
        os.close();
                        
        os=new FileOutputStream("sistemski_fajl_broj_klijenata.txt");
        os.write(buf);
        os.close();
        return br;
    }
    
    public static synchronized int dohvati_broj_klijenata() throws Exception {
        InputStream is=new FileInputStream("sistemski_fajl_broj_klijenata.txt");
        byte[] buf=new byte[4];
        is.read(buf);
        is.close();
        int br=Buffer.procitaj_int(buf, 0);
        return br;
    }
}
