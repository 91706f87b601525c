/*
 * Runs a background thread that hands queued jobs to connected workstations one at a time. It
 * waits on its own monitor until the server's workstation list is non-empty, then takes a job from
 * the server and scans the workstations. The first that can accept the job has the job recorded
 * against it and receives a JOB_SEND message followed by the job. Errors are reported and the loop
 * goes on, while an interrupt ends it.
 */
package server;

import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.StringMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

public class JobScheduler extends Thread {
    Server server;

    public JobScheduler(Server srv) {
        server = srv;
    }

    // Awake the scheduler on the workstation availability
    public synchronized void WSNotification() { notifyAll(); }

	@Override
    public void run() {
        JobMsg job;
        int i;
        boolean sent = false;

        while (!Thread.interrupted()) {
            try {
                sent = false;

                // Wait until at least one workstation is connected
                while (server.wstations.size() == 0)
                    synchronized (this) {
                        wait();
                    }

                // Retrieve the job from the job queue
                job = server.takeJob();
                System.out.println("Uzimam posao:\n" + job);

                // Try to send the current job until the workstation is found
                while (!sent) {
                    System.out.println("Trazim slododnu radnu stanicu...");
                    for (i = 0; i < server.wstations.size(); i++)
                        if (server.wstations.elementAt(i).canAcceptJob()) {
                            // Matrices are loaded from srvJobs only for this send and released
                            // right after it.
                            job.loadMatrices("srvJobs");

                            sent = true;
                            Workstation ws = server.wstations.elementAt(i);
                            ws.jobAssigned(job);
                            ws.send(new StringMsg(ControlMessages.JOB_SEND));
                            ws.send(job);

                            job.freeMatrices(false, "srvJobs");
                            break;
                        }

                    // Wait up to 1s before searching again
                    synchronized (this) {
                        // This wait also runs after a successful send, so each dispatch is
                        // followed by up to a second's pause unless WSNotification wakes the
                        // thread.
                        wait(1000);
                    }
                }
            }
            catch (FileNotFoundException ex) { server.displayMsg("File Not Found Error!!", "ERROR!!", JOptionPane.ERROR_MESSAGE); }
            catch (IOException ex) { Logger.getLogger(JobScheduler.class.getName()).log(Level.SEVERE, null, ex); }
            catch (InterruptedException ex) { System.err.println(ex.getMessage()); interrupt(); }
        }
    }

    public void test() {}
}
