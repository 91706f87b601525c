/*
 * A pooled thread that waits until setSocket supplies a connection, runs one ServerProtocol
 * conversation over it and closes it. It then rejoins ServerT.threads, or exits if the pool
 * already holds ServerT.workers entries.
 */
package rs.ac.bg.etf.kdp.server;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import rs.ac.bg.etf.kdp.SocketCommunicator;

public class ServerWorker extends Thread {
    private Socket s = null;

    ServerWorker() {}

    synchronized void setSocket(Socket s) {this.s = s; notify(); }

    @Override
    public synchronized void run() {
        while(true) {
            if(this.s == null) {
                    // An interrupt while idle ends the thread, which is how shutdown stops pooled
                    // workers.
                    try {wait();}catch(InterruptedException e){return;}
                }
            if(this.s != null) {
            		SocketCommunicator c = new SocketCommunicator(s);
            		c.init();
            		ServerProtocol sp = new ServerProtocol(c);
            		try{sp.conversation();}catch(Exception e){}   
            		c.close();
            }
            this.s = null;
            Vector pool = ServerT.threads;
            synchronized(pool) {
        	// After shutdown sets workers to 0, every pool size passes this test, so each
        	// finishing worker exits.
        	if (pool.size() >= ServerT.workers) {break;
                    } else pool.addElement(this);
            }
        }
    }
    
    public void shutdown() throws IOException{
    	if (s != null){
    		s.close();
    	}
    	interrupt();
    }
}
