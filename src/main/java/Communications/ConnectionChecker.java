package Communications;

import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import server.Server;
import server.Workstation;

/**
 * Provjerava svake 3 sekunde da li su sve radne stanice iz vektora
 *  jos zive. Kad neka radna stanica odapne, poslove koje je primila 
 *  vraca u READY stanje i obavjestava sve radne stanice 
 *  da je doslo do promjene u listi poslova.
 */
public class ConnectionChecker extends Thread {

    Vector<Workstation> wstations;
    Server owner;
    int connections;

    public ConnectionChecker(Vector<Workstation> wstations, Server server) {
        this.wstations = wstations;
        owner = server;
        connections = 0;
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {
            int j = 0;
            // After remove(i) the next workstation shifts into slot i and is skipped this pass. It
            // is checked on the next pass.
            for (int i = 0; i < wstations.size(); i++) {
                if (!wstations.elementAt(i).isAlive()) {
                    Workstation ws = wstations.remove(i);
                    LinkedList<JobMsg> rip_list = ws.myJobList;
                    for(int k = 0; k < rip_list.size(); k++){
                        // Jobs of a dead workstation return to READY so they can be scheduled
                        // again.
                        rip_list.get(k).setStatus(JobMsg.READY);
                        System.out.println("ODAPEO: " + rip_list.get(k));
                    }
                    ws.myJobList.clear();
                    j++;
                }
            }
            synchronized (this) {
                try {
                    // The count is printed only when it changed since the last pass.
                    if (connections != wstations.size()) {
                        System.out.println("Ukupno " + wstations.size() + " konekcija.");
                        connections = wstations.size();
                    }
                    // A pause of 3 s between passes. A notify on this object ends the pause early.
                    this.wait(3000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ConnectionChecker.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
