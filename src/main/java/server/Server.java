/*
 * Accepts TCP connections, reads a one-message handshake from each and turns the socket into a
 * Workstation or Client thread, while also holding the job queue the other threads share. The
 * constructor binds the port, and run() starts the connection checker and the job scheduler. It
 * then installs the GUI list models and loops on accept until interrupted. Every job method is
 * synchronized on this Server, so appendJob's notifyAll wakes threads blocked in takeJob or
 * popFirstJob.
 */
package server;

import Communications.AddressMsg;
import Communications.ConnectionChecker;
import Communications.JobMsg;
import Communications.StringMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

public class Server extends Thread{
    
    private ServerSocket server;
    private int port;
    public Vector<Workstation> wstations;
    public Vector<Client> clients;
    public LinkedList<JobMsg> JobList;
    private ConnectionChecker cc;
    private JobScheduler scheduler;
    public LinkedList<AddressMsg> updateList;
    public LinkedList<AddressMsg> purgeList;
    /**
     * Last ID handed out; appendJob pre-increments it, so the first job gets ID 1.
     */
    public int jobID = 0;
    public ServerGUI parent; // Pokazivac na glavni prozor aplikacije; 
    
    public Server(int port, ServerGUI parent) throws IOException{
        this.port = port;
        this.parent = parent;
        this.server = new ServerSocket(port);
        this.wstations = new Vector<>();
        this.clients = new Vector<>();
        this.cc = new ConnectionChecker(this.wstations, this);
        this.JobList = new LinkedList<>();
        this.scheduler = new JobScheduler(this);
        this.updateList = new LinkedList<>();
        this.purgeList = new LinkedList<>();
    }
    
    /**
     * Sets the status of the first job with this ID; an unknown ID changes nothing and notifies no
     * waiting thread.
     */
    public synchronized void updateJobStatus(int ID, int status){
        for(int i = 0; i < JobList.size(); i++){
            if(JobList.get(i).getID() == ID){
                JobList.get(i).setStatus(status);
                break;
            }
        }
    }
    
    /**
     * Assigns the next ID, saves the job under srvJobs before queuing it, and returns the new ID.
     * If the save throws, the job is not queued, but jobID has already advanced, so that ID is
     * never used.
     */
    public synchronized int appendJob(JobMsg job) throws FileNotFoundException{
        // Dohvati job ID i povecaj ukupan broj poslova
        job.setID(++jobID);
        
        // Sacuvaj poslov u privremeni direktorijum
        job.saveJobToFile("srvJobs");
        
        // Dodaj u JobList
        JobList.add(job);
        
        System.out.println("NOVI POSAO:\n"+ job);
        
        // Wakes threads waiting in takeJob or popFirstJob now that the list has grown.
        notifyAll();
        return jobID;
    }
    
    // Ceka prvi posao u READY stanju i prebacuje ga u SCHEDULED
    public synchronized JobMsg takeJob() throws InterruptedException{
        JobMsg m = null;
        // Each wait lasts at most 3 seconds, so a job that becomes READY through updateJobStatus,
        // which does not notify, is still found on the next rescan.
        while(m == null){
            for(int i = 0; i < JobList.size(); i++){
                // The m == null test keeps only the first READY job in list order; later READY
                // jobs stay READY for later calls.
                if(JobList.get(i).getStatus() == JobMsg.READY && m == null){
                    m =  JobList.get(i);
                    m.setStatus(JobMsg.SCHEDULED);
                }
            }
            if(JobList.size() == 0 || m == null)
                wait(3000);
        }
        return m;
    }
    
    // PRIPAZI: Uklanja posao bez ikakve provjere statusa
    public synchronized boolean abortJob(int ID){
        for (int i = 0; i < JobList.size(); i++) {
            if(JobList.get(i).getID() == ID){
                // Removes the job and wipes its saved copy under srvJobs; returns false when no
                // job has this ID.
                JobList.remove(i).wipeJob("srvJobs");
                return true;
            }
        }
        return false;
    }
    
    public synchronized int getStatus(int ID){
        for(int i = 0; i < JobList.size(); i++){
            if(JobList.get(i).getID() == ID){
                return JobList.get(i).getStatus();
            }
        }
        // -1 is returned for an ID not in the list.
        return -1;
    }
    
    
    public synchronized void test(){
        System.out.println("UKUPNO: "+JobList.size());
        for(int i = 0; i < JobList.size(); i++){
            System.out.println(JobList.get(i));
        }
    }
    
    /**
     * Blocks with no timeout until the list is non-empty, relying on appendJob's notifyAll, then
     * removes the head whatever its status.
     */
    public synchronized JobMsg popFirstJob() throws InterruptedException{
        while(JobList.size() == 0){
            wait();
        }
        return JobList.removeFirst();
    }

    public void reset(){
        System.out.println("RESET: Lista stanica azurirana");
    }
    
    public void logInfo(String info){
        this.parent.logInfo(info);
    }
    
    public void displayMsg(String body, String header, int flag)
    {
        JOptionPane.showMessageDialog(parent, body, header, flag);
    }
    
    @Override
    public void run(){
        System.out.println("Starting Server");
        this.cc.start();
        this.scheduler.start();
        // New models are installed each time run starts; Client and Workstation later cast these
        // models back to DefaultListModel to remove their own entries.
        DefaultListModel CLImodel = new DefaultListModel();
        DefaultListModel WSmodel = new DefaultListModel();
        this.parent.CLIList.setModel(CLImodel);
        this.parent.WSList.setModel(WSmodel);
        while(!interrupted()){
            Socket sock = null;
            try {
                StringMsg cmd;
                System.out.println("Broj aktivnih konekcija: "+wstations.size());
                System.out.println("Awaiting...");
                sock = server.accept();
                
                // The 4-second timeout covers only the handshake read; a silent peer causes a
                // SocketTimeoutException and is closed, and accepted peers have the timeout
                // cleared below.
                sock.setSoTimeout(4000);
                System.out.println("Connected...");
                // The output stream is created and flushed before the input stream because the
                // ObjectInputStream constructor blocks until it reads the peer's stream header;
                // doing it in this order keeps both ends from waiting on each other.
                ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());
                oos.flush();
                ObjectInputStream ois = new ObjectInputStream(sock.getInputStream());
                // Deserialization is limited to classes in the Communications package, java.lang
                // and java.util; the trailing !* rejects every other class.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "Communications.*;java.lang.*;java.util.*;!*"));
                
                // The first object must be a StringMsg; any other class throws ClassCastException,
                // which the RuntimeException branch handles by closing the socket.
                cmd = (StringMsg) ois.readObject();
                
                System.out.println("ADDRESS:"+sock.getLocalAddress());
                
                if(cmd.getBody().equals("WS")){
                    // The read timeout is cleared so the long-lived reader thread can block
                    // indefinitely.
                    sock.setSoTimeout(0);
                    logInfo("Starting workstation interface...");
                    System.out.println("Starting workstation interface...");
                    // U argumentu je maksimalan broj konekcija koji WS moze da
                    // servisira
                    int maxconn = Integer.parseInt(cmd.getArguments()[0]);
                    Workstation ws = new Workstation(this, sock, ois, oos);
                    // The workstation is registered, listed and given its capacity before its
                    // thread starts, and the scheduler is notified last. A missing or non-numeric
                    // capacity argument throws before this point, and the RuntimeException branch
                    // closes the socket.
                    this.wstations.add(ws);
                    WSmodel.addElement(sock.getRemoteSocketAddress());
                    ws.setMaxJobs(maxconn);
                    ws.start();
                    this.scheduler.WSNotification();
                }else if (cmd.getBody().equals("CLI")){
                    sock.setSoTimeout(0);
                    logInfo("Starting client interface...");
                    System.out.println("Starting client interface...");
                    Client cli = new Client(this, sock, ois, oos);
                    this.clients.add(cli);
                    // The element is the socket's remote address, the same value the Client later
                    // removes when its reader ends.
                    CLImodel.addElement(sock.getRemoteSocketAddress());
                    cli.start();
                }else{
                    // Any other handshake body drops the connection.
                    sock.close();
                }
                System.out.println("IDEMO");
            } catch (StreamCorruptedException ex) {
                System.err.println("StreamCorruptedException");
                try {
                    sock.close();
                } catch (IOException ex1) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (SocketTimeoutException ex){
                System.err.println("SocketTimeoutException");
                try {
                    sock.close();
                } catch (IOException ex1) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (RuntimeException ex){
                System.err.println("Neispravna poruka");
                try {
                    sock.close();
                } catch (IOException ex1) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SocketException ex){
                System.err.println("Client disconnected");
            } catch (IOException ex) {
                Logger.getLogger(Server.class.getName()).log(Level.SEVERE, null, ex);
            } 
        }
        System.out.println("Stopping Server");
    }
    
    
}
