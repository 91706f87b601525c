/*
 * Runs a worker thread that takes queued math jobs one at a time, computes them with an Equations
 * instance, and reports back through the owning Workstation's send method. The Workstation fills
 * the queue with addJob and must call readyNotify before each job can be taken, because run clears
 * ready after every take. Each job reports a RUNNING status, then either the finished job followed
 * by a DONE status or only a FAILED status, and always ends with a request for a fresh workstation
 * list. Queue access goes through this object's monitor.
 */
package workstation;

import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.StringMsg;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

public class Slave extends Thread{
    private Workstation owner;
    private LinkedList<JobMsg> jobQueue;
    
    /**
     * Gates takeJob: readyNotify sets it and run clears it after each take, so one readyNotify
     * allows one job.
     */
    public boolean ready;
    
    
    public Slave(Workstation ws){
        owner = ws;
        ready = false;
        jobQueue = new LinkedList<>();
    }
    
    /**
     * notifyAll wakes a Slave blocked in takeJob so it can re-check its wait condition.
     */
    public synchronized void addJob(JobMsg job){
        jobQueue.add(job);
        this.notifyAll();
    }
    
    public synchronized void markAsFailed(){
    
        // Marks every job still in the queue FAILED but leaves them queued; a job already taken by
        // run is no longer in the list.
        for(int i=0 ; i<jobQueue.size() ; i++){
             JobMsg temp = jobQueue.get(i);
             temp.setStatus(JobMsg.FAILED);
             
        }
    }
    
    public synchronized void readyNotify(){
        ready = true;
        this.notifyAll();
    }
    
    // Blocks until the workstation list is up to date and a job is queued
    public synchronized JobMsg takeJob() throws InterruptedException{
        
        // Both conditions are re-checked after every wake, because notifyAll also fires when only
        // one of them changes, for example when a job arrives while ready is still false.
        while(ready == false || jobQueue.size() == 0)
            this.wait();
        System.out.print("AJDE PROBUDI SE!!!");

        // Jobs are served first in, first out.
        return jobQueue.removeFirst();
    }
    
    public synchronized void resetJobs(){
        jobQueue.clear();
    }
    
    
    @Override
    public void run(){
        
        try {
            
            while(!Thread.interrupted()){
                
                
                JobMsg job = takeJob();
                System.out.println("NEW SLAVE CYCLE");
                ready = false;
                

                String jobOp = job.getOperation();
                
                // A new Equations instance is created for each job.
                Equations eq = Creator.createEquations();
                 
                StringMsg statusUpdate = new StringMsg(ControlMessages.JOB_STATUS_UPDATE);
                statusUpdate.setArguments(new String[]{job.getID()+"", JobMsg.RUNNING+""});
                
                owner.send(statusUpdate);


                try{
                    
                // The operation name picks the Equations call and the output field: solve and
                // getEigenvalueDecomposition fill the out vector, getInverseMatrix and
                // getLUDecomposition fill the out matrix, and getMatrixDeterminant fills the out
                // double; any other name sets no output.
                if(jobOp.equals("solve")){
                    double[] res = eq.solve(job.getInMatrix(), job.getDataVector());
                    job.setOutVector(res);
                } 
                else if(jobOp.equals("getEigenvalueDecomposition")){
                    double[] res = eq.getEigenvalueDecomposition(job.getInMatrix());
                    job.setOutVector(res);
                } 
                else if(jobOp.equals("getInverseMatrix"))
                {
                    double[][] res = eq.getInverseMatrix(job.getInMatrix());
                    job.setOutMatrix(res);
                }
                else if(jobOp.equals("getLUDecomposition")){
                    double[][] res = eq.getLUDecomposition(job.getInMatrix());
                    job.setOutMatrix(res);
                }
                else if(jobOp.equals("getMatrixDeterminant")){
                    double res = eq.getMatrixDeterminant(job.getInMatrix());
                    job.setOutDouble(res);
                } 
                

                job.setStatus(JobMsg.DONE);
                
                // The JOB_SEND marker tells the receiver that the next object is a JobMsg, the
                // same two-object framing that Workstation.run reads.
                owner.send(new StringMsg(ControlMessages.JOB_SEND));
                owner.send(job);

                statusUpdate = new StringMsg(ControlMessages.JOB_STATUS_UPDATE);
                statusUpdate.setArguments(new String[]{job.getID()+"", JobMsg.DONE+""});

                owner.send(statusUpdate);
                
                }catch(RuntimeException ex){
                    // A RuntimeException thrown by the computation or a setter sends only a FAILED
                    // status; the job object itself is not sent back.
                    statusUpdate = new StringMsg(ControlMessages.JOB_STATUS_UPDATE);
                    statusUpdate.setArguments(new String[]{job.getID()+"", JobMsg.FAILED+""});
                    owner.send(statusUpdate);
                    
                }
                // Sent after every job, whether it succeeded or failed; the
                // WORKSTATION_LIST_UPDATE reply reaches Workstation.run, which calls readyNotify
                // and lets this loop take its next job.
                owner.send(new StringMsg(ControlMessages.WORKSTATION_LIST_UPDATE));
            }
            
        } catch (InterruptedException ex) {
            System.out.println("InterruptException!");
            // An interrupt from a reset or a socket failure lands here while waiting in takeJob
            // and discards any queued jobs.
            jobQueue.clear();
        } catch (IOException ex) {
            Logger.getLogger(Slave.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
