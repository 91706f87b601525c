package Misc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Adresa i ime ovog racunara. Adresa se moze zadati svojstvom
 * java.rmi.server.hostname (npr. 127.0.0.1), kao i za RMI.
 */
public class Network {

    public static String getHostIP() throws UnknownHostException {
        // The java.rmi.server.hostname property overrides the local address. The local host lookup
        // still runs first, so it can throw even when the property is set.
        return System.getProperty("java.rmi.server.hostname",
                InetAddress.getLocalHost().getHostAddress());
    }

    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}
