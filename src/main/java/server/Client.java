/*
 * Runs one client connection on its own thread. It starts the writer and reader threads over the
 * object streams the server already opened on the socket, then waits for the reader to end. After
 * that it removes this client's remote address from the server window's client list.
 */
package server;

import Communications.CliCommReader;
import Communications.CommWriter;
import Communications.Msg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

public class Client extends ConnInterface {

    private Socket link;
    private Server server;
    private CliCommReader reader;
    private CommWriter writer;
    private boolean isAlive;

    public Client(Server srv, Socket link, ObjectInputStream ois, ObjectOutputStream oos) throws IOException {
        super(link);
        server = srv;
        this.link = link;
        writer = new CommWriter(link, oos);
        reader = new CliCommReader(srv, link, ois, this);
    }

    public void send(Msg m) throws IOException {
        writer.send(m);
    }

    public String IP() {
        return link.getInetAddress().getHostAddress();
    }

    @Override
    public void run() {
        writer.start();
        // The writer is handed to the reader before the reader thread starts, so it is already set
        // when the reader begins running.
        reader.setWriter(writer);
        reader.start();

        // Cekaj dok reader ne bude zavrsio
        try {
            reader.join();
        } catch (InterruptedException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Izbrisi se iz liste
        DefaultListModel model = (DefaultListModel) server.parent.CLIList.getModel();
        // RemoteAddress equals the SocketAddress that Server added to this model, so removeElement
        // finds the entry. It is removed even if the join was interrupted.
        model.removeElement(RemoteAddress);

    }

}
