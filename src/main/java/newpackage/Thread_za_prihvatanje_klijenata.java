/*
 * Accepts client connections while Staticki_podaci.stanje is 1 and checks each greeting against
 * Staticki_podaci.str_k. When the greeting carries 0 it assigns a new client id, then it replies
 * and hands the socket to its own Thread_za_klijenta.
 */
package newpackage;

import java.net.ServerSocket;
import java.net.Socket;

public class Thread_za_prihvatanje_klijenata implements Runnable {

    ServerSocket ss;
    /**
     * Holds a socket only between accept and hand-off; the catch block closes it only when it is
     * non-null.
     */
    Socket s = null;

    public Thread_za_prihvatanje_klijenata(ServerSocket ss) {
        this.ss = ss;
    }

    public void run() {

        try {
            // With a 10-second accept timeout, accept throws periodically and the loop re-checks
            // stanje; s is still null then, so the exception is ignored.
            ss.setSoTimeout(10000);
        } catch (Exception e) {
        }

        while (Staticki_podaci.stanje == 1) {

            try {

                s = ss.accept();

                s.setSoTimeout(5000);

                byte[] buf_za_prijem = new byte[1000];

                s.getInputStream().read(buf_za_prijem);

                String poruka = new String(buf_za_prijem);

                // The greeting must begin with str_k; the id is then parsed from index 10 up to
                // the first '#', and 0 requests a new id.
                if (!(poruka.substring(0, Staticki_podaci.str_k.length()).equals(Staticki_podaci.str_k))) {
                    throw new Exception(); //ako se ne podudara
                }

                int br = poruka.indexOf("#");

                br = Integer.parseInt(poruka.substring(10, br));

                if (br == 0) {
                    br = Klijenti.stvori_novog_klijenta();
                    // A new client gets str_k, its number and '#' back, while a known client gets
                    // only str_k; each char is cast to a single byte.
                    poruka = Staticki_podaci.str_k + br + "#";

                    byte[] buf = new byte[poruka.length()];

                    for (int i = 0; i < poruka.length(); i++) {
                        buf[i] = (byte) poruka.charAt(i);
                    }

                    s.getOutputStream().write(buf);

                } else { //ako je klijent vec postojao
                    poruka = Staticki_podaci.str_k;
                    byte[] buf = new byte[poruka.length()];

                    for (int i = 0; i < poruka.length(); i++) {
                        buf[i] = (byte) poruka.charAt(i);
                    }

                    s.getOutputStream().write(buf);
                }

                new Thread(new Thread_za_klijenta(s, br)).start();
                // Cleared after hand-off so a later exception does not close a socket now owned by
                // the client thread.
                s = null;
            } catch (Exception e) {
                if (s != null) { //ako je uhvacna ex. posle accept
                    System.out.println("Nije klijent");
                    try {
                        s.close();
                    } catch (Exception ee) {
                    }
                    s = null;
                }
            }
        }
    }
}
