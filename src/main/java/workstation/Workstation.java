/*
 * Connects to a server, announces itself as a workstation with its connection limit, then loops
 * reading command messages and dispatching them. Jobs that arrive are handed to a Slave thread's
 * queue, and the Slave computes them and sends results back through send. send locks the shared
 * output stream so the Slave's writes and this thread's replies cannot interleave. Host-list
 * updates reconfigure the Connector and release the Slave for its next job. A reset replaces the
 * Slave with a fresh thread, and a socket failure marks queued jobs failed and stops both threads.
 */
package workstation;

import Communications.AddressMsg;
import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.Msg;
import Communications.StringMsg;
import Communications.WsListMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

public class Workstation extends Thread{
    
    private Socket link;
    private BufferedReader br;
    private ObjectInputStream ois;
    private ObjectOutputStream oos;
    private Slave wsSlave;
    /**
     * Sent to the server in the opening message and again in reply to MAX_CONN.
     */
    private int MaxConnections;
    /**
     * Keeps the previous host list so its entries can be removed from the connector before a new
     * list is added.
     */
    private LinkedList<AddressMsg> hostList = new LinkedList<>();
    public Connector connector;
    public Equations equation;
    
    public Workstation(String IP, int port, int MaxConnections) throws UnknownHostException, IOException{
        
        link = new Socket(IP,port);
        br = new BufferedReader(new InputStreamReader(System.in));
        InputStream is = link.getInputStream();
        
        System.out.println("Created Stream");
        
        // The ObjectInputStream constructor reads the stream header, so it blocks until the server
        // has written and flushed its own header.
        ois = new ObjectInputStream(is);
        // During deserialization, classes directly in the Communications, java.lang and java.util
        // packages are accepted, and every other class is rejected.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                "Communications.*;java.lang.*;java.util.*;!*"));
        
        System.out.println("Created Input");
        
        oos = new ObjectOutputStream(link.getOutputStream());
        
        System.out.println("Created Output");
        // Flushing sends this side's stream header so the server's ObjectInputStream constructor
        // can return.
        oos.flush();
        
        this.MaxConnections = MaxConnections;
        
        connector = Creator.createConnector();
        equation = Creator.createEquations();
        
        wsSlave = new Slave(this);
       
            // The connector is given this socket's local port before connect is called.
            connector.setPort(link.getLocalPort());
            connector.connect(); 

    }
    
    public Connector getConnector(){
        return connector;
    }
    
    protected Msg receive() throws IOException, ClassNotFoundException
    {
        return (Msg)ois.readObject();
    }
    
    protected void send(Msg m) throws IOException
    {
        // Both this thread and the Slave write here, so writes are serialized on the stream
        // itself.
        synchronized(oos){
            oos.writeObject(m);
        }
    }

    
    @Override
    public void run(){
        int mode = 0;
        try {
            
            StringMsg init = new StringMsg("WS");
            init.setArguments(new String[]{MaxConnections+""});
            // This write skips the lock; that is possible only because the Slave is started on the
            // next line, after it.
            oos.writeObject(init);
            wsSlave.start();
           
        // Each command is read and handled while this object's monitor is held.
        while(!Thread.interrupted())
            synchronized(this){
            
                try{
                    
                   
                   System.out.println("SENDCMD: ");
                   // Every command opens with a StringMsg whose body names it; JOB_SEND and
                   // WORKSTATION_LIST_UPDATE are each followed by a second object read in their
                   // branch.
                   StringMsg CMD_MSG = (StringMsg)receive();
                   String BODY = CMD_MSG.getBody();
                   
                   if(BODY.equals(ControlMessages.JOB_SEND)){
                       JobMsg job = (JobMsg)receive();
                       
                       wsSlave.addJob(job);
                   }
                   else if(BODY.equals(ControlMessages.ABORT_JOB)){
                       
                   }
                   else if(BODY.equals(ControlMessages.PING)){
                       
                       send(new StringMsg("PONG"));
                   }
                   else if(BODY.equals(ControlMessages.JOB_RESET)){
                           System.out.println("STANICA RESETOVANA");     
                       //kod za reset
                           wsSlave.resetJobs();
                           // Interrupting ends the old Slave's loop through its
                           // InterruptedException handler while it waits in takeJob.
                           wsSlave.interrupt();
                           // The new Slave starts with ready false, so it takes no job until the
                           // next list update calls readyNotify.
                           wsSlave = new Slave(this);
                           wsSlave.start();
                           continue;
                   }
                   else if(BODY.equals(ControlMessages.MAX_CONN)){
                       
                       send(new StringMsg(Integer.toString(MaxConnections)));
                   }
                   else if(BODY.equals(ControlMessages.WORKSTATION_LIST_UPDATE)){
                       

                       WsListMsg wsList = (WsListMsg)receive();
                       LinkedList<AddressMsg> list = (LinkedList<AddressMsg>)wsList.getBody();
                       
                           // Old hosts are removed before hostList is replaced, so the connector
                           // ends up holding only the new list's entries.
                           for (AddressMsg c : hostList)
                               connector.removeHost(c.host(), c.port());
                           hostList = list;
                            for (int i=0 ; i<list.size() ; i++){
                                AddressMsg c = list.get(i);
                                System.out.println(c);
                                connector.addHost(c.host(), c.port());
                            }

                       System.out.println("CONNECTED");
                       // Releases the Slave, which has been waiting for this update since its last
                       // job.
                       wsSlave.readyNotify();
                   }

                   else System.out.println("Nepoznata poruka...");
                    
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SocketException ex) {
                    // On a socket error, queued jobs are marked failed, the Slave is interrupted,
                    // and this thread interrupts itself so the while check ends the loop.
                    wsSlave.markAsFailed();
                    System.out.println("WORKSTATION FAILED");
                    wsSlave.interrupt();
                    interrupt();
                }
           }
    
        }catch (IOException ex) {
            // Any other IOException, including one from the opening write, ends run without
            // stopping the Slave.
            Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }
}
