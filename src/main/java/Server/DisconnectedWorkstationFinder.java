/*
 * Background thread that asks the server to check its workstations about once a second, with no
 * end.
 */
package Server;

import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DisconnectedWorkstationFinder extends Thread {
    
    private Server server = null;
    
    public DisconnectedWorkstationFinder(Server server) {
        this.server = server;
    }
    
    public void run() {
        while(true) {
            try {
                server.checkWorkstations();
                // The sleep follows the check, so an UnknownHostException skips it and the next
                // check runs at once. An interrupt is logged and the loop goes on.
                sleep(1000);
            }
            catch (UnknownHostException ex) {
                ex.printStackTrace();
            }
            catch (InterruptedException ex) {
                Logger.getLogger(DisconnectedWorkstationFinder.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
        }
    }
}
