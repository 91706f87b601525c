package Communications;

import java.net.Socket;

public abstract class SocketBase extends Thread {
    /* Nit koja radi nad datim soketom
     */

    protected Socket link;

    /**
     * The socket is only stored; subclasses decide how it is used.
     */
    public SocketBase(Socket link) {
        this.link = link;
    }

    public abstract void run();
}
