/*
 * Serves one connection that the server opens to this workstation, on its own thread. The first
 * message must carry "serverRequest". The second picks one of three branches: echo an availability
 * check, receive a job with its input files, or add peer workstations to the shared workstation
 * connector and connect it. For a job, handleJob parses matrix A (and vector B for
 * solve/calculate), installs a fresh connector and tells the server about the peers and this
 * listener. It then runs the command through workstation.equations, writes the result to a file
 * and reports the job back to the server on new sockets.
 */
package yu.ac.bg.etf.kdp.dornenor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import rs.ac.bg.etf.kdp.math.Creator;

import yu.ac.bg.etf.kdp.klase.FileTransfer;
import yu.ac.bg.etf.kdp.klase.Job;
import yu.ac.bg.etf.kdp.klase.Msg;
import yu.ac.bg.etf.kdp.klase.MsgTxt;
import yu.ac.bg.etf.kdp.klase.Node;
import yu.ac.bg.etf.kdp.klase.NodeList;

/**
 * Represents a workstation thread. 
 *
 */
public class WorkstationThread extends Thread {

	/**
	 * Counter shared by every instance; each new thread takes the next value as its id.
	 */
	private static int cnt = 0;
	/**
	 * The id keeps file names of concurrent jobs apart, e.g. thread 2 uses "a2.txt", "b2.txt" and
	 * "2" plus the result name.
	 */
	private final int id = cnt++;
	private Socket socket;
	private Workstation workstation;
	
	/*
	 * Constructor.
	 * Initializes workstation thread.
	 */
	public WorkstationThread(Workstation workstation, Socket socket) {
		this.socket = socket;		
		this.workstation = workstation;
	}
	
	// read request, job and files from server
	/* (non-Javadoc)
	 * Main part.
	 * Reads a server request and either answers
	 * an availability check, handles a job,
	 * or connects to other workstations.
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try {
			// The output stream is created and flushed before the input stream, because the
			// ObjectInputStream constructor blocks until it reads the peer's stream header; if
			// both ends opened input first, neither would proceed.
			ObjectOutputStream outo = new ObjectOutputStream(socket.getOutputStream());		
			outo.flush();									
			ObjectInputStream ino = new ObjectInputStream(socket.getInputStream());
			// Deserialization accepts only classes from the klase package, java.lang and
			// java.util; any other class is rejected during readObject.
			ino.setObjectInputFilter(ObjectInputFilter.Config.createFilter("yu.ac.bg.etf.kdp.klase.*;java.lang.*;java.util.*;!*"));
			Msg msg = (Msg) ino.readObject();
			String reqId = (String) msg.getBody();
			//from the server
			
			if (reqId.equals("serverRequest")) {
				msg = (Msg) ino.readObject();
				reqId = (String) msg.getBody();
				if (reqId.equals("stationAvailable")) {										
					//send back to server that I'm ok
					
					System.out.println("CHECK");
					// Echoes the received message unchanged, so the reply body is
					// "stationAvailable".
					outo.writeObject(msg);
					outo.flush();
					
					
				} else if (reqId.equals("jobRequest")) {					
					
					//get job descriptor
					
					Job job = (Job) ino.readObject();						
					// Reads must follow the sender's order: job descriptor, then the A file, then
					// the B file only for solve and calculate.
					FileTransfer.recieveFile(ino, "a" + id + ".txt");
					if (job.getCommand().equals("solve") || job.getCommand().equals("calculate")) {
						FileTransfer.recieveFile(ino, "b" + id  + ".txt");
					}
					
					// The job runs on this thread, so this socket stays open until the job has
					// been computed and reported.
					handleJob(job);		
					
					outo.close();					
					ino.close();
					socket.close();			
					
				} else if (reqId.equals("wstaConnect")) {
					
					// connect to other workstations
					
					NodeList nodeList = (NodeList) ino.readObject();
					List<String> connHostList = workstation.connector.getConnectedHostList();
					Node node; 
					for (int i = 0; i < nodeList.size(); i++) {
						node = nodeList.get(i);
						// Peers are matched by host only, so a node on an already connected host
						// is skipped even if its port differs.
						if (connHostList.indexOf(node.getWstaServerHost()) == -1) {
							workstation.connector.addHost(node.getWstaServerHost(), node.getWstaServerPort());
						}
					}				
					workstation.connector.setPort(workstation.workstationsListenerPort);	
					workstation.connector.connect();
					return;
					
				} else {
					System.out.println("Bad server request to workstation..");
					// Any unknown request ends the whole workstation process, not just this
					// thread.
					System.exit(1);
				}
				
			} else {
				System.out.println("Bad server request..");
				System.exit(1);
			}		
				
		} catch (IOException e) {
			System.out.println("Connection broken..");
			System.exit(1);
		} catch (ClassNotFoundException e) {
			System.out.println("Class not found..");
			System.exit(1);
		}
	}
	
	/**
	 * Handles job and sends messages to server.
	 * Reads input files, communicates with other workstations,
	 * performes job command and sets job status.
	 * @param job
	 */
	public void handleJob(Job job) {
		
		// read matrix from input file
		double valuesA[][] = (double [][]) null;
		// Create a stream flow linked to the file
		String thisLine = null;
		// Stays null if the A file cannot be opened, because the exception is swallowed.
		BufferedReader myInput = null;
		try {				
			BufferedInputStream s = new BufferedInputStream (
						new FileInputStream ( "a" + id + ".txt" ) );
			myInput = new BufferedReader(new InputStreamReader(s));
		} catch (Exception e) {
		}					
		// The matrix size comes from the token count of the first line, e.g. "1 2 3" gives a 3x3
		// matrix and two more lines are read.
		int matrixSize = 0;
		try {				
			thisLine = myInput.readLine();			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		StringTokenizer st = new StringTokenizer(thisLine, " ");
		while (st.hasMoreElements()) {
		    matrixSize++;
		    st.nextToken();
		}
		
		double [][] resultMatrix = new double[matrixSize][matrixSize];
		double [] resultVector = new double [matrixSize];
		int j = 0;
		// The first line is split on spaces only; later lines are split on any whitespace.
		st = new StringTokenizer(thisLine, " ");
		valuesA = new double[matrixSize][matrixSize];						
		for(int i = 0; i < matrixSize; i++)
		{
			try {
				// Values are parsed as float and widened to double, so they carry only float
				// precision; a bad token leaves 0.0 in that cell.
				valuesA[0][i] = Float.valueOf(st.nextToken()).floatValue();		
			} catch (Exception e) {
				System.out.println("Bad element of matrix..");
				System.out.println("Element converted to float 0.0 ..");
			}
		}		
		for (int r = 1; r < matrixSize; r++) {
			try {
				thisLine = myInput.readLine();
				// A file with fewer rows than columns stops the process.
				if (thisLine == null) {
					System.out.println("Bad input matrix file (a.txt)..");
					System.exit(1);
				}
				st = new StringTokenizer(thisLine, " \t\n\r\f");
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (int c = 0; c < matrixSize; c++) {
				// Each later row must hold at least matrixSize numbers; extra tokens are ignored.
				valuesA[r][c] = Float.valueOf(st.nextToken()).floatValue();			
			}
		}
		
		double valuesB [] = (double []) null;
		
		// if it is solve or calculate - read input vector
		if (job.getCommand().equals("solve") || job.getCommand().equals("calculate")) {
			thisLine = null;
			myInput = null;
			try {				
				BufferedInputStream s = new BufferedInputStream (
							new FileInputStream ( "b" + id + ".txt" ) );
				myInput = new BufferedReader(new InputStreamReader(s));
			} catch (Exception e) {				
			}									
			LinkedList list = new LinkedList();
			try {
				// Only the first token of each line is used, so B has one entry per line and its
				// length is not checked against matrixSize.
				while((thisLine = myInput.readLine()) != null)
				{
					st = new StringTokenizer(thisLine, " ");
					
					list.add(Float.valueOf(Float.valueOf(st.nextToken()).floatValue()));				
				}
				int listSize = list.size();
				valuesB = new double [listSize];
				for (int i = 0; i < listSize; i++) {
					// remove takes the list head, so B keeps the file's line order.
					valuesB[i] = ((Float)list.remove()).floatValue();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}									

		// connect with other workstations and get list of other workstation
						
		workstation.connector = Creator.createConnector();	 				
		NodeList nodeList = workstation.getOtherWorkstations();
		
		// Reads the list from the connector just created, so it holds only hosts that connector
		// already has.
		List<String> connHostList = workstation.connector.getConnectedHostList();
		for (int i = 0; i < nodeList.size(); i++) {
			Node node = nodeList.get(i);
			if (connHostList.indexOf(node.getWstaServerHost()) == -1) {
				workstation.connector.addHost(node.getWstaServerHost(), node.getWstaServerPort());
			}						
		}
		
		// send workstation list and own listener address to server
		try	{		
			// Sends, in order, "wstaRequest", "wstaConnect", the peer list, this host name and the
			// listener port as text, then closes without reading a reply.
			Socket sock = new Socket(workstation.serverHost, workstation.serverPort);
			ObjectOutputStream outo = new ObjectOutputStream(sock.getOutputStream());		
			ObjectInputStream ino = new ObjectInputStream(sock.getInputStream());
			outo.writeObject(new MsgTxt("wstaRequest"));					
			outo.flush();
			outo.writeObject(new MsgTxt("wstaConnect"));
			outo.flush();								
			outo.writeObject(nodeList);
			outo.flush();
			outo.writeObject(new MsgTxt(workstation.localHost));
			outo.flush();
			outo.writeObject(new MsgTxt(workstation.workstationsListenerPort + ""));
			outo.flush();
			outo.close();
			ino.close();							
			sock.close();
		} catch (IOException e) {
			System.out.println("Connection broken..");
			System.exit(1);
		}				
						
		// connect with other workstations
		// set ports
			
		workstation.connector.setPort(workstation.workstationsListenerPort);			
		// Connects only after the server has been told about the peers and this listener.
		workstation.connector.connect();
		// Records the peers in the job so they travel with it when it is reported.
		job.setInvolvedWorkstations(nodeList);
		
		// perform command
		try {
			// Each branch writes its result to id plus job.getResults() and marks the job done; an
			// unknown command stops the process.
			if ("solve".equals(job.getCommand())) {
				resultVector = workstation.equations.solve(valuesA, valuesB);				
				writeVectorToFile(resultVector, job.getResults());					
				job.setStatus(Job.JOB_DONE);
			} else 
			if ("calculate".equals(job.getCommand())) {
				resultVector = workstation.equations.calculate(valuesA, valuesB);
				writeVectorToFile(resultVector, job.getResults());					
				job.setStatus(Job.JOB_DONE);
			} else
			if ("getLUDecomposition".equals(job.getCommand())) {
				resultMatrix = workstation.equations.getLUDecomposition(valuesA);
				writeMatrixToFile(resultMatrix, job.getResults());
				job.setStatus(Job.JOB_DONE);
			} else
			if ("getEigenvalueDecomposition".equals(job.getCommand())) {
				resultVector = workstation.equations.getEigenvalueDecomposition(valuesA);
				writeVectorToFile(resultVector, job.getResults());
				job.setStatus(Job.JOB_DONE);
			} else 
			if ("getInverseMatrix".equals(job.getCommand())) {
				resultMatrix = workstation.equations.getInverseMatrix(valuesA);
				writeMatrixToFile(resultMatrix, job.getResults());
				job.setStatus(Job.JOB_DONE);
			} else
			if ("getMatrixDeterminant".equals(job.getCommand())) {
				double resultNumber = workstation.equations.getMatrixDeterminant(valuesA);
				writeNumberToFile(resultNumber, job.getResults());
				job.setStatus(Job.JOB_DONE);
			} else {
				System.out.println("Wrong command..");
				System.exit(1);
			}
		} catch (Exception e) {			
		
			// report failed job to server
			job.setStatus(Job.JOB_FAILED);
			// Any exception from the computation or the file writers marks the job failed and
			// reports it; the reply is read but not inspected.
			try {
				Socket sock = new Socket(workstation.serverHost, workstation.serverPort);
				ObjectOutputStream outo = new ObjectOutputStream(sock.getOutputStream());			
				outo.flush();
				ObjectInputStream ino = new ObjectInputStream(sock.getInputStream());
				outo.writeObject(new MsgTxt("wstaRequest"));					
				outo.flush();
				outo.writeObject(new MsgTxt("sendingResults"));
				outo.flush();
				outo.writeObject(job);
				outo.flush();
				Msg msg = (Msg) ino.readObject();
				String reply = (String) msg.getBody();
				outo.close();
				ino.close();
				sock.close();
			} catch (IOException ei) {
				System.out.println("Connection broken..");
				System.exit(1);
			} catch (ClassNotFoundException ec) {
				System.out.println("Class not found..");
				System.exit(1);
			}
		}
		
		// send results to server
					
		if (job.getStatus() == Job.JOB_DONE) {

			// The result file is sent only when the server replies "jobNotAborted"; its name
			// matches the one the writer methods produce.
			try {
				Socket sock = new Socket(workstation.serverHost, workstation.serverPort);
				ObjectOutputStream outo = new ObjectOutputStream(sock.getOutputStream());			
				outo.flush();
				ObjectInputStream ino = new ObjectInputStream(sock.getInputStream());
				outo.writeObject(new MsgTxt("wstaRequest"));					
				outo.flush();
				outo.writeObject(new MsgTxt("sendingResults"));
				outo.flush();
				outo.writeObject(job);
				outo.flush();
				Msg msg = (Msg) ino.readObject();
				String reply = (String) msg.getBody();								
				if (reply.equals("jobNotAborted"))
				FileTransfer.sendFile(outo, id + job.getResults());
				outo.close();
				ino.close();
				sock.close();
			} catch (IOException e) {
				System.out.println("Connection broken..");
				System.exit(1);
			} catch (ClassNotFoundException e) {
				System.out.println("Class not found..");
				System.exit(1);
			}
		}


	}
	
	/**
	 * Writes given number to given output file.
	 * @param resultNumber
	 * @param results
	 */
	private void writeNumberToFile(double resultNumber, String results) {
		
		try {
			Writer output = null;
	        // Write errors are only printed, so the caller still marks the job done.
	        output = new BufferedWriter(new FileWriter(id + results));
	        String number = Double.toString(resultNumber);	        	            	        
	        output.write(number);
	        output.close();
        } catch (IOException e) {
	            e.printStackTrace();
        }
	}

	/**
	 * Writes given matrix to given output file.
	 * @param resultMatrix
	 * @param results
	 */
	private void writeMatrixToFile(double[][] resultMatrix, String results) {
		
		// A non-square result stops the process.
		if (resultMatrix.length != resultMatrix[0].length) {
			System.out.println("Bad input matrix dimensions..");
			System.exit(1);
		}
		
		try {
			Writer output = null;
	        output = new BufferedWriter(new FileWriter(id + results));
	        for (int i = 0; i < resultMatrix.length; i++) {
		        for (int j = 0; j < resultMatrix.length; j++) {	            
		            String number = Double.toString(resultMatrix[i][j]);	        	            	        
		            // Each value is followed by a space, including the last, and each row ends
		            // with CRLF.
		            output.write(number + " ");
		        }
		        output.write("\r\n");
	        }
	        output.close();
        } catch (IOException e) {
	            e.printStackTrace();
        }
	}

	/**
	 * Writes given vector to given output file.
	 * @param resultVector
	 * @param results
	 */
	private void writeVectorToFile(double[] resultVector, String results) {
		try {
			Writer output = null;
	        output = new BufferedWriter(new FileWriter(id + results));
	        for (int i = 0; i < resultVector.length; i++) {
	            String number = Double.toString(resultVector[i]);	        	            	        
	            
	            // One value per line, each ending with CRLF.
	            output.write(number + "\r\n");
	        }
	        output.close();
        } catch (IOException e) {
	            e.printStackTrace();
        }
	}

}
