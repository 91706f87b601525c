/*
 * Runs a client thread that talks to a job server over one socket by exchanging serialized Msg
 * objects, driven by command strings that the GUI queues. The GUI calls putMessage, and run takes
 * each command with takeMessage and hands it to sendNewJob, getJobResult, abortJob or
 * getJobStatus. Each of those writes a request and reads the reply right away on the same streams,
 * so exchanges happen one at a time on this thread. The job an action targets is taken from column
 * 0 of the table's selected row, and results update both that table and JobList.
 */
package client;

import Communications.ControlMessages;
import Communications.JobMsg;
import Communications.Msg;
import Communications.StringMsg;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class Client extends Thread {

    private Socket link;
    private BufferedReader br;
    private ObjectInputStream ois;
    private ObjectOutputStream oos;
    ClientGUI parent;
    /**
     * Jobs this client has sent, each carrying the ID the server assigned.
     */
    LinkedList<JobMsg> JobList;
    /**
     * FIFO of pending GUI commands, guarded by this object's monitor through takeMessage and
     * putMessage.
     */
    LinkedList<String> messageBuffer;

    public Client(String IP, int port, ClientGUI gui) throws UnknownHostException, IOException {
        parent = gui;
        link = new Socket(IP, port);
        br = new BufferedReader(new InputStreamReader(System.in));
        InputStream is = link.getInputStream();
        System.out.println("Created Stream");
        // The ObjectInputStream constructor blocks until the peer's stream header arrives, so the
        // server must create its output stream before this side can go on to create its own.
        ois = new ObjectInputStream(is);
        System.out.println("Created Input");
        oos = new ObjectOutputStream(link.getOutputStream());
        System.out.println("Created Output");
        // Pushes this side's stream header to the server at once instead of waiting for the first
        // object.
        oos.flush();
        messageBuffer = new LinkedList<>();
        JobList = new LinkedList<>();
    }

    private Msg receive() throws IOException, ClassNotFoundException {
        return (Msg) ois.readObject();
    }

    private void send(Msg m) throws IOException  {
        oos.writeObject(m);

    }

    public void close() throws IOException {
        ois.close();
        oos.close();
        link.close();
    }

    /**
     * Waits while the buffer is empty, re-checking after each wakeup, then returns and removes the
     * oldest command.
     */
    public synchronized String takeMessage() throws InterruptedException {
        while (messageBuffer.size() == 0) {
            wait();
        }
        return messageBuffer.removeFirst();
    }

    public synchronized void putMessage(String message) {
        messageBuffer.add(message);
        // Wakes the run thread if it is waiting in takeMessage.
        notifyAll();
    }

    /**
     * Protocol order: the JOB_SEND notice, then the job, then a reply whose body is the new ID in
     * decimal text. A non-numeric body makes parseInt throw NumberFormatException before the job
     * is stored, saved or shown.
     */
    public void sendNewJob(JobMsg job) throws IOException, ClassNotFoundException, FileNotFoundException {
        send(new StringMsg(ControlMessages.JOB_SEND)); //POSALJI OBAVJESNI STRING
        send(job); //posalji job
        StringMsg ID = (StringMsg) receive();
        job.setID(Integer.parseInt(ID.getBody()));
        JobList.add(job);
        job.saveJobToFile("cliJobs");
        String[] info = job.getInfo();
        DefaultTableModel model = (DefaultTableModel) parent.jobTable.getModel();
        model.addRow(info);
        parent.txtCommand.setText("");
    }

    /**
     * Returns the server's numeric status code, which run maps to a name.
     */
    public int getJobStatus(int ID) throws IOException, ClassNotFoundException {
        StringMsg m = new StringMsg(ControlMessages.JOB_STATUS);
        m.setArguments(new String[]{Integer.toString(ID)});
        send(m);
        StringMsg response = (StringMsg) receive();
        System.out.println(response);
        return Integer.parseInt(response.getBody());
    }

    /**
     * No reply is read after the abort request. The selected table row is removed, and run takes
     * the ID from that same row, so the two match. Only the first JobList entry with this ID has
     * its file wiped and is removed.
     */
    public void abortJob(int ID) throws IOException, ClassNotFoundException, FileNotFoundException {
        StringMsg m = new StringMsg(ControlMessages.ABORT_JOB);
        m.setArguments(new String[]{Integer.toString(ID)});
        send(m);

        DefaultTableModel model = (DefaultTableModel) parent.jobTable.getModel();
        System.out.println("Seleced: " + parent.jobTable.getSelectedRow() + " " + ID);
        model.removeRow(parent.jobTable.getSelectedRow());

        for (int i = 0; i < JobList.size(); i++) {
            if (JobList.get(i).getID() == ID) {
                JobList.get(i).wipeJob("cliJobs");
                JobList.remove(i);
                break;
            }
        }
    }

    /**
     * The server first answers with a status string, and a JobMsg follows only when that string is
     * "OK". The received job replaces the local entry with the same ID. If no entry matches, the
     * job is discarded and false is returned.
     */
    public boolean getJobResult(int ID) throws IOException, ClassNotFoundException, FileNotFoundException {
        StringMsg m = new StringMsg(ControlMessages.JOB_RESULT);
        m.setArguments(new String[]{Integer.toString(ID)});
        send(m);
        StringMsg status = (StringMsg) receive();
        if (status.getBody().equals("OK")) {
            JobMsg job = (JobMsg) receive();
            for (int i = 0; i < JobList.size(); i++) {
                if (JobList.get(i).getID() == ID) {
                    JobList.set(i, job);
                    job.saveJobToFile(null);
                    return true;
                }
            }
        }
        return false;
    }

    public void displayMsg(String body, String header, int flag) {
        JOptionPane.showMessageDialog(parent, body, header, flag);
    }

    public void run() {

        int mode = 0;
        try {
            // identify this connection as a client
            oos.writeObject(new StringMsg("CLI"));
            while (!Thread.interrupted() && link != null) {
                // The wait inside takeMessage releases this monitor, so putMessage can still add
                // commands. Once a command is taken, though, the lock is held for the whole
                // exchange, and putMessage calls block until it ends.
                synchronized (this) {
                    System.out.println("SENDCMD: ");

                    String BODY = "";
                    BODY = takeMessage();

                        System.out.println("REC: "+BODY);

                        if (BODY.equals(ControlMessages.JOB_SEND)) {
                            JobMsg job = parent.newJob;
                            sendNewJob(job);
                            parent.displayMessage("Job has been sent successfully.", "OK!", 1);

                        } else if (BODY.equals(ControlMessages.JOB_RESULT)) {
                            boolean succ;
                            // Column 0 of the selected row holds the job ID as text.
                            succ = getJobResult(Integer.valueOf(parent.jobTable.getValueAt(parent.jobTable.getSelectedRow(), 0).toString()));
                            if (succ) {
                                parent.displayMessage("Result fetched!", "Success!", 1);

                            } else {
                                parent.displayMessage("ERROR!!!", "ERROR!!!", 1);
                            }
                        } else if (BODY.equals(ControlMessages.ABORT_JOB)) {
                            abortJob(Integer.valueOf(parent.jobTable.getValueAt(parent.jobTable.getSelectedRow(), 0).toString()));
                            parent.displayMessage("Job aborted", "Success!", 1);

                        } else if (BODY.equals(ControlMessages.JOB_STATUS)) {
                            int status = getJobStatus(Integer.valueOf(parent.jobTable.getValueAt(parent.jobTable.getSelectedRow(), 0).toString()));
                            String stat = "";
                            // For example, a reply body of "3" gives DONE. Any code outside 0 to 4
                            // leaves stat empty.
                            switch (status) {
                                case 0:
                                    stat = "READY";
                                    break;
                                case 1:
                                    stat = "SCHEDULED";
                                    break;
                                case 2:
                                    stat = "RUNNING";
                                    break;
                                case 3:
                                    stat = "DONE";
                                    break;
                                case 4:
                                    stat = "FAILED";
                                    break;
                            }
                            parent.displayMessage("Job status: " + stat, "OK!", 1);

                        } else {
                            System.out.println("Nepoznata poruka...");
                        }

                }

            }
        } catch (SocketException ex) {
            // A socket error or end of stream means the server connection is gone. The loop ends
            // and this thread finishes after the message.
            parent.displayMessage("ERROR!", "NOT CONNECTED", 0);
        } catch (EOFException ex) {
            parent.displayMessage("ERROR!", "NOT CONNECTED", 0);

        } catch (java.io.FileNotFoundException ex) {
            displayMsg("File Not Found Error!!", "ERROR!!", 0);

        } catch (InterruptedException ex) {
            // Any of these exceptions also ends run, so no further queued commands are processed.
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
