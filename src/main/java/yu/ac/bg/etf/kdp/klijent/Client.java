/*
 * Drives the client side of a job protocol over object streams, where every request opens a new
 * socket to the dispatcher and starts with a "cliRequest" text message followed by the operation
 * name. sendJob reads a key=value command file through parseJobFile into the four fields, uploads
 * the input files with FileTransfer and records the returned job id in job_data.txt. getResults
 * and abortJob send a job id, read the server's answers in a fixed order and remove that id's line
 * from job_data.txt. The three public operations are synchronized, so on one instance they run one
 * at a time over the shared fields and the job data file.
 */
package yu.ac.bg.etf.kdp.klijent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;

import yu.ac.bg.etf.kdp.klase.FileTransfer;
import yu.ac.bg.etf.kdp.klase.Job;
import yu.ac.bg.etf.kdp.klase.Msg;
import yu.ac.bg.etf.kdp.klase.MsgTxt;

/**
 * Klasa predstavlja objekat na korisnikovoj mjasini. Omogucava korisniku
 * slanje poslova na izvrsavanje klasteru serverskih masina i korisniku
 * da dobije rezultate tih poslova.
 */

 public class Client {

     /**
      * Set by parseJobFile from the command file; command is null when the file was rejected, and
      * data is null when no second input file is given.
      */
     private String command;
     private String inMatrix;
     private String data;
     private String result;

     /**
      * Host (IP adresa) i port serverske masine (dispatcher-a) na koju klijent salje svoje poslove u cilju
      * izvrsavanja.
      */	
    private String serverHost;
     private int serverPort;

     /**
      * Defaults to a dispatcher on the local machine at port 2001.
      */
     public Client() {
        this("localhost", 2001);
     }
     
     /**
      * Stores the dispatcher address and makes sure job_data.txt exists: opening it for reading
      * only tests for it, and when that fails an append-mode open creates an empty file without
      * touching an existing one.
      */
     public Client(String serverHost, int serverPort){
       this.serverHost = serverHost;
       this.serverPort = serverPort;
       //create job data file
       try {
         FileInputStream f = new FileInputStream("job_data.txt");
         f.close();
       } catch (FileNotFoundException noExists) {
         try {
            FileOutputStream f = new FileOutputStream("job_data.txt", true);
         }  catch (FileNotFoundException ioError) {
              System.out.println("Unable to acces job data file..");
         }
       } catch (IOException ioError) {
         System.out.println("Unable to acces job data file..");
       }
     }
     
     /**
      * Returns the id the server assigns, or -1 when the command file is rejected, an input file
      * is missing or the connection fails; on success the id is appended to job_data.txt as a line
      * such as "Job 7".
      */
     public synchronized int sendJob(String comFileName){
       
		 int jobId = -1;
       //parse job file
       parseJobFile(comFileName);
       if (command == null){
		 System.out.println("Bad command file format..");
		 return jobId; 
       }
       
	// Opening and closing each input file only checks that it exists; a missing file ends the call
	// with -1 before any connection is made.
	try {
	   FileInputStream f = new FileInputStream(inMatrix);
	   f.close();
	   if (data != null) {
	     f = new FileInputStream(data);
	     f.close();
	   }
	} catch (FileNotFoundException noExists) {
	   return jobId;
	} catch (IOException ioError) {
	}
		 
	
       Socket clientSocket = null;
       try {
        clientSocket = new Socket(serverHost, serverPort);
        try {
          // Blocking reads on this socket give up after 10 seconds with an IOException, which the
          // handler below turns into a return of -1.
          clientSocket.setSoTimeout(10000);
          OutputStream os         = clientSocket.getOutputStream();
          InputStream is          = clientSocket.getInputStream();
          ObjectOutputStream outo = new ObjectOutputStream(os);
          // The object output header is flushed before the ObjectInputStream is built, since that
          // constructor blocks until it reads the peer's header; if both ends waited for a header
          // first, neither would proceed.
          outo.flush();
          ObjectInputStream ino = new ObjectInputStream(is);
          BufferedOutputStream bos = new BufferedOutputStream(os);
          BufferedInputStream  bis = new BufferedInputStream(is);
          
          // Four text messages go out in a fixed order: request kind, operation, command, then
          // result file name.
          Msg msg = new MsgTxt("cliRequest");
          outo.writeObject(msg);
          outo.flush();

          msg = new MsgTxt("newJob");
          outo.writeObject(msg);
          outo.flush();

          msg = new MsgTxt(command);
          outo.writeObject(msg);
          outo.flush();

          msg = new MsgTxt(result);
          outo.writeObject(msg);
          outo.flush();

          // send input matrix (a.txt)
          System.out.println("Sending input matrix..");
          // sendFile first writes this machine's host name and listening port as two text
          // messages, then serves the file over a separate socket, so the matrix bytes never pass
          // through outo.
          FileTransfer.sendFile(outo, inMatrix);
          System.out.println("Input matrix sent..");
          
          // A "sendingB" or "notSendingB" message tells the other side whether a second file
          // transfer follows.
          if (data != null) {
            msg = new MsgTxt("sendingB");
            outo.writeObject(msg);
          	outo.flush();
    
          	// send vector b to x (used for systems or vector data)
    	    System.out.println("Sending result/variable vector..");
            FileTransfer.sendFile(outo, data);
            System.out.println("Vector sent..");
          } else {
            msg = new MsgTxt("notSendingB");
            outo.writeObject(msg);
          	outo.flush();
          }
           
          // The server answers with the Job object it created; its id is the one returned and
          // recorded locally.
          Job job = (Job) ino.readObject();
          jobId   = job.getId();
          outo.close();
          ino.close();
          clientSocket.close();
        } catch (UnknownHostException uhe) {
		   System.out.println("Unknown host..");
		   clientSocket.close();
		   return jobId;
        } catch (IOException ioe) {
		   System.out.println("Connection could not be established..");
		   clientSocket.close();
		   return jobId;
        } catch (ClassNotFoundException cnfe) {	
          System.out.println("Class not found..");
          clientSocket.close();
          System.exit(1);
        }
      } catch (UnknownHostException e) {
          e.printStackTrace();
          return jobId;
      } catch (IOException e) {
         e.printStackTrace();
         return jobId;
      }
      System.out.println("Job sent to server..");
      //add job to job data file
      
      try {
		// Append mode keeps the ids already recorded; each successful submission adds one line.
		FileOutputStream f = new FileOutputStream("job_data.txt", true);
	     PrintWriter data = new PrintWriter(f);
		data.println("Job " + jobId);
		data.close();
	} catch (FileNotFoundException noExists) {
	  System.out.println("Job data file could not be found..");
	}
      
	return jobId;
     }

     
     /**
      * Parsira komandni fajl i postavlja command, inMatrix, data i result.
      * Ako fajl nije ispravan, command se postavlja na null.
      */ 
     private void parseJobFile(String comFileName) {
        ArrayList list = null;

        try{
          // Each element of the list is one line of the command file split on "=", taken as a
          // String array of key and value; lines are consumed from the front with remove(0).
          list = FileParser.parseDelimitedFile(comFileName, "=");
          try{
            // Expected order is command, inMatrix, an optional data line, then result; running out
            // of lines throws from remove(0), which the handler below turns into a rejection.
            String line[] = (String[]) list.remove(0);
            if ((line.length != 2) ||
                (!line[0].equals("command")) ) {
              command = null;
              return;
            } else {
              command = new String(line[1]);
              // Only the listed operation names are accepted; any other value sets command to
              // null.
              if (!command.equals("solve") &&
                  !command.equals("calculate") &&
                  !command.equals("getLUDecomposition") &&
                  !command.equals("getEigenvalueDecomposition") &&
                  !command.equals("getLUDecomposition") &&
                  !command.equals("getInverseMatrix") &&
                  !command.equals("getMatrixDeterminant") ){
                  command = null;
                  return;
              }
            }
            line = (String[]) list.remove(0);
            if ((line.length != 2) || (!line[0].equals("inMatrix")) ) {
              command = null;
              return;
            } else {
              inMatrix = new String(line[1]);
            }
            line = (String[]) list.remove(0);
            // By operator precedence this rejects a line unless it has two parts and its key is
            // data or result; with data=b.txt the next line must be result, while result=x.txt
            // alone leaves data null.
            if ((line.length != 2) || (!line[0].equals("data")) && (!line[0].equals("result"))) {
              command = null;
              return;
            } else {
              if (line[0].equals("data")) {
                data     = new String(line[1]);
                line     = (String[]) list.remove(0);
                if ((line.length != 2) || (!line[0].equals("result"))) {
                  command = null;
                  return;
                } else {
                  result = new String(line[1]);
                }
              } else {
                result = new String(line[1]);
                data   = null;
              }
            }
          }catch (Exception e) {
            System.out.println("Bad command file..");
            command = null;
            return;
          }
          // Opening a FileWriter creates or empties the named result file; if it cannot be opened
          // the command file is treated as invalid.
          try {
			FileWriter fos = new FileWriter(result);
		  } catch (FileNotFoundException e) {
			 command = null;
			 return;
		  }
        } catch (Exception e) {
          System.out.println("Command file error..");
          command = null;
          return;
        }
     }

     /****************************************************************************************
      *
      * Ova metoda formira i salje serveru poruku sa komandom za slanje i preuzimanje rezultata
      * iz datog posla.
      *
      ****************************************************************************************/ 
     public synchronized void getResults(int jobId){
        Socket clientSocket;
        try {
          clientSocket   = new Socket(serverHost, serverPort);
          ObjectOutputStream outo = new ObjectOutputStream(clientSocket.getOutputStream());
          ObjectInputStream ino   = new ObjectInputStream(clientSocket.getInputStream());
          Msg msg = new MsgTxt("cliRequest");
          outo.writeObject(msg);
          outo.flush();
          msg = new MsgTxt("getResults");
          outo.writeObject(msg);
          outo.flush();
          msg = new MsgTxt(jobId + "");
          outo.writeObject(msg);
          outo.flush();
          // Replies are read in a fixed order: "jobExists" or "jobNotExists", then for an existing
          // job a status text, and for "jobDone" the Job object whose results name becomes the
          // local output file.
          try {
            msg = (Msg) ino.readObject();
            String ack = (String) msg.getBody();
            if (ack.equals("jobExists")) {
                msg = (Msg) ino.readObject();
                String status = (String) msg.getBody();
                if (status.equals("jobDone")){
                  Job job = (Job) ino.readObject();
                  // receive result matrix from fms machine (x.txt)
                   System.out.println("Recieving result matrix (x.txt)..");
                   // recieveFile reads the sender's host and port from ino, connects there and
                   // writes every byte it gets until the sender closes the connection.
                   FileTransfer.recieveFile(ino, job.getResults());
                   System.out.println("Result matrix recieved (x.txt)..");
                 } else if ((status.equals("jobAborted")) || (status.equals("jobFailed"))) {
                     System.out.println("Job failed or aborted by user..");
                 }
            } else if (ack.equals("jobNotExists")) {
              System.out.println("Results not recieved because job is not on server..");
            } else {
              System.out.println("Bad protocol message..");
              System.exit(1);
            }
            
            //delete job from client job data file
             try {
               // The local record is dropped whatever the job's outcome: done, failed, aborted or
               // unknown to the server.
               BufferedReader data = new BufferedReader(
                                         new InputStreamReader(
                                             new FileInputStream("job_data.txt")));

               // All lines are read before the file is reopened with append false, which truncates
               // it; only lines whose second space-separated token is not jobId are written back,
               // so with "Job 3" and "Job 5" and jobId 5 only "Job 3" remains.
               LinkedList l = new LinkedList();
               String line = data.readLine();
               while(line != null){
                 l.add(line);
                 line = data.readLine();
               }
               FileOutputStream f = new FileOutputStream("job_data.txt", false);
               PrintWriter data1 = new PrintWriter(f);
               for (int i =0; i < l.size(); i++) {
                 line = (String)l.get(i);
                 String[] ar = line.split(" ");
                 if (Integer.parseInt(ar[1]) != jobId) {
                   data1.write(line + "\n");
                 }
               }
               data1.close();
               data.close();
            }  catch (FileNotFoundException e) {
                System.out.println("Job data file could not be found..");
            }
              
             
          } catch (ClassNotFoundException cnfe) {
            System.out.println("Class not found..");
            System.exit(1);
          }
        } catch (IOException e) {
          System.out.println("Connection broken..");
          System.exit(1);
        }
     }

     /**
      * Asks the server to abort jobId; the local record is removed only when the server confirms
      * with "jobExists" followed by "jobAborted", and any other status ends the process.
      */
     public synchronized void abortJob(int jobId){
        Socket clientSocket;
        try {
          clientSocket   = new Socket(serverHost, serverPort);
          ObjectOutputStream outo = new ObjectOutputStream(clientSocket.getOutputStream());
          ObjectInputStream ino   = new ObjectInputStream(clientSocket.getInputStream());
          Msg msg = new MsgTxt("cliRequest");
          outo.writeObject(msg);
          outo.flush();
          msg = new MsgTxt("abortJob");
          outo.writeObject(msg);
          outo.flush();
          msg = new MsgTxt(jobId + "");
          outo.writeObject(msg);
          outo.flush();
          try {
            msg = (Msg) ino.readObject();
            String ack = (String) msg.getBody();
            if (ack.equals("jobExists")) {
              msg = (Msg) ino.readObject();
              String status = (String) msg.getBody();
              if (status.equals("jobAborted")) {
                 //delete job from client job data file
                 try {
                   BufferedReader data = new BufferedReader(
                                              new InputStreamReader(
                                                   new FileInputStream("job_data.txt")));

                   // Same rewrite as in getResults: lines are buffered, the file is truncated, and
                   // every line except the one for jobId is written back.
                   LinkedList l = new LinkedList();
                   String line = data.readLine();
                   while(line != null){
                     l.add(line);
                     line = data.readLine();
                   }
                   FileOutputStream f = new FileOutputStream("job_data.txt", false);
                   PrintWriter data1 = new PrintWriter(f);
                   for (int i =0; i < l.size(); i++) {
                     line = (String)l.get(i);
                     String[] ar = line.split(" ");
                     if (Integer.parseInt(ar[1]) != jobId) {
                       data1.write(line + "\n");
                     }
                   }
                   data1.close();
                   data.close();
                } catch (FileNotFoundException e) {
                     System.out.println("Job data file could not be found..");
                }
              } else {
                   System.out.println("Bad protocol message..");
                   System.exit(1);
              }
            } else if(ack.equals("jobNotExists")){
                System.out.println("Job not aborted because job is not on server..");
            } else {
                System.out.println("Bad protocol message..");
                System.exit(1);
            }
          } catch (ClassNotFoundException cnfe){
              System.out.println("Class not found..");
              System.exit(1);
          }
        } catch (IOException e) {
          System.out.println("Connection broken..");
          System.exit(1);
        }
     }
     
      /**
       * Submits command.txt to a dispatcher on localhost port 4002 instead of the default 2001.
       */
      public static void main(String[] args) {
		  Client cli = new Client("localhost", 4002);
		  cli.sendJob("command.txt");
     }
 }
