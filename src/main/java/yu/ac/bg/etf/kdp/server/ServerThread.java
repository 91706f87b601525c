/*
 * Serves exactly one accepted connection per thread: it reads a text message choosing the client
 * or workstation branch, then a subtype word, runs that exchange and closes the socket. Every
 * touch of the server's shared jobList, workstations, checkersList and GUI lists happens while
 * synchronized on the server object. The same monitor carries wait/notifyAll, so a getResults
 * thread sleeps until a sendingResults or abortJob thread changes or removes its job. Job input
 * files are stored as a<id>.txt and b<id>.txt, and results as the id followed by the results name,
 * so the newJob, sendingResults and getResults paths must agree on these names.
 */
package yu.ac.bg.etf.kdp.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import yu.ac.bg.etf.kdp.klase.FileTransfer;
import yu.ac.bg.etf.kdp.klase.Job;
import yu.ac.bg.etf.kdp.klase.JobNode;
import yu.ac.bg.etf.kdp.klase.Msg;
import yu.ac.bg.etf.kdp.klase.MsgTxt;
import yu.ac.bg.etf.kdp.klase.Node;
import yu.ac.bg.etf.kdp.klase.NodeList;

/**
 * Server thread class - opens and serves a (TCP) connection
 * between the server and one client or workstation.
 *
 */
public class ServerThread extends Thread
{
	private Server server;
	private Socket clientSocket;
	
	/**
	 * Shared by all threads; each new thread takes the next value as its id, starting at 0.
	 */
	private static int cnt = 0;
	private final int id;
	
	/**
	 * Constructor
	 * 
	 * @param server, clientSocket
	 */
	public ServerThread(Server server, Socket clientSocket)
	{
		System.out.println("Server thread started..");
		this.clientSocket = clientSocket;
		this.server = server;
		id = cnt ++;
	}

	/**
	 * Serves one request of a client or a workstation according to
	 * the client-server and workstation-server protocols.
	 */
	public void run()
	{
		try
		{
			//OUTPUT STREAM, objects
			OutputStream os = clientSocket.getOutputStream();
			//INPUT STREAM, objects
			InputStream is = clientSocket.getInputStream();
			// The object output header is written and flushed before the input stream is opened,
			// because the ObjectInputStream constructor blocks until it reads the peer's header;
			// if both ends opened input first, neither would proceed.
			ObjectOutputStream outo = new ObjectOutputStream(os);
			outo.flush();
			ObjectInputStream ino = new ObjectInputStream(is);
			//OUTPUT STREAM, bytes
			@SuppressWarnings("unused")
			BufferedOutputStream bo = new BufferedOutputStream(os);
			//INPUT STREAM, bytes
			@SuppressWarnings("unused")
			BufferedInputStream bi = new BufferedInputStream(is);
			
			Msg msg;//for reading
			String str;
			// The first object must be a MsgTxt; anything else fails the cast and lands in the
			// catch at the end.
			msg = (MsgTxt)ino.readObject();
			str = (String)msg.getBody();
			if(str.equals("cliRequest"))
			{
				msg = (Msg)ino.readObject();
				String reqType = (String)msg.getBody();
				if(reqType.equals("newJob"))//CLIENT-SERVER PROTOCOL!
				{
					msg = (Msg)ino.readObject();
					String command = (String)msg.getBody();
					msg = (Msg)ino.readObject();
					String results = (String)msg.getBody();
					// The Job starts with status 0, and its id names the stored files, e.g. id 7
					// gives a7.txt and b7.txt.
					Job job = new Job(command, results, 0);
					FileTransfer.recieveFile(ino, "a"+job.getId()+".txt");
					msg = (Msg)ino.readObject();
					String recB = (String)msg.getBody();
					if(recB.equals("sendingB"))
					{
						FileTransfer.recieveFile(ino, "b"+job.getId()+".txt");
					}
					else if(recB.equals("notSendingB"));
					else
					{
						// Any word other than sendingB or notSendingB ends the whole server
						// process, not only this thread.
						System.out.println("Bad client protocol message..");
						System.exit(1);
					}
					//******************************************//
					outo.writeObject(job);
					outo.flush();
					Node node;
					// Inserting the job and picking a workstation under one lock keeps other
					// threads from claiming the same free workstation in between.
					synchronized(server){
						job.setStatus(Job.JOB_SCHEDULED);
						server.insertNewJob(job);
						node = server.getFreeWorkstation();
						job.setMainWorkstation(node);
					}
					//******************************************//
					//KONEKTIVANJE SA WSTA I SLANJE JOB-A WSTA!
					Socket sock = new Socket(node.getHostForServer(), node.getPortForServer());
					ObjectOutputStream outo1 = new ObjectOutputStream(sock.getOutputStream());
					outo1.flush();
					ObjectInputStream ino1 = new ObjectInputStream(sock.getInputStream());
					outo1.writeObject(new MsgTxt("serverRequest"));
					outo1.flush();
					outo1.writeObject(new MsgTxt("jobRequest"));
					outo1.flush();
					outo1.writeObject(job);
					outo1.flush();
					FileTransfer.sendFile(outo1, "a"+job.getId()+".txt");
					if(recB.equals("sendingB"))
					{
						FileTransfer.sendFile(outo1, "b"+job.getId()+".txt");
					}
					
					//LEAVE JOB IN RUNNING JOBS!!!!!!!!!!!!!!!
					//EACH WSTA IS SENDING RESULTS ITSELF BY CONNECTING TO SERVER!
					//MESSAGE OF SUCCESSFULL JOB DELIVERY!
					job.setStatus(Job.JOB_RUNNING);
					FileOutputStream file = new FileOutputStream("server_log.txt", true);
					PrintWriter log = new PrintWriter(file);
		    		log.println("\n");
		    		log.println(">>Job Id \t\t\t\t:"+"\t"+job.getId());
            		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            		Date date = new Date();
            		log.println(">>Job recieved\t\t\t:"+"\t"+dateFormat.format(date));
        			log.println(">>Job distributed to\t:"+"\t"+node.getWstaServerHost());
		    		log.close();
					ino1.close();
					outo1.close();
					sock.close();
					outo.close();
					ino.close();
					clientSocket.close();
				}//CLIENT-SERVER PROTOCOL!
				//--------------------------------------------------------------------------\
				//------------------------------------- GET RESULTS-----------------------------\
				//------------------------------------- GET RESULTS-----------------------------\
				else if(reqType.equals("getResults"))//CLIENT-SERVER PROTOCOL!
				{
					msg = (Msg)ino.readObject();
					// The job id arrives as decimal text; a non-number throws
					// NumberFormatException into the catch.
					int jobId = Integer.parseInt((String)msg.getBody());
					System.out.println("\n JOB ID WHOSE RESULTS WE ARE GETTING IS : "+jobId);
					// The whole wait happens while holding the server monitor; server.wait
					// releases it so sendingResults and abortJob threads can update the list and
					// call notifyAll.
					synchronized(server){
						if(server.jobList.getIndexOf(jobId)!=-1)
						{
							Job j = server.jobList.get(server.jobList.getIndexOf(jobId)).getJob();
							j.getMainWorkstation();
							outo.writeObject(new MsgTxt("jobExists"));
							outo.flush();
							int index = server.jobList.getIndexOf(jobId);
							int status = server.jobList.get(index).getJob().getStatus();
							// The index is looked up again after each wake because removals shift
							// positions; -1 means the job was aborted and removed, which ends the
							// loop.
							while(status != Job.JOB_DONE && status != Job.JOB_FAILED)
							{
								try{
									server.wait();
									index = server.jobList.getIndexOf(jobId);
									if(index == -1) break;
									status = server.jobList.get(index).getJob().getStatus();
								}catch (InterruptedException e) {e.printStackTrace();}
							}
							// An aborted job (index -1, status unchanged) and a failed job both
							// get jobFailed.
							if(status != Job.JOB_DONE)
								outo.writeObject(new MsgTxt("jobFailed"));
							else {
							outo.writeObject(new MsgTxt("jobDone"));
							outo.flush();
							// j is the object found before waiting, while the file name below
							// comes from the current entry, which sendingResults may have
							// replaced.
							outo.writeObject(j);
							outo.flush();
							String fname = server.jobList.get(index).getJob().getResults();
							// The name matches what sendingResults stored, e.g. id 7 with results
							// "out.txt" gives "7out.txt".
							FileTransfer.sendFile(outo, jobId+fname);
							}
							// Once results are delivered, or the job failed, it leaves both the
							// list and the GUI, so a second getResults gets jobNotExists.
							if(index != -1) {
							Job job = server.jobList.remove(index).getJob();
							server.serverGUI.getJobList().remove("Job "+job.getId());
							}
						}
						else
						{
							outo.writeObject(new MsgTxt("jobNotExists"));
							outo.flush();
						}
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//CLIENT-SERVER PROTOCOL!
				else if(reqType.equals("abortJob"))//CLIENT-SERVER PROTOCOL!
				{
					msg = (Msg)ino.readObject();
					int jobId = Integer.parseInt((String)msg.getBody());
					
					synchronized(server)
					{
						System.out.println("CHECK..");
						// Removing the job and calling notifyAll wakes any getResults thread
						// waiting on it, which then finds index -1 and answers jobFailed; the
						// workstation running the job is not contacted here.
						if(server.jobList.getIndexOf(jobId) == -1)
						{
							outo.writeObject(new MsgTxt("jobNotExists"));
							outo.flush();
						}
						else
						{
							outo.writeObject(new MsgTxt("jobExists"));
							outo.flush();
							int ind = server.jobList.getIndexOf(jobId);
							server.jobList.remove(ind);
							server.notifyAll();
							server.serverGUI.getJobList().remove("Job "+jobId);
							outo.writeObject(new MsgTxt("jobAborted"));
							outo.flush();
							
						}
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//CLIENT-SERVER PROTOCOL!
				else
				{
					System.out.println("Bad client protocol message..");
					System.exit(1);
				}
			}//CLIENT-SERVER PROTOCOL!
			//--------------------------------------------------------------------------\
			//------------------------------------- REGISTER WSTA-----------------------------\
			//------------------------------------- REGISTER WSTA-----------------------------\
			else if(str.equals("wstaRequest"))//WORKSTATION-SERVER PROTOCOL!
			{
				msg = (Msg)ino.readObject();
				str = (String)msg.getBody();
				if(str.equals("register"))
				{
					Node node = (Node)ino.readObject();
					synchronized(server){
						// Registration appends the node, shows it in the GUI and wakes every
						// thread waiting on the server monitor; each registered node gets its own
						// checker thread, kept in checkersList.
						server.workstations.add(node);
						server.serverGUI.getWstaList().add("Workstation "+node.getHostForServer());
						System.out.println("Workstation listed in server evidention..");
						server.notifyAll();
						outo.writeObject(new MsgTxt("ack"));
						outo.flush();
						
						CheckerThreadServer cts = new CheckerThreadServer(server, node);
						cts.start();
						server.checkersList.add(cts);
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//WORKSTATION-SERVER PROTOCOL!
				else if(str.equals("getNods"))//WORKSTATION-SERVER PROTOCOL!
				{
					synchronized(server){
						// The whole workstation list is written as one object while locked, so no
						// registration can change it mid-write.
						outo.writeObject(server.workstations);
						outo.flush();
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//WORKSTATION-SERVER PROTOCOL!
				//************************************
				else if(str.equals("sendingResults"))//WORKSTATION-SERVER PROTOCOL!//*******//
				{
					Job job = (Job)ino.readObject();
					
					synchronized(server)
					{
						// Results for a job no longer listed (aborted or already collected) are
						// refused with jobAborted and no file is read, yet the capacity update
						// below still runs.
						if(server.jobList.getIndexOf(job.getId())==-1)
						{
							System.out.println("Job for which results came is not listed on server..");
							outo.writeObject(new MsgTxt("jobAborted"));
							outo.flush();
						}
						else
						{
							// A failed job sends no file; only the stored entry's status is set to
							// failed. Both branches answer jobNotAborted.
							if(job.getStatus() == Job.JOB_FAILED)//job was aborted...
							{
								//ako je job iz nekog razloga abortovan. jobResults govore za to.
								outo.writeObject(new MsgTxt("jobNotAborted"));
								outo.flush();
								int index = server.jobList.getIndexOf(job.getId());
								server.jobList.get(index).getJob().setStatus(Job.JOB_FAILED);
							}
							else
							{
								outo.writeObject(new MsgTxt("jobNotAborted"));
								outo.flush();
								FileTransfer.recieveFile(ino, job.getId()+job.getResults());//with job id.
								int index = server.jobList.getIndexOf(job.getId());
								// The listed entry is replaced by the Job received from the
								// workstation.
								server.jobList.set(index, new JobNode(job));
							}
						}
						
						// The workstation whose host and port both match the job's main
						// workstation gets one unit of capacity back, since its job has finished.
						Node m = job.getMainWorkstation();
						for(int i=0; i<server.workstations.size(); i++)
						{
							System.out.println("WORKSTATION CAPACITY UPDATING..");
							Node w = server.workstations.get(i);
							if(m.getHostForServer().equals(w.getHostForServer()))
							{
								if(m.getPortForServer() == w.getPortForServer())
								{
									System.out.println("WORKSTATION CAPACITY UPDATED..");
									w.setJobCapacity( w.getJobCapacity()+1 );
								}
							}
						}
						// The (possibly replaced) entry is marked done unless the workstation
						// reported failure.
						for(int i=0; i<server.jobList.size(); i++)
						{
							JobNode j = server.jobList.get(i);
							if(job.getId() == j.getJob().getId() && job.getStatus() != Job.JOB_FAILED)
							{
								System.out.println("JOB STATUS UPDATED..");
								j.getJob().setStatus(Job.JOB_DONE);
							}
						}
						FileOutputStream file = new FileOutputStream("server_log.txt", true);
			    		PrintWriter log = new PrintWriter(file);
			    		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            		Date date = new Date();
	            		log.println("\n");
	            		log.println(">>Job results recieved \t:"+"\t"+dateFormat.format(date));
	            		log.println(">>Job Id is\t\t\t\t:"+"\t"+job.getId());
	            		log.println(">>Job status is\t\t\t:"+"\t"+Job.statusToString(job.getStatus()));
	            		log.close();
						
						// Wakes getResults threads so they re-check the status.
						server.notifyAll();
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//WORKSTATION-SERVER PROTOCOL!//*******//!
				else if(str.equals("wstaConnect"))//WORKSTATION-SERVER PROTOCOL!
				{
					System.out.println("\nwstaConnect request!");
					//jedan wsta ti se javlja, ti obavestavas sve ostale wste...
					NodeList nodeList;
					// The sender gives the node list plus its own host and port; the list is
					// forwarded to every other node.
					nodeList = (NodeList)ino.readObject();
					msg = (Msg)ino.readObject();
					String h = (String)msg.getBody();
					msg = (Msg)ino.readObject();
					int p = Integer.parseInt((String)msg.getBody());
					// A node is skipped only when both its host and port equal the sender's.
					// Connections are made one at a time, and a failure on one throws into the
					// catch and stops the rest.
					for(int i=0; i<nodeList.size(); i++)
					{
						Node node = nodeList.get(i);
						if(!(node.getWstaServerHost().equals(h)) || node.getWstaServerPort()!=p)
						{//if current node is not the node that contacted server then send the list.
							Socket sock = new Socket(node.getHostForServer(), node.getPortForServer());
							ObjectOutputStream outo1 = new ObjectOutputStream(sock.getOutputStream());
							outo1.flush();
							ObjectInputStream ino1 = new ObjectInputStream(sock.getInputStream());
							outo1.writeObject(new MsgTxt("serverRequest"));
							outo1.flush();
							outo1.writeObject(new MsgTxt("wstaConnect"));
							outo1.flush();
							outo1.writeObject(nodeList);
							outo1.flush();
							outo1.close();
							ino1.close();
							sock.close();
						}
					}
					outo.close();
					ino.close();
					clientSocket.close();
				}//WORKSTATION-SERVER PROTOCOL!
				else
				{
					System.out.println("Bad workstation-server protocol message..");
					outo.close();
					ino.close();
					clientSocket.close();
					System.exit(1);
				}
			}//WORKSTATION-SERVER PROTOCOL!
			//--------------------------------------------------------------------------\
			//------------------------------------- REQUEST SERVER -----------------------------\
			//------------------------------------- REQUEST SERVER -----------------------------\
			else
			{
				System.out.println("Bad server request protocol message..");
				outo.close();
				ino.close();
				clientSocket.close();
				System.exit(1);
			}//another bad protocol
			//--------------------------------------------------------------------------/
			//------------------------------------- REQUEST SERVER -----------------------------/
			//------------------------------------- REQUEST SERVER -----------------------------/ 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Connection failed on server..");
			try
			{
				clientSocket.close();
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
			}
		}
		System.out.println("Server thread finished running..");
	}
}
