/*
 * Represents one connected workstation. It runs reader and writer threads over the socket and
 * counts the jobs the scheduler gives it against the capacity sent in its handshake. The count
 * rises in jobAssigned and falls in jobDoneOrFailed or resetJobs, and canAcceptJob compares it
 * with maxJobs. When the reader ends, it marks itself disconnected and removes its entry from the
 * GUI workstation list.
 */
package server;

import Communications.AddressMsg;
import Communications.CommWriter;
import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.Msg;
import Communications.StringMsg;
import Communications.WsCommReader;
import Communications.WsListMsg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

public class Workstation extends ConnInterface{
    
    private Socket link;
    private Server server;
    private WsCommReader reader;
    private CommWriter writer;
    private boolean isAlive;
    /**
     * Stays 0 until Server calls setMaxJobs, so canAcceptJob returns false before then.
     */
    private int maxJobs;
    private int assignedJobs;
    public LinkedList<JobMsg> myJobList;
    public LinkedList<String> hostList; 
    
    public Workstation(Server srv, Socket link, ObjectInputStream ois, ObjectOutputStream oos)throws IOException{
        super(link);
        this.server = srv;
        this.link = link;
        this.writer = new CommWriter(link,oos);
        this.reader = new WsCommReader(srv, link, ois, this);
        this.isAlive = true;
        this.maxJobs = 0;
        this.assignedJobs = 0;
        this.myJobList = new LinkedList<>();
        this.hostList = new LinkedList<>();
    }
    
    public void setMaxJobs(int max){
        this.maxJobs = max;
    }
    
    public int getMaxJobs(){
        return this.maxJobs;
    }
    
    public int getJobCount(){
        return this.assignedJobs;
    }
    
    public void resetJobs() throws IOException{
        // Only the counter is zeroed; myJobList keeps its entries.
        this.assignedJobs = 0;
        send(new StringMsg(ControlMessages.JOB_RESET));
    }
    
    /**
     * Removes the first job with this ID and lowers the count by one; an ID not in the list
     * changes nothing.
     */
    public void jobDoneOrFailed(int ID){
        for (int i = 0; i < this.myJobList.size(); i++) {
            if(myJobList.get(i).getID() == ID){
                this.myJobList.remove(i);
                this.assignedJobs--;
                break;
            }
        }
    } 
    
    public void updateWSList() throws IOException{
        LinkedList<AddressMsg> list = new LinkedList<>();
        this.hostList.clear();
        // Collects every other registered workstation, skipping this one by reference, and keeps
        // the same host:port strings in hostList.
        for(int i = 0; i < this.server.wstations.size(); i++){
            if(this.server.wstations.get(i)!= this){
                list.add(new AddressMsg(this.server.wstations.get(i).socketAddres()));
                this.hostList.add(this.server.wstations.get(i).socketAddres());
            }
        }
        this.writer.send(new WsListMsg(list));
    }
    
    public void jobAssigned(JobMsg job) throws IOException{
        // When the job list is empty, a WORKSTATION_LIST_UPDATE control message is sent first,
        // then the peer list follows straight after.
        if(this.myJobList.size() == 0){
            send(new StringMsg(ControlMessages.WORKSTATION_LIST_UPDATE));
            updateWSList();
        }
        
        this.myJobList.add(job);
        this.assignedJobs++;
    }
    
    public boolean canAcceptJob(){
        // For example, with maxJobs 2 it accepts jobs while assignedJobs is 0 or 1.
        return this.assignedJobs < this.maxJobs;
    }
    
    public String IP(){
        return link.getInetAddress().getHostAddress();
    }
    
    public boolean isConnected(){
        return this.isAlive;
    }
    
    public void send(Msg m) throws IOException{
            writer.send(m);
    }
    
    @Override
    public void run(){
        try{
            this.writer.start();
            this.reader.setWriter(this.writer);
            this.reader.start();
            // Cekaj dok reader ne bude zavrsio
            this.reader.join();
            // Reached only after a normal join; if the join is interrupted, isAlive stays true.
            this.isAlive = false;
        } catch (InterruptedException ex) {
            Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
        } 
        
        // Izbrisi se iz liste
        DefaultListModel model = (DefaultListModel) server.parent.WSList.getModel();
        // Removes the same remote address that Server added to the workstation list model.
        model.removeElement(RemoteAddress);
    }
    
}
