package yu.ac.bg.etf.kdp.server;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;

import yu.ac.bg.etf.kdp.klase.FileTransfer;
import yu.ac.bg.etf.kdp.klase.Job;
import yu.ac.bg.etf.kdp.klase.JobNode;
import yu.ac.bg.etf.kdp.klase.JobNodeList;
import yu.ac.bg.etf.kdp.klase.MsgTxt;
import yu.ac.bg.etf.kdp.klase.Node;
import yu.ac.bg.etf.kdp.klase.NodeList;

/**
 * Represents InfiniteMath server.
 * Server must be started before workstations that need communication with it,
 * and usually lasts until last workstation is shutted down.
 *
 */
public class Server extends Thread {
			
	private ServerSocket serverSocket;
	/**
	 * Becomes true only after the socket is opened. If binding fails, run returns at once and the
	 * lists stay null.
	 */
	protected boolean working = false;
	private int port;

	protected NodeList workstations = null;
	protected JobNodeList jobList = null;	
	
	protected ServerGUI serverGUI;
	protected LinkedList checkersList;		
		
	/**
	 * Static and shared by all checkers, but each checker copies it when created, so a new value
	 * only affects later checkers. The constructor resets it to 5, so setCheckTime must be called
	 * after construction.
	 */
	private static int checkTime;
	
	public Server() {
		this(4002, new ServerGUI());
	}
	
	/**
	 * Initializes server listening on given port.
	 * @param port
	 */
	public Server(int port, ServerGUI serverGUI) {
		working = false;
		checkTime = 5;
		this.serverGUI = serverGUI;						
		try {
			serverSocket = new ServerSocket(port);
			// Accept waits at most 1,000,000 ms (about 16.7 minutes). The timeout is ignored and
			// only re-checks working.
			serverSocket.setSoTimeout(1000000);
			System.out.println("Server started" + ".. \n" +
						 "Listening on port " + port);
			
			// open log file for server
			FileOutputStream file = null;
			try {
				file = new FileOutputStream("server_log.txt", true);
				PrintWriter log = new PrintWriter(file);
				log.println("Log file for server.");
				log.close();
			} catch (FileNotFoundException e) {				
				e.printStackTrace();
			}			
							

			workstations = new NodeList();
			jobList = new JobNodeList();
			checkersList = new LinkedList();
						
			working = true;
			this.port = port;
									
		} catch (IOException e) {
			System.out.println("Server could not listen on port " + port + "..");
		}
			
	}	
	
	/* (non-Javadoc)
	 * Waits for new clients and starts new server thread to handle client requests.
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		while (working) {
			try {				
				Socket socket = serverSocket.accept();
				
			
				new ServerThread(this, socket).start();
						
			} catch (SocketTimeoutException e) { 
				
			} catch (SocketException e) {
				System.out.println("Server socket closed..");
			} catch (IOException e) {
				System.out.println("Connection broken..");		
				System.exit(1);		
			}
		}	
		
		System.out.println("Server finished running..");
	}
	
	/**
	 * Finds a workstation with free job capacity, waiting until
	 * one is available, and takes one job slot on it.
	 * @return Node from {@link yu.ac.bg.etf.kdp.klase.NodeList}
	 */
	public Node getFreeWorkstation() {
		
		// while ends when at least one workstation is capable for new job	
		Node node = null;
		
		// Must run under the server monitor. wait releases it, so a registration or returned
		// results can notifyAll. The slot taken here is given back when the workstation sends
		// results.
		synchronized (this) {

			boolean found = false;
			while (!found) {
				System.out.println("LOOKING FOR WORKSTATION..");
				
				// check whether list is empty and waiting until workstation registers
				while (workstations.size() == 0) {

					try {
						System.out.println("WAITING FOR WORKSTATION..");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Scans every index because z is post-incremented. With capacities [0, 2] the loop
				// stops at index 1, and that slot drops to 1.
				int z = 0;
				node = workstations.get(z);
				while ((node.getJobCapacity() <= 0) && (z < workstations.size())) {
					node = workstations.get(z++);
				}
				
				if (node.getJobCapacity() > 0) {
					found = true;
					node.setJobCapacity(node.getJobCapacity() - 1);
				} else {
					System.out.println("WAITING FOR FREE WORKSTATION..");
					try {
						// No station has a free slot. Wait until one reports results or a new one
						// registers, then rescan from index 0.
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return node;
	}
	
	/**
	 * Inserting new job into job list.
	 * @param job
	 */
	public void insertNewJob(Job job) {
		
		// The server list and the GUI list change together under the lock, so getResults and
		// abortJob see the job as soon as the lock is released.
		synchronized (this) {
			jobList.add(new JobNode(job));
			serverGUI.getJobList().add("Job " + job.getId());
			
		}
		
		System.out.println("Job is being inserted in server job list..");
		System.out.println("Command is:\t\t\t\t\t\t" 
					   + job.getCommand());
		System.out.println("Job Id is:\t\t\t\t\t\t" 
					   + job.getId());
		System.out.println("Job status is:\t\t\t\t\t" 
					   + job.getStatus());
		
	}

	/**
	 * This is actually function that is called when user or other
	 * program wants to shutdown the server.
	 * All checker threads are stopped and server is stopped.
	 */
	public void stopServer() {
		
		// Checkers are stopped and joined before the socket closes. Each join can last up to one
		// check interval plus one exchange.
		for (int i = 0; i < checkersList.size(); i++) {
			((CheckerThreadServer)(checkersList.get(i))).stopChecking();
			try {
				((CheckerThreadServer)(checkersList.get(i))).join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		serverGUI.getWstaList().removeAll();
		serverGUI.getJobList().removeAll();
		
		working = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			System.out.println("Connection broken..");	
			System.exit(1);
		}
	}
	
	/**
	 * Checks whether broken workstation has been running some job.
	 * If broken workstation has been running some job, ask for another workstation to run it.
	 * @param workstation
	 */
	public synchronized void workstationBroken(Node workstation) {
		
		// Called from a checker thread with the server monitor held. Every wait inside releases it
		// so other server threads can progress.
		serverGUI.getWstaList().remove("Workstation " + workstation.getHostForServer());
		System.out.println("Workstation broken..");
		// Workstations are matched by their server-side host and port here, while the GUI entry
		// uses the host only.
		int ind = workstations.getIndexOf(workstation.getWstaServerHost(), workstation.getWstaServerPort());
		workstations.remove(ind);
		
		for (int i = 0; i < jobList.size(); i++) {			
			Job job = jobList.get(i).getJob();		
			// Finished jobs and jobs never assigned to a workstation need no rescheduling.
			if (job.getStatus() == Job.JOB_DONE || job.getMainWorkstation() == null) continue;
			
			if (!workstation.getWstaServerHost().equals(job.getMainWorkstation().getWstaServerHost()) ||
				workstation.getWstaServerPort() != job.getMainWorkstation().getWstaServerPort()) {

				boolean brokenJob = false;
				for (int j = 0; job.getInvolvedWorkstations() != null && j < job.getInvolvedWorkstations().size(); j++) {
					Node wsta = job.getInvolvedWorkstations().get(j);
					if (wsta.getWstaServerHost().equals(workstation.getWstaServerHost()) &&
								 wsta.getWstaServerPort() == workstation.getWstaServerPort()) {
						brokenJob = true;	
						break;
					}
				}
				
				// The broken station only helped with this job. The wait ends when sendingResults
				// marks the job JOB_FAILED and notifies.
				if (brokenJob) {
					
					// wait for job to fail and then send it to new workstation
					
					while (job.getStatus() != Job.JOB_FAILED) {
						try {
							wait();
						} catch (InterruptedException e) {							
							e.printStackTrace();
						}
					}
					
					// send job to new workstation from begining
					
					job.setInvolvedWorkstations(null);
					// getFreeWorkstation may wait as well. The monitor is reentrant, so the nested
					// call works under the same lock.
					Node node = getFreeWorkstation();
					job.setMainWorkstation(node);
					
					try {
						Socket sock = new Socket(node.getHostForServer(), node.getPortForServer());
						ObjectOutputStream outo = new ObjectOutputStream(sock.getOutputStream());		
						outo.flush();
						ObjectInputStream ino = new ObjectInputStream(sock.getInputStream());
						outo.writeObject(new MsgTxt("serverRequest"));					
						outo.flush();
						outo.writeObject(new MsgTxt("jobRequest"));
						outo.flush();
						outo.writeObject(job);
						outo.flush();
						// The input files a<id>.txt and b<id>.txt stay on disk after the first
						// dispatch, so a job can be resent from the beginning.
						FileTransfer.sendFile(outo, "a" + job.getId() + ".txt");
						
						// Only these two commands send a second input file, matching the
						// "sendingB" case in ServerThread.
						if (job.getCommand().equals("solve") || job.getCommand().equals("calculate")) {
							FileTransfer.sendFile(outo, "b" + job.getId() + ".txt");
						}
						job.setStatus(Job.JOB_RUNNING);
						
						ino.close();
						outo.close();										
						sock.close();
					} catch (UnknownHostException e) {
						System.out.println("Workstation host could not be found..");
						System.exit(1);
					} catch (IOException e) {
						System.out.println("Connection broken..");
						System.exit(1);
					}
				}
				
			} else {
				
				// job was started on broken workstation and now
				// no matter what status is we send it to new workstation
				
				job.setInvolvedWorkstations(null);
					Node node = getFreeWorkstation();
					// The job ran on the broken station itself, so a fresh Job replaces it. It
					// keeps the old id, so clients waiting or asking by id still find it.
					Job newJob = new Job(job.getCommand(), job.getResults(), 0);
					int jid = job.getId();
					newJob.setId(jid);
					newJob.setMainWorkstation(node);
					
					job = newJob;
					// Replaced at the same index, so the scan over jobList continues unaffected.
					jobList.set(i, new JobNode(newJob));
					
					try {
						Socket sock = new Socket(node.getHostForServer(), node.getPortForServer());
						ObjectOutputStream outo = new ObjectOutputStream(sock.getOutputStream());		
						outo.flush();
						ObjectInputStream ino = new ObjectInputStream(sock.getInputStream());
						outo.writeObject(new MsgTxt("serverRequest"));					
						outo.flush();
						outo.writeObject(new MsgTxt("jobRequest"));
						outo.flush();
						outo.writeObject(job);
						outo.flush();
						FileTransfer.sendFile(outo, "a" + job.getId() + ".txt");
						
						if (job.getCommand().equals("solve") || job.getCommand().equals("calculate")) {
							FileTransfer.sendFile(outo, "b" + job.getId() + ".txt");
						}
						job.setStatus(Job.JOB_RUNNING);
						
						ino.close();
						outo.close();										
						sock.close();
					} catch (UnknownHostException e) {
						System.out.println("Workstation host could not be found..");
						System.exit(1);
					} catch (IOException e) {
						System.out.println("Connection broken..");
						System.exit(1);
					}					
			}
		}	
	}
	
		
	/**
	 * @return the working
	 */
	public boolean isWorking() {
		return working;
	}
	
	/**
	 * Strats new Server.
	 * Default port is 4002.
	 * @param args
	 */
	public static void main(String args[]) {
		Server server = new Server();
		server.start();
	}
	
	/**
	 * Sets checkTime parameter (in seconds).
	 * Defines wait time between every check of the workstation.
	 * @param checkTime
	 */
	public static void setCheckTime(int checkTime) {
		Server.checkTime = checkTime;
	}

	/**
	 * Gets checkTime parameter (in seconds).
	 * @return
	 */
	public static int getCheckTime() {
		return checkTime;
	}

}
