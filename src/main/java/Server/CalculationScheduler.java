package Server;

import java.rmi.RemoteException;

/**
 * Dretva koja je zadužena za obavljanje poslova vezanih za izvođenje operacija.
 * TODO Klasu za raspoređivanje poslova treba nekako bolje riješiti... 
 * Kada se da izbaciti nije riješeno...
 *
 */
public class CalculationScheduler extends Thread {

    private Server myServer = null;

    /**
     * Konstruktor
     * @param server 
     */
    public CalculationScheduler(Server server) {
        this.myServer = server;
    }

    /**
     * Osnovna petlja, OBRATITI PAŽNJU NA MOGUĆNOST DA SE OVDJE DESI 
     * DA SE KLIJENTI ČEKAJU!!!
     */
    @Override
    public void run() {
        // The server monitor is held for the whole loop. wait() releases it so that synchronized
        // Server methods can run. notifyAll in setCalculationAccepted, acceptWorkstation,
        // checkWorkstations and the other notifying methods wakes the loop.
        synchronized (myServer) {
            while (true) {
                //nema poslova
                if (noJobWaiting() || noWorkstations()) {
                    //ovdje direktno slijedi wait(), pa samim time nije
                    //ni potrebno sleepati
                    try {
                        // An interrupt is swallowed and the loop simply checks again.
                        myServer.wait();
                        System.out.println("notified");
                    } catch (InterruptedException ex) {
                    }
                } else {//ima poslova za rasporediti

                    // Reentrant: requestCalculations synchronizes on the same monitor already held
                    // here.
                    myServer.requestCalculations();
                }
            }
        }
    }

    /**
     * Provjera nemaju li svi poslovi koji su pripravljeni status raspoređen
     * @return 
     */
    private boolean noJobWaiting() {
        //TODO doduse mozda bi trebala biti i provjera postoji li pravo sredstvo
        return myServer.ready.isEmpty();
    }

    /**
     * Provjera nemaju li sve radne stanice oznake ready.
     * @return 
     */
    private boolean noWorkstations() {
        synchronized (myServer) {
            for (int i = 0; i < myServer.workstations.size(); i++) {
                try {
                    // A workstation whose available() throws counts as unavailable, and the search
                    // moves on to the next one.
                    if (!myServer.workstations.get(i).available()) {
                        continue;
                    } else {
                        return false;
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    System.out.println("Postoje radne stanice koje su pale");
                    ex.printStackTrace();
                }
            }

            return true;
        }
    }
}
