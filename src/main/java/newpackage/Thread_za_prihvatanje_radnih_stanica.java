/*
 * Accepts workstation connections while Staticki_podaci.stanje is 1, requires the login bytes to
 * start with Staticki_podaci.str_rs, and passes each accepted socket to its own
 * Thread_za_radnu_stanicu without sending a reply.
 */
package newpackage;

import java.net.ServerSocket;
import java.net.Socket;

public class Thread_za_prihvatanje_radnih_stanica implements Runnable {

    private ServerSocket ss;
    private Socket s = null;

    public Thread_za_prihvatanje_radnih_stanica(ServerSocket ss) {
        this.ss = ss;
    }

    public void run() {
 
        try {
            // A one-second accept timeout lets the loop notice a change in stanje.
            ss.setSoTimeout(1000);
        } catch (Exception e) {
        }

        while (Staticki_podaci.stanje == 1) {

            try {
                s = ss.accept();

                // The login must arrive within two seconds; after it is accepted the timeout is
                // raised to about 11.6 days for the long-lived session.
                s.setSoTimeout(2000);

                byte[] buf_za_prijem = new byte[50];

                s.getInputStream().read(buf_za_prijem);

                String poruka = new String(buf_za_prijem);
                
                if (!(poruka.substring(0, Staticki_podaci.str_rs.length()).equals(Staticki_podaci.str_rs))) {
                    throw new Exception(); //nije dobro prijavljivanje
                }
                
                s.setSoTimeout(1000000000);
                new Thread(new Thread_za_radnu_stanicu(s)).start();
                // Cleared so the catch block only closes sockets not yet handed off.
                s=null;

            } catch (Exception e) {
                
                if (s != null) {
                    try{
                        s.close();
                    }catch(Exception ee){}
                    s = null;
                }

            }
        }
    }

}
