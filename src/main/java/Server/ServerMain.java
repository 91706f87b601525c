/*
 * Starts the server by installing an RMI security manager and then building a Server from
 * server.config. Any failure while building is printed, and main returns.
 */
package Server;

import java.rmi.RMISecurityManager;

public class ServerMain {
    
    public static void main(String[] args ) {
        IServer server = null;

        System.out.println("Start servera...");
        System.setSecurityManager(new RMISecurityManager());
        try {
            String config_file = "server.config";
            server = new Server(config_file);
            System.out.println("Server je spreman.");
        } catch (Exception ex) {
            System.out.println("Desila se greska " + ex);
            ex.printStackTrace();
        }
    }
}
