package rs.ac.bg.etf.kdp.workstation;

import java.io.IOException;
import java.net.Socket;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.SocketCommunicator;

/**
 Ovo je nit koja vrši održavanje radne stanice na serveru. To konkretno znači:
 <br>- slanje poruke o postojanju radne stanice
 <br>- prijem poruke o broju računara u klasteru
 */
public class WorkStationHello extends Thread implements Consts {
	private long[] par= new long[2];
	private Socket s;
	private SocketCommunicator c;
	private WorkStationProtocol wp;
	private boolean shutdownFlag= false;
	/**
	 * Only the first attempt sends par[1]=1, which also makes the protocol connect the Connector;
	 * every later hello sends 0.
	 */
	private boolean firstHello= true;
	@Override
	public void run(){
		while(!shutdownFlag){
			try{				
				s= new Socket(WorkStation.serverAddr, WorkStation.serverPort);
				c= new SocketCommunicator(s);
				c.init();
				wp= new WorkStationProtocol(c);
				par[0]= 1;
				if(firstHello){
					par[1]= 1;
					firstHello= false;
				}else
					par[1]= 0;
				wp.startConversation(par);
				wp.conversation();
				c.close();
			}catch(Exception e){}
			// A failed connection or conversation is ignored and retried after the next sleep.
			try {sleep(HELLO_INTERVAL * 1000L);} catch (Exception e) {}
		}
	}
	/**
	 * Closing the socket breaks off a conversation in progress, and interrupt cuts the sleep
	 * short.
	 */
	public void shutdown() throws IOException{
		shutdownFlag= true;
		firstHello= true;
		s.close();
		interrupt();
	}
}
