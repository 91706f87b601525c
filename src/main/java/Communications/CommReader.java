/*
 * Abstract base for reader threads. It holds the socket, an ObjectInputStream opened by the
 * caller, the Server and an owning connection object. Subclasses supply run() to interpret
 * incoming messages, and they reply through a CommWriter that must be injected with setWriter
 * before run needs it.
 */
package Communications;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

import server.ConnInterface;
import server.Server;

public abstract class CommReader extends SocketBase {
    /* Prijemna komponenta koja cita poruke sa soketa,
     * obrada poruka zavisi od konkretne podklase
     */

    protected BufferedReader br;
    protected ObjectInputStream ois;
    protected CommWriter writer;
    protected Server server;
    protected ConnInterface owner;

    public CommReader(Server server, Socket link, ObjectInputStream ois, ConnInterface owner)
            throws IOException {
        super(link);
        this.server = server;
        System.out.println("Creating reader object...");
        this.ois = ois;
        System.out.println("Reader created...");
        this.owner = owner; //vlasnik, moze biti server workstation
    }

    /**
     * Blocks until one serialized object arrives and casts it to Msg. A non-Msg object raises
     * ClassCastException, and end of stream raises EOFException.
     */
    public Msg receive() throws IOException, ClassNotFoundException {
        return (Msg)ois.readObject();
    }

    public void setWriter(CommWriter writer) {
        this.writer = writer;
    }

    public CommWriter getWriter() {
        return this.writer;
    }

    public abstract void run();
}
