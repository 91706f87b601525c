package yu.ac.bg.etf.kdp.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import yu.ac.bg.etf.kdp.klase.Msg;
import yu.ac.bg.etf.kdp.klase.MsgTxt;
import yu.ac.bg.etf.kdp.klase.Node;

/**
 * This is thread that checks up status of a workstation.
 * The checker thread keeps running until checking is stopped
 * or the workstation is broken.
 *
 */
public class CheckerThreadServer extends Thread {
	
	/**
	 * Volatile so stopChecking from another thread is seen here. The flag is read only once per
	 * round, so a stop takes effect after the current sleep and exchange.
	 */
	private volatile boolean working = true;
	private Server server;
	private Node workstation;
	private int waitTime;
	
	/**
	 * Initializes checker thread.
	 * Sets wait time for check.
	 * Sets checked workstation.
	 * @param server
	 * @param workstation
	 */
	public CheckerThreadServer(Server server, Node workstation) {
		waitTime = Server.getCheckTime();
		this.server = server;
		this.workstation = workstation;
	}
	
	/* (non-Javadoc)
	 * Main function of workstation checker.
	 * Checks workstation status on every check interval.
	 * If workstation is broken, notifies server and stops
	 * checking the workstation.
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		System.out.println("CheckerThreadServer running..");
		try {
			
			while (working) {
				Socket clientSocket = new Socket(workstation.getHostForServer(), 
							workstation.getPortForServer());
				ObjectOutputStream outo = new ObjectOutputStream(
							  clientSocket.getOutputStream());
				// The header is flushed before the input stream is built, because the
				// ObjectInputStream constructor blocks until the other side's header arrives.
				outo.flush();
				ObjectInputStream ino = new ObjectInputStream(
							 clientSocket.getInputStream());				

				// send message to workstation that checks availability
							
				System.out.println("Checking workstation status..");
				// The connection stays open during the pause. waitTime is in seconds, so the
				// default of 5 gives 5000 ms.
				try{ sleep(waitTime * 1000); } catch (Exception  e) {	}					
		
				outo.writeObject(new MsgTxt("serverRequest"));
				outo.flush();
	
				outo.writeObject(new MsgTxt("stationAvailable"));
				outo.flush();
				
				Msg msg = (Msg) ino.readObject();
				String reply = (String) msg.getBody();	
				// Any other reply, like any exception in the round, ends the loop and reports the
				// workstation broken exactly once.
				if (!reply.equals("stationAvailable")) {
					throw new IOException();
				} else {
					System.out.println("Workstation status running..");					
				}
				outo.close();
				ino.close();
				clientSocket.close();
			} 
			
		} catch (Exception e) {
			System.out.println("Check broken..");
			
			// send workstation broken to server
			synchronized (server) {
				server.workstationBroken(workstation);
			}
			
		}
		System.out.println("Checker thread finished running..");
	}
	
	/**
	 * Method that is called from server for stopping
	 * checking of the adequate workstation.
	 */
	public void stopChecking() {
		working = false;
	}

}
