/*
 * Drives one workstation connection while Staticki_podaci.stanje is 1. Each pass first asks
 * whether the station has finished a task; if so, it receives the result file and marks the task
 * with status 2, and otherwise it asks for free room and sends the next task from Buffer_zadataka.
 * Here the server opens every exchange with a one-byte prompt and the station answers, with status
 * 0 again meaning stop. Tasks sent but not yet returned are kept in lista_zad, and on any
 * exception all of them go back to Buffer_zadataka.
 */
package newpackage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Thread_za_radnu_stanicu implements Runnable {

    private Socket s;
    /**
     * Task handled in the current pass; posalji_id_kor_i_zad and posalji_operaciju read it, so it
     * must be set before they run.
     */
    private Opis_zadatka opis;
    /**
     * Tasks handed to this station whose results have not arrived yet.
     */
    private List lista_zad;

    public Thread_za_radnu_stanicu(Socket s) {
        this.s = s;
        this.lista_zad = new ArrayList();
    }

    public void run() {

        try {

            while (Staticki_podaci.stanje == 1) {
                if (da_li_je_neki_zadatak_gotov()) {
                    opis = koji_zadatak_je_gotov();
                    primi_datoteku("klijent_" + opis.id_klijenta + "_zad_" + opis.id_zadatka + "_rezultat.txt");
                    Zadaci.upisi_status(opis.id_klijenta, opis.id_zadatka, 2);
                    // Matched by client and task id, because the descriptor read from the station
                    // is a new object.
                    izbaci_iz_liste(opis);
                } else if (pitanje_da_li_ima_mesta()) //ima mesta
                {
                    opis = Buffer_zadataka.uzmi();
                    // uzmi gives null when nothing is queued; the station is then told 1 and the
                    // pass ends.
                    if (opis == null) {
                        da_li_zeli_da_posalje_zad(false);
                    } else {
                        // Added before anything is sent, so a failure in the middle of the
                        // transfer still requeues the task.
                        lista_zad.add(opis);
                        da_li_zeli_da_posalje_zad(true);
                        posalji_id_kor_i_zad();
                        byte op = posalji_operaciju();
                        posalji_datoteku("klijent_" + opis.id_klijenta + "_zad_" + opis.id_zadatka + "_izvoriste.txt");
                        // Same rule as on receipt: codes up to 2 carry an additional file.
                        if (op <= 2) {
                            posalji_datoteku("klijent_" + opis.id_klijenta + "_zad_" + opis.id_zadatka + "_dodatni.txt");
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);

            //Zbog prekida u komunikaciji vracam u zadatke sve koji se nadju
            Iterator iter = lista_zad.iterator();

            while (iter.hasNext()) {
                // This local opis shadows the field; every unfinished task returns to the shared
                // queue so another station can take it.
                Opis_zadatka opis = (Opis_zadatka) iter.next();
                Buffer_zadataka.dodaj(opis);
            }

            lista_zad.clear();

        }
    }

    /**
     * Closing the socket from another thread makes a blocked read fail, which sends run into its
     * catch block and requeues this station's tasks.
     */
    public void zaustavi() {
        //kako bismo izbacili iz cekanja thread govorimo mu da se prekida rad

        try {
            s.close();
        } catch (Exception e) {
        }

    }

    /**
     * Removes the first entry with the same ids by index and returns at once, so the iterator is
     * never advanced after the list has changed.
     */
    private void izbaci_iz_liste(Opis_zadatka opis) {
        Iterator iter = lista_zad.iterator();
        int br = 0;

        while (iter.hasNext()) {

            Opis_zadatka opis1 = (Opis_zadatka) iter.next();

            if (opis1.id_klijenta == opis.id_klijenta && opis1.id_zadatka == opis.id_zadatka) {
                lista_zad.remove(br);
                return;
            }
            br++;
        }

    }

    private void posalji_prazno() throws Exception {
        byte[] buf = new byte[1];
        buf[0] = 1;
        s.getOutputStream().write(buf);
    }

    private void primi_prazno() throws Exception {
        byte[] buf_prijem = new byte[1];
        s.getInputStream().read(buf_prijem);
        if (buf_prijem[0] == 0) {
            throw new Exception();
        }
    }

    /**
     * Sends the prompt and returns true only when the station answers 2.
     */
    private boolean da_li_je_neki_zadatak_gotov() throws Exception {

        posalji_prazno();//da li je radnih stanica slobodna

        byte[] buf = new byte[1];
        s.getInputStream().read(buf);

        if (buf[0] == 0) {
            throw new Exception();
        }
        
        return (buf[0] == 2);

    }

    /**
     * After another prompt, reads status plus client id and task id as two 4-byte ints at offsets
     * 1 and 5.
     */
    private Opis_zadatka koji_zadatak_je_gotov() throws Exception {

        posalji_prazno();

        byte[] buf = new byte[9];
        new DataInputStream(s.getInputStream()).readFully(buf);

        if (buf[0] == 0) {
            throw new Exception();
        }

        Opis_zadatka opis = new Opis_zadatka();
        opis.id_klijenta = Buffer.procitaj_int(buf, 1);
        opis.id_zadatka = Buffer.procitaj_int(buf, 5);

        return opis;
    }

    /**
     * Prompts the station about free room; an answer of 2 means it can take a task.
     */
    private boolean pitanje_da_li_ima_mesta() throws Exception {

        posalji_prazno();

        byte[] buf = new byte[1];
        s.getInputStream().read(buf);

        if (buf[0] == 0) {
            throw new Exception();
        }

        return (buf[0] == 2);

    }

    /**
     * Tells the station 2 when a task follows or 1 when none does, then waits for its
     * acknowledgement.
     */
    private void da_li_zeli_da_posalje_zad(boolean da) throws Exception {

        byte[] buf = new byte[1];
        if (da) {
            buf[0] = 2;
        } else {
            buf[0] = 1;
        }
        s.getOutputStream().write(buf);
        primi_prazno();
    }

    /**
     * Sends the header and then waits for the station to be ready; each chunk of at most 1000
     * bytes is sent first and acknowledged afterwards, the reverse of the client-facing sender.
     */
    private void posalji_datoteku(String naziv_datoteke) throws Exception {

        byte[] buf;
        int br;
        InputStream is = new FileInputStream(naziv_datoteke);
        int vel = is.available();

        buf = new byte[5];
        buf[0] = 1;
        Buffer.upisi_int(buf, 1, vel);

        s.getOutputStream().write(buf);

        primi_prazno(); //radna stanica je spremna za primanje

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
            s.getOutputStream().write(buf);
            primi_prazno(); //primio i sprema za primanje
            vel = vel - br;

        }
        is.close();

    }

    /**
     * The station is prompted before the header and before every chunk; a 1200-byte file takes
     * three prompts and arrives as chunks of 1000 and 200 bytes.
     */
    private void primi_datoteku(String naziv_datoteke) throws Exception {
        int br;
        byte[] buf;
        int vel;
        OutputStream os = new FileOutputStream(naziv_datoteke);

        buf = new byte[5];

        posalji_prazno();

        new DataInputStream(s.getInputStream()).readFully(buf); //prvi bajt je potvrda, zatim velicina datoteke

        if (buf[0] == 0) {
            throw new Exception(); //stream se zatvorio prilja signala za zaustavljanje
        }

        vel = Buffer.procitaj_int(buf, 1);
        buf = new byte[1001];

        while (vel > 0) {

            br = 1000;

            if (vel < 1000) {
                br = vel;
                buf = new byte[br + 1];
            }

            buf[0] = 0; //da li je uspesno primio 	
            posalji_prazno();
            new DataInputStream(s.getInputStream()).readFully(buf);

            if (buf[0] == 0) {
                throw new Exception(); //stream se zatvorio prilja signala za zaustavljanje
            }
            os.write(buf, 1, br);

            vel = vel - br;
        }

        os.close();

    }

    /**
     * Reads back the single operation byte stored when the task was received and sends it with
     * status 1; the returned code decides whether an additional file follows.
     */
    private byte posalji_operaciju() throws Exception {

        InputStream is = new FileInputStream("klijent_" + opis.id_klijenta + "_zad_" + opis.id_zadatka + "_op.txt");

        byte[] buf = new byte[2];
        buf[0] = 1;
        is.read(buf, 1, 1);
        is.close();

        s.getOutputStream().write(buf);

        primi_prazno();

        return buf[1];
    }

    /**
     * Sends status 1, then client id and task id at offsets 1 and 5, and waits for the
     * acknowledgement.
     */
    private void posalji_id_kor_i_zad() throws Exception {

        byte[] buf = new byte[9];
        buf[0] = 1;
        Buffer.upisi_int(buf, 1, opis.id_klijenta);
        Buffer.upisi_int(buf, 5, opis.id_zadatka);
        s.getOutputStream().write(buf);

        primi_prazno();
    }

}
