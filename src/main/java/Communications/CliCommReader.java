/*
 * Server-side reader thread for one client connection. It loops reading a command StringMsg,
 * compares its body with the ControlMessages constants, and answers through the writer, which must
 * be set with setWriter before run starts. JOB_SEND is followed on the same stream by a JobMsg,
 * which the server registers; the assigned ID is sent back. JOB_RESULT, ABORT_JOB and JOB_STATUS
 * take the job ID as their first argument. The loop ends when the thread is interrupted or when an
 * exception escapes the read-and-dispatch body; a read timeout also closes the socket.
 */
package Communications;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import server.ConnInterface;
import server.Server;

public class CliCommReader extends CommReader {

    public CliCommReader(Server server, Socket link, ObjectInputStream ois, ConnInterface owner)
            throws IOException {
        super(server, link, ois, owner);
    }

    public void run() {
        try {
            while (!Thread.interrupted()) {
                // Each object read at this point is cast to StringMsg, so a client must send a
                // command before any payload object. Any other type throws ClassCastException,
                // which none of the catches below handle, so the thread ends.
                StringMsg CMD = (StringMsg)receive();
                String BODY = CMD.getBody();  
                System.out.println("COMMAND: "+ BODY);
                if (BODY.equals(ControlMessages.JOB_SEND)) {
                    // The job object is read as the very next message after the JOB_SEND command.
                    // The ID returned by appendJob goes back as a decimal string, for example "7".
                    JobMsg job = (JobMsg)receive();
                    int ID = server.appendJob(job);
                    writer.send(new StringMsg(Integer.toString(ID)));
                } else if (BODY.equals(ControlMessages.JOB_RESULT)) { //provjeri da li posao zavrsen
                    String[] args = CMD.getArguments();
                    // When server.getStatus reports -1 for this ID, the reply "NOT DONE:-1" is
                    // written before the list scan below runs.
                    if (server.getStatus(Integer.parseInt(args[0])) == -1) writer.send(new StringMsg("NOT DONE:-1"));
                    // Linear scan of the server's shared JobList, comparing each job's ID with the
                    // parsed first argument; break stops at the first match.
                    for (int i = 0; i < server.JobList.size(); i++) { //gledaj u JobList i nadji posao
                        if (server.JobList.get(i).getID() == Integer.parseInt(args[0])) {
                            // A finished job produces a two-message reply: "OK" and then the
                            // JobMsg itself. Its matrices are first read back from the srvJobs
                            // folder, so the sent object carries data again.
                            if (server.JobList.get(i).getStatus() == JobMsg.DONE) { //ako je DONE salji rezultate
                                writer.send(new StringMsg("OK"));
                                server.JobList.get(i).loadMatrices("srvJobs");//ucitaj matrice s diska u JobMsg objekat
                                writer.send(server.JobList.get(i));
                            } else { //u suprotnom vrati poruku NOT DONE sa statusom
                                // The status code follows the colon; a RUNNING job, for example,
                                // gives "NOT DONE:2".
                                writer.send(new StringMsg("NOT DONE:"+server.JobList.get(i).getStatus()));
                            }
                            break;
                        }
                    }
                } else if (BODY.equals(ControlMessages.ABORT_JOB)) {
                    String[] args = CMD.getArguments();
                    // No reply is sent for an abort.
                    server.abortJob(Integer.parseInt(args[0])); //abortuj posao s datim ID-om
                } else if (BODY.equals(ControlMessages.JOB_STATUS)) { //provjeri da li posao
                    //zavrsen(posalji status)
                    String[] args = CMD.getArguments();
                    // The reply is the status as a plain integer string, using the codes defined
                    // in JobMsg.
                    writer.send(new StringMsg(Integer.toString(server.getStatus(Integer.parseInt(args[0])))));
                } else {
                    // An unknown command is only printed, and the loop goes on reading.
                    System.out.println("Nepoznata poruka...");
                }
            }
        } catch (EOFException ex) {
        } catch (SocketTimeoutException ex) {
            // On a read timeout the socket itself is closed before the thread ends.
            try {
                System.out.println("SocketTimeoutException");
                link.close();
            } catch (IOException ex1) {
                Logger.getLogger(CliCommReader.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(CommReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SocketException ex) {
        } catch (IOException ex) {
            Logger.getLogger(CommReader.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
