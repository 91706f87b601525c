/*
 * Runs a background loop that, after each fixed sleep, holds a conversation with the master using
 * request code 10, then walks the shared jobs map and acts on each job's status. SCHEDULED jobs
 * are started on a WorkStationExec thread and reported with code 4; DONE and FAILED jobs are
 * reported with codes 2 and 3; RUNNING jobs past maxJobTime are marked FAILED. Every access to the
 * map goes through a lock on WorkStation.jobs. shutdown sets a flag and interrupts the thread, so
 * the loop returns at the flag check after its sleep.
 */
package rs.ac.bg.etf.kdp.workstation;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Set;

import rs.ac.bg.etf.kdp.Communicator;
import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.SocketCommunicator;

public class WorkStationT extends Thread implements Consts
{
	/**
	 * Request buffer reused for each conversation: slot 0 holds the request code, slot 1 the job
	 * ID or 0.
	 */
	long par[]=new long[2];
	
	/**
	 * Keeps the socket of the conversation in progress so that shutdown can close it.
	 */
	Socket s=null;
	
	boolean shutdownFlag=false;
	
	@Override
	public void run() 
	{
		//heartbeat master-u na svakih 5 sekundi, pa obrada job-ova
		for(;;)
		{
			// An interrupt from shutdown ends the sleep early and is ignored here.
			try{ sleep(WS_JOB_QUEUE_PROC_INTERVAL * 1000L);}catch(Exception e){}
			if(shutdownFlag)
				return;
				
			try 
			{
				s=new Socket(WorkStation.serverAddr,WorkStation.serverPort);
				Communicator c=new SocketCommunicator(s);
				c.init();
				WorkStationProtocol wp=new WorkStationProtocol(c);
				par[0]=10;
				par[1]=0;
				wp.startConversation(par);
				wp.conversation();
				c.close();
				
				//pogledam u JOBS za svaki job		
				Set<Long> st=null;
				synchronized (WorkStation.jobs)
				{
					st=WorkStation.jobs.keySet();
				}
				Iterator<Long> it=st.iterator();
				while(it.hasNext())
				{
					Object key=it.next();
					JobDescriptor jb=null; 
					
					synchronized (WorkStation.jobs)
					{
						jb=(JobDescriptor)WorkStation.jobs.get(key); //uzeo sam iz istorije
					}
						
					// A key maps to null if its entry is gone by the time of lookup.
					if(jb==null)
						continue;
					//---------------------->RUN<----------------
					if(jb.status==Status.SCHEDULED)
					{
						// save job status--change 
						synchronized (WorkStation.jobs)	
						{
							// Set under the lock before the executor starts, so later cycles see
							// RUNNING and do not start the job again.
							jb.status=Status.RUNNING;	
							jb.timeOfStart=System.currentTimeMillis(); //kad je pocela izvrsavati
							WorkStation.jobs.put(jb.ID, jb);
						}
						
						//executor run
						WorkStationExec wse=new WorkStationExec(jb);
						wse.start();
						jb.exec=wse;
						//notify master that this job status changed 
						s=new Socket(WorkStation.serverAddr,WorkStation.serverPort);
						c=new SocketCommunicator(s);
						c.init();
						wp=new WorkStationProtocol(c);
						par[0]=4;
						par[1]=jb.ID;
						wp.startConversation(par);
						wp.conversation();
						c.close();
					}
					//--------------------->DONE<--------------------
					else if(jb.status==Status.DONE)
					{
					// Errors are swallowed per job, so a failed report does not stop the loop over
					// the other jobs.
					try 
					{
						s=new Socket(WorkStation.serverAddr,WorkStation.serverPort);
						c=new SocketCommunicator(s);
						c.init();
						wp=new WorkStationProtocol(c);
						par[0]=2;
						par[1]=jb.ID;
						wp.startConversation(par);
						wp.conversation();
						c.close();	
					}
					catch(Exception e) {}
					}
					else if(jb.status==Status.FAILED)
					{
						//---------------------------->FAILED<----------------
						try 
						{
							
							s=new Socket(WorkStation.serverAddr,WorkStation.serverPort);
							c=new SocketCommunicator(s);
							c.init();
							wp=new WorkStationProtocol(c);
							par[0]=3;
							par[1]=jb.ID;
							wp.startConversation(par);
							wp.conversation();
							c.close();	
						}
						catch(Exception e) {}
					}
					else
					{
						//---------------->checkTimeOut()
						//proverava timeout RUNNING job-a u odnosu na vreme prijema job-a
						if(jb.status==Status.RUNNING && System.currentTimeMillis()-jb.timeOfArrival>WorkStation.maxJobTime*1000)
						{
							synchronized (WorkStation.jobs)
							{
								// Checked again because the status may have changed between the
								// unlocked test and taking the lock.
								if(jb.status==Status.RUNNING)
								{	jb.status=Status.FAILED;
									WorkStation.jobs.put(jb.ID, jb);
								}
							}
						}
						
					}			
				}				
			}
			catch(Exception e){}
		}	
	}
	
	public void shutdown() throws IOException
	{	
		shutdownFlag=true;
		WorkStation.con.disconnect();
		if(s!=null)
			s.close();
		interrupt();
	}
}
