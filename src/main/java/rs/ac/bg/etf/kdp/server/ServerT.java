/*
 * Accepts TCP connections on the given port and hands each socket to an idle ServerWorker from the
 * shared static pool threads, or to a new worker when the pool is empty. Each worker puts itself
 * back into that pool after its conversation.
 */
package rs.ac.bg.etf.kdp.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import rs.ac.bg.etf.kdp.Consts;

public class ServerT extends Thread implements Consts {
    static Vector threads = new Vector();
    static int workers = MAX_SERVER_WORKERS;
    int port;
    int status;
    ServerSocket ss;
    Socket s;
    
    boolean shutdownFlag = false;

   ServerT(int port){this.port=port;}
    
    @Override
    public void run() {
	for(int i=0;i<workers;i++) {
		ServerWorker w = new ServerWorker();
		w.start();
		threads.addElement(w);
	}
	try {
		// Workers are started before the bind, so if the port cannot be bound, status becomes 1
		// and run ends with those workers still waiting in the pool.
		ss=new ServerSocket(port);
	}catch(Exception e) 
		{status = 1; return;} 
	while(!shutdownFlag){
		try {
			s=ss.accept();
		}catch(Exception e) 
			{status = 2; continue;}
		ServerWorker w = null;
		synchronized(threads) {
			if(threads.isEmpty()) {
				ServerWorker ws = new ServerWorker();
				ws.setSocket(s);
				ws.start();
			}else {
				// Removing the first worker while holding the pool lock means no two sockets go to
				// one worker; setSocket then wakes it.
				w=(ServerWorker)threads.elementAt(0);
				threads.removeElementAt(0);
				w.setSocket(s);
	    		        }
				}
	    }
	} 
    
    public void shutdown() throws IOException {
      shutdownFlag = true; // shuts down the background thread
      workers = 0;       // prevents workers from going to pool
      if (ss != null) {
      	ss.close();
      }
      for (int i = 0; i < threads.size(); i++) {
      	ServerWorker sw = (ServerWorker)threads.get(i);
      	if (sw != null) {
      		sw.shutdown();
      	}
      }	
      threads.clear();
      interrupt();
    }   
}
