/*
 * Server-side reader thread for one workstation connection; the owner must be a Workstation, or
 * the casts below fail. JOB_STATUS_UPDATE carries a job ID and a new status; it updates the server
 * and notifies the owner on DONE or FAILED. JOB_SEND is followed by a JobMsg, which is saved into
 * srvJobs and replaces the JobList entries with the same ID. WORKSTATION_LIST_UPDATE is echoed
 * back before the owner refreshes its list.
 */
package Communications;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import server.ConnInterface;
import server.Server;
import server.Workstation;

public class WsCommReader extends CommReader {

    public WsCommReader(Server server, Socket link, ObjectInputStream ois, ConnInterface owner)
            throws IOException {
        super(server, link, ois, owner);
    }

    public void setWriter(CommWriter writer) {
        super.setWriter(writer);
    }

    public CommWriter getWriter() {
        return super.getWriter();
    }

    public void run() {
        try {
            while (!Thread.interrupted()) {
                // Reads straight from the stream and casts to StringMsg, so a JobMsg may only
                // arrive directly after a JOB_SEND command.
                StringMsg CMD = (StringMsg) ois.readObject();
                System.out.println("REC: " + CMD);
                String BODY = CMD.getBody();
                if (BODY.equals(ControlMessages.JOB_STATUS_UPDATE)) {//azuriraj status jobova na ws
                    // Argument 0 is the job ID and argument 1 a JobMsg status code; ["12","3"]
                    // marks job 12 DONE.
                    server.updateJobStatus(Integer.parseInt(CMD.getArguments()[0]), Integer.parseInt(CMD.getArguments()[1]));
                    System.out.println(ControlMessages.JOB_STATUS_UPDATE);
                    if (Integer.parseInt(CMD.getArguments()[1]) == JobMsg.DONE) {
                        ((Workstation) owner).jobDoneOrFailed(Integer.parseInt(CMD.getArguments()[0]));
                        System.out.println("JOB DONE");
                    } else if (Integer.parseInt(CMD.getArguments()[1]) == JobMsg.FAILED) {
                        ((Workstation) owner).jobDoneOrFailed(Integer.parseInt(CMD.getArguments()[0]));
                        System.out.println("JOB FAILED");
                    }
                } else if (BODY.equals(ControlMessages.JOB_SEND)) {//workstation salje posao jer je gotov ili propao
                    JobMsg job = (JobMsg) receive();
                    // Writes the job's data into srvJobs under ID-prefixed names and then drops
                    // the arrays. The entry stored below therefore holds only file names and
                    // status until loadMatrices is called.
                    job.saveJobToFile("srvJobs");
                    // No break, so every entry with a matching ID is replaced.
                    for (int i = 0; i < server.JobList.size(); i++) {
                        if (server.JobList.get(i).getID() == job.getID()) {
                            server.JobList.set(i, job);
                        }
                    }
                }
                else if (BODY.equals(ControlMessages.WORKSTATION_LIST_UPDATE)){
                    writer.send(new StringMsg(ControlMessages.WORKSTATION_LIST_UPDATE));
                    ((Workstation)owner).updateWSList();
                }
            }
        } catch (FileNotFoundException ex) {
            // A missing file shows an error dialog and ends the reader thread.
            server.displayMsg("File Not Found Error!!", "ERROR!!", JOptionPane.ERROR_MESSAGE);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(CommReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SocketException ex) {
        } catch (IOException ex) {
            Logger.getLogger(CommReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
