/*
 * Serves one connected client in a loop that runs while Staticki_podaci.stanje is 1. Each pass
 * first offers the client a finished result and otherwise lets it submit a new task. Every
 * exchange is a lock-step byte protocol: messages start with a status byte where 0 means the peer
 * stopped, and each step waits for or sends a one-byte acknowledgement. Task files, the operation
 * code and results go to disk under names built from the client id and task id, task state lives
 * in Zadaci, and each fully received task is queued in Buffer_zadataka. Any exception closes the
 * socket and removes the current task from Zadaci.
 */
package newpackage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Thread_za_klijenta implements Runnable {

    Socket s;
    /**
     * Client id given by the acceptor thread; it keys every Zadaci call and every file name used
     * here.
     */
    int id;
    /**
     * Task currently being handled, shared by run, primi_operaciju (which builds the op file name
     * from it) and the cleanup in the catch block.
     */
    int id_zad;

    public Thread_za_klijenta(Socket s, int id_klijenta) {
        this.s = s;
        this.id = id_klijenta;
    }

    @Override
    public void run() {
        try {
            // 1,000,000,000 ms is roughly 11.6 days, so reads block until the client sends
            // something or the connection fails.
            s.setSoTimeout(1000000000); //dugo cekamo na prijem podataka od klijenta

            while (Staticki_podaci.stanje == 1) {
                // A finished task id, or -1, picks the branch; the client is asked about
                // submitting only when nothing is finished.
                if ((id_zad = pitanje_da_li_je_neki_gotov()) != -1) {
                    // The entry is removed whether the client accepts the result or declines it,
                    // so a declined result is not offered again.
                    if (pitanje_da_li_odgovara()) {
                        posalji_datoteku("klijent_" + id + "_zad_" + id_zad + "_rezultat.txt");
                        potvrdi_prijem();
                        Zadaci.obrisi(id, id_zad);
                    } else {
                        Zadaci.obrisi(id, id_zad);
                    }
                } else if (pitanje_da_li_zeli_i_moze_da_posalje_zad()) {
                    // -1 means the client proposed an id Zadaci already holds, and the pass ends
                    // without receiving anything.
                    if ((id_zad = prijem_id_zadatka()) != -1) {
                        Zadaci.zapocni_prijem(id, id_zad);
                        // Operation codes up to 2 send an additional file after the source file,
                        // and larger codes send the source only; in both cases status 1 is written
                        // after the files are on disk and before the final handshake.
                        if (primi_operaciju() <= 2) { //ima 2 datoteke
                            primi_datoteku("klijent_" + id + "_zad_" + id_zad + "_izvoriste.txt");
                            primi_datoteku("klijent_" + id + "_zad_" + id_zad + "_dodatni.txt");
                            Zadaci.upisi_status(id, id_zad, 1);
                            potvrdi_prijem();
                            System.out.println("Stigao zadatak (" + id +","+ id_zad + ")");
                        } else {
                            primi_datoteku("klijent_" + id + "_zad_" + id_zad + "_izvoriste.txt");
                            Zadaci.upisi_status(id, id_zad, 1);
                            potvrdi_prijem();
                            System.out.println("Stigao zadatak (" + id +","+ id_zad + ")");
                        }
                        // Queuing comes last, so a workstation thread can only pick up a task
                        // whose files are complete.
                        Opis_zadatka opis = new Opis_zadatka();
                        opis.id_klijenta = id;
                        opis.id_zadatka = id_zad;
                        Buffer_zadataka.dodaj(opis);
                    }
                }
            }

        } catch (Exception e) {

            // Drops the Zadaci entry for the task id last stored in id_zad.
            try {
                s.close();
                Zadaci.obrisi(id, id_zad);
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Sends a single 1 byte, the protocol's bare acknowledgement.
     */
    private void posalji_prazno() throws Exception {
        byte[] buf = new byte[1];
        buf[0] = 1;
        s.getOutputStream().write(buf);
    }

    /**
     * Reads one byte and treats 0 as a stop signal from the client.
     */
    private void primi_prazno() throws Exception {
        byte[] buf_prijem = new byte[1];
        s.getInputStream().read(buf_prijem);
        if (buf_prijem[0] == 0) {
            throw new Exception();
        }
    }

    /**
     * The client must acknowledge first, and only then does the server answer with its own
     * acknowledgement.
     */
    private void potvrdi_prijem() throws Exception {
        primi_prazno(); //cekamo prijem potvrde
        posalji_prazno(); //saljemo klijentu
    }

    /**
     * Reads status plus operation code, saves the code as the only byte of the task's _op.txt file
     * so the workstation side can send it later, acknowledges, and returns the code; id_zad must
     * already be set because it names the file.
     */
    private byte primi_operaciju() throws Exception {

        byte[] buf = new byte[2];

        new DataInputStream(s.getInputStream()).readFully(buf);

        if (buf[0] == 0) {
            throw new Exception();
        }

        OutputStream os = new FileOutputStream("klijent_" + id + "_zad_" + id_zad + "_op.txt");
        os.write(buf, 1, 1);
        os.close();

        posalji_prazno();

        return buf[1];
    }

    /**
     * Expects a 5-byte header (status and a 4-byte size read by Buffer.procitaj_int), acknowledges
     * it, then reads chunks of at most 1000 data bytes, each with a leading status byte and
     * acknowledged after arrival. For a size of 2500 the chunks are 1000, 1000 and 500, the last
     * into a 501-byte buffer; a size of 0 leaves an empty file.
     */
    private void primi_datoteku(String naziv_datoteke) throws Exception {

        int br;
        byte[] buf;
        int vel;
        OutputStream os = new FileOutputStream(naziv_datoteke);

        buf = new byte[5];

        new DataInputStream(s.getInputStream()).readFully(buf);
        if (buf[0] == 0) {
            throw new Exception();
        }

        posalji_prazno(); //saljemo klijentu da smo primili

        vel = Buffer.procitaj_int(buf, 1);
        buf = new byte[1001];

        while (vel > 0) {

            br = 1000;
            if (vel < 1000) {
                br = vel;
                buf = new byte[br + 1];
            }

            buf[0] = 0;
            new DataInputStream(s.getInputStream()).readFully(buf);

            if (buf[0] == 0) {
                throw new Exception(); //stream se zatvorio prilja signala za zaustavljanje
            }

            posalji_prazno(); //potvrdno odgovaramo klijentu

            os.write(buf, 1, br);
            vel = vel - br;
        }

        os.close();
    }

    /**
     * Same framing in the other direction, but the client sets the pace: the server waits for a
     * ready byte before the header and before every chunk. The size is taken from available() on
     * the newly opened file, and each chunk buffer carries status 1 in its first byte.
     */
    private void posalji_datoteku(String naziv_datoteke) throws Exception {

        byte[] buf;
        int br;
        InputStream is = new FileInputStream(naziv_datoteke);
        int vel = is.available();

        buf = new byte[5];
        buf[0] = 1;
        Buffer.upisi_int(buf, 1, vel);

        primi_prazno(); //cekamo da klijent bude spreman za prijem

        s.getOutputStream().write(buf);

        buf = new byte[1001];
        buf[0] = 1;

        while (vel > 0) {
            br = 1000;
            if (vel < br) {
                br = vel;
                buf = new byte[br + 1];
                buf[0] = 1;
            }

            is.read(buf, 1, br);
            primi_prazno(); //primi najavu da je klijent spreman za dalje
            s.getOutputStream().write(buf);
            vel = vel - br;

        }
        is.close();
    }

    //vraca -1 ako nema zavrsenih, a id zad ako ima
    private int pitanje_da_li_je_neki_gotov() throws Exception {

        byte[] buf;
        primi_prazno(); //da li je korisnik slobodan za pitanje
        // Answers the client's ready byte with 5 bytes: status 1 when Zadaci has no finished task
        // for this client, or status 2 followed by the task id as a 4-byte int.
        int id_zad = Zadaci.dohvati_gotov(id);
        buf = new byte[5];

        if (id_zad == -1) {
            buf[0] = 1;
        } else { //ima zavrsenih
            buf[0] = 2;
            Buffer.upisi_int(buf, 1, id_zad);
        }
        s.getOutputStream().write(buf);
        return id_zad;
    }

    /**
     * Reads the client's reply to an offered result: 2 accepts, any other nonzero value declines,
     * 0 aborts; both outcomes are acknowledged before returning.
     */
    private boolean pitanje_da_li_odgovara() throws Exception {

        byte[] buf = new byte[1];
        s.getInputStream().read(buf);
        if (buf[0] == 0) {
            throw new Exception();
        }

        if (buf[0] == 2) {
            posalji_prazno();
            return true;
        } else {
            posalji_prazno();
            return false;
        }
    }

    //vraca false ako nece da posalje zadatak
    private boolean pitanje_da_li_zeli_i_moze_da_posalje_zad() throws Exception {

        byte[] buf = new byte[1];
        s.getInputStream().read(buf);
        if (buf[0] == 0) {
            throw new Exception();
        }

        // A request byte of 2 gets a reply of 2 when Zadaci has room for this client and 1 when it
        // does not; any other nonzero request is only acknowledged and counts as no submission.
        boolean da = false;
        if (buf[0] == 2) {
            if (Zadaci.da_li_ima_mesta(id)) {

                buf[0] = 2;
                da = true;
            } else {
                buf[0] = 1;
            }
            s.getOutputStream().write(buf);
        } else {
            posalji_prazno();
        }
        return da;
    }

    //vraca -1 ako se vec nalazi u listi
    private int prijem_id_zadatka() throws Exception {

        byte[] buf = new byte[5];

        // Expects status plus a 4-byte task id, then replies 1 for an id this client already has
        // in Zadaci or 2 to accept it.
        new DataInputStream(s.getInputStream()).readFully(buf);

        if (buf[0] == 0) {
            throw new Exception();
        }

        int br = Buffer.procitaj_int(buf, 1);

        byte[] buf1 = new byte[1];

        if (Zadaci.da_li_se_vec_nalazi_zad(id, br)) {
            buf1[0] = 1;
            s.getOutputStream().write(buf1);
            return -1;
        } else {
            buf1[0] = 2;
            s.getOutputStream().write(buf1);
            return br;
        }

    }

}
