/*
 * Sends Msg objects over one socket's ObjectOutputStream, either directly through send or
 * asynchronously. With the asynchronous path, insertNewObject queues a message and wakes the
 * thread, and run takes messages in FIFO order and sends each one. The queue is guarded by this
 * object's monitor. send counts what it writes and resets the stream periodically.
 */
package Communications;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommWriter extends SocketBase {
    /* Klasa koja je "zaduzena" za slanje poruka kroz
     * socket, na kojem ugradjuje OOS
     */

    protected PrintWriter pw;
    /**
     * FIFO queue of pending messages; it is only touched inside methods synchronized on this
     * object.
     */
    protected LinkedList<Msg> buffer;
    protected ObjectOutputStream oos;
    /**
     * Counts of messages written since the last stream reset, kept separately for StringMsg and
     * for every other Msg type.
     */
    private int msgCount = 0, jobCount = 0;

    public CommWriter(Socket link, ObjectOutputStream oos)
            throws IOException {
        super(link);
        this.buffer = new LinkedList<Msg>();
        this.oos = oos;
    }

    public synchronized void insertNewObject(Msg m) {
        buffer.add(m);
        notifyAll();
    }

    /**
     * Waits in a loop while the queue is empty, so a wakeup that finds nothing queued simply waits
     * again. It then removes and returns the oldest message.
     */
    public synchronized Msg popFirst() throws InterruptedException {
        while (buffer.size() == 0) {
            wait();// nema poruka
        }
        System.out.println(this.buffer.size());
        return buffer.removeFirst();
    }

    public void send(Msg m) throws IOException {
        oos.writeObject(m);
        // povremeni reset streama da se ne gomilaju reference na poslane objekte
        if(m instanceof StringMsg)
            msgCount++;
        else jobCount++;
        // Whichever limit is reached first triggers the reset, and both counters are cleared. For
        // example, 3 jobs and 49 strings followed by a 50th string reset the stream. After reset
        // the stream forgets objects already written, so a later write of the same object sends
        // its current state instead of a back-reference.
        if(msgCount == 50 || jobCount == 4){
            jobCount = 0;
            msgCount = 0;
            oos.reset();
        }
    }

    public void run() {
        while (!Thread.interrupted()) {
            // popFirst's wait releases this monitor, so insertNewObject can still queue while the
            // thread is idle. The monitor is held during send, so queueing blocks while a write is
            // in progress.
            synchronized (this) {
                try {
                    Msg m = popFirst();
                    System.out.println("sending: " + m);
                    send(m);
                } catch (InterruptedException ex) {
                    Logger.getLogger(CommWriter.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(CommWriter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
