/*
 * Base thread for a socket connection that stores the peer's socket address when it is built.
 */
package server;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ConnInterface extends Thread{
    
    private Socket link;
    protected SocketAddress RemoteAddress;
    
    public ConnInterface(Socket link){
        this.link = link;
        
        RemoteAddress = link.getRemoteSocketAddress();
    }
    
    public String socketAddres(){
        InetAddress ia = link.getInetAddress();
        // Formats the peer as host:port from the socket's remote address and port.
        return ia.getHostAddress()+":"+link.getPort();
    }
}
