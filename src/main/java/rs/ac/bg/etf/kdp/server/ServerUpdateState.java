package rs.ac.bg.etf.kdp.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.WorkStationDescriptor;

/**
 * Once a second this drops workstations that have been silent for more than 11 seconds, then
 * returns stale jobs to READY.
 */
public class ServerUpdateState extends Thread implements Consts {
   boolean shutdownFlag = false;

   ServerUpdateState(){}

   //periodicno izbacuje neaktivne radne stanice i vraca poslove u stanje READY
   @Override
   public void run() {
	   boolean fl = false;
	   while(!shutdownFlag){
		   try{
			   sleep(1000);
		   }
		   catch(Exception e){
			   
		   }
		   synchronized(Server.workstations){ 
			   Set <Object> st = Server.workstations.keySet();			
			   Iterator<Object> it =st.iterator();

			    while (it.hasNext()) {
			    	//iteriraj kroz radne stanice
		            Object key = it.next();
		            if(key == null)
		        		continue;
		            WorkStationDescriptor ws = (WorkStationDescriptor) Server.workstations.get(key);
		            //ukoliko je od zadnjeg javljanja stanice proslo vise od 11 sekundi
		            if(System.currentTimeMillis() - ws.lastResponseTime > 11000){
		            	//smatramo da je stanica nestala i brisemo je iz strukture
		            	it.remove();
			    	}				
			}
		   }
		   Set <Object> st;
		   synchronized(Server.jobs){
			   // The job keys are copied so the jobs lock is taken again for each job rather than
			   // held for the whole pass.
			   st = new HashSet<Object>(Server.jobs.keySet());	
		   }
			    // za svaki posao
			    Iterator<Object> it =st.iterator();
		    while (it.hasNext()) {
		            Object key = it.next();
				    synchronized(Server.jobs){
		            //uzmemo posao iz strukture 
		            JobDescriptor jb = (JobDescriptor) Server.jobs.get(key); 
		            //ukoliko je posao u izvrsavanju
		            if(jb.status == Consts.Status.RUNNING){
		            	//vreme poslednjeg javljanja uzimamo od stanice na kojoj se posao izvrsava
		            	WorkStationDescriptor ws;
		            	// Here the lock order is jobs, then workstations. The earlier block takes
		            	// workstations alone, so this class never nests them the other way.
		            	synchronized(Server.workstations){
		            		ws = (WorkStationDescriptor) Server.workstations.get(jb.runningOn);
		            	}
		            	// If the workstation has already been dropped, the job keeps its last
		            	// stored time and times out from that.
		            	if(ws != null){
		            		jb.lastResponseTime = ws.lastResponseTime;
		            	}
		            	// A RUNNING job times out 11 seconds after its workstation last reported.
		            	// A SCHEDULED job gets 45 seconds from its own stored time.
		            	if(System.currentTimeMillis()-jb.lastResponseTime > 11000){
		            		jb.status = Consts.Status.READY;
		            		//azuriramo strukturu posla novim statusom
		            		try{
				               	   // runningOn is reset together with the status. If building the
				               	   // address fails, the old address stays.
				               	   jb.runningOn = InetAddress.getByAddress(new byte [4]);
			    		        }
				            	catch (Exception e){
		                
		    		        }
		                	Server.jobs.put(key, jb);
		                   	fl=true; 
		            	}
		            }
		            else if(jb.status == Consts.Status.SCHEDULED){
		            	if(System.currentTimeMillis()-jb.lastResponseTime > 45000){
		            		jb.status = Consts.Status.READY;
	                	   //azuriramo strukturu posla novim statusom
	            			try{
			                	   jb.runningOn = InetAddress.getByAddress(new byte [4]);
		    		            }
			            	   catch (Exception e){
	                
	    		            }
	                	   Server.jobs.put(key, jb);
	                   	   fl=true; 
		            	}
		            }
				}
		   }
				            // The job log is written at most once per pass, and only if some job
				            // changed state.
				            if(fl)
				           {
				        	   Server.logJob(null);
				        	   fl = false;
				           }
		   
	   }
   }

   public void shutdown() throws IOException {
      shutdownFlag = true; // shuts down the background thread      
      interrupt();
   }
}
