/*
 * Command-line RMI client that reads its settings, binds itself in its own registry so the server
 * can call back, and runs one command from the arguments. Submitting opens streams for the matrix
 * file and the optional vector file. It passes them with this client's URL to the server, then
 * waits on this object's monitor until confirmCalculationRequest records the returned id. Fetching
 * a result asks the server to push the file through fetchResults, which writes it locally; only
 * then is the server told that the result was delivered.
 */
package Client;

import Misc.Network;
import Misc.TextFileUtil;

import Server.IServer;

import com.healthmarketscience.rmiio.DirectRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;

/**
 * Konzolni klijent. Cita client.config (pet linija kljuc=vrednost: serverHost,
 * serverPort, serverName, myPort, myName), registruje se na svom portu i izvrsava
 * jednu komandu:
 *   zadaj &lt;tip&gt; &lt;matrica&gt; [vektor] &lt;rezultat&gt;
 *   status &lt;id&gt;
 *   rezultat &lt;id&gt;
 *   prekini &lt;id&gt;
 */
public class Client extends UnicastRemoteObject implements IClient {

    /**
     * Stub looked up from the first three config values, before this client registers itself.
     */
    IServer server = null;
    /**
     * Address this client is bound under; it is sent with each submit and results call so the
     * server can look this object up and call back.
     */
    String clientURL = null;
    /** poslovi ciji je prijem server potvrdio */
    private HashSet<Integer> confirmed = new HashSet<Integer>();

    /**
     * Expects at least five lines; each keeps only the text after its first '=', so "myPort=2000"
     * becomes "2000", and a line without '=' is kept whole.
     */
    public Client(String configFile) throws Exception {
        String[] lines = TextFileUtil.readFile(configFile).toString().split("\n");
        for (int i = 0; i < 5; i++) {
            lines[i] = lines[i].substring(lines[i].indexOf("=") + 1);
        }
        server = (IServer) Naming.lookup("//" + lines[0] + ":" + lines[1] + "/" + lines[2]);
        // The registry runs inside this JVM on myPort; the rebind below registers this object in
        // it.
        LocateRegistry.createRegistry(Integer.parseInt(lines[3]));
        clientURL = "//" + Network.getHostIP() + ":" + lines[3] + "/" + lines[4];
        Naming.rebind(clientURL, this);
    }

    /**
     * Synchronized so that notifyAll can wake a submit call waiting for this id on the same
     * monitor.
     */
    public synchronized void confirmCalculationRequest(int calculationID) throws RemoteException {
        confirmed.add(calculationID);
        notifyAll();
    }

    /**
     * Copies the whole stream into resultName in the working directory, replacing any existing
     * file; an IOException reaches the server as a RemoteException.
     */
    public void fetchResults(int calculationID, String resultName, RemoteInputStream resultStream)
            throws RemoteException {
        try {
            InputStream istream = RemoteInputStreamClient.wrap(resultStream);
            try {
                Files.copy(istream, Paths.get(resultName), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                istream.close();
            }
        } catch (IOException ex) {
            throw new RemoteException("Rezultat posla " + calculationID + " nije upisan", ex);
        }
    }

    /**
     * Salje posao; vraca njegov id kad server potvrdi prijem podataka.
     * @param vector ime fajla vektora ili null
     */
    public int submit(String type, String matrix, String vector, String result) throws Exception {
        RemoteInputStream data = null;
        if (vector != null) {
            data = new DirectRemoteInputStream(new BufferedInputStream(new FileInputStream(vector)));
            // Only base names are sent, so the server never sees local directories.
            vector = new File(vector).getName();
        }
        int id = server.initCalculation(type, new File(matrix).getName(), result,
                new DirectRemoteInputStream(new BufferedInputStream(new FileInputStream(matrix))),
                vector, data, clientURL);
        synchronized (this) {
            // At most 100 waits of 100 ms, about ten seconds; the id is returned whether or not
            // confirmation came, and checking contains first covers a confirmation that arrived
            // before the wait.
            for (int i = 0; i < 100 && !confirmed.contains(id); i++) {
                wait(100);
            }
        }
        return id;
    }

    /**
     * Preuzima rezultat posla u fajl pod imenom rezultata; server zatim brise posao.
     */
    public void results(int id) throws Exception {
        server.deliverResults(id, clientURL);
        // Reached only if deliverResults returned, that is after fetchResults wrote the file; an
        // exception leaves the job on the server.
        server.resultsDelivered(id);
    }

    public static void main(String[] args) {
        try {
            Client client = new Client("client.config");
            if (args[0].equals("zadaj")) {
                // A vector is present only with five or more arguments: "zadaj solve A.txt b.txt
                // x.txt" sends b.txt, while "zadaj inv A.txt x.txt" sends none; the last argument
                // is always the result name.
                int id = client.submit(args[1], args[2], args.length > 4 ? args[3] : null, args[args.length - 1]);
                System.out.println("Posao " + id + " je poslat.");
            } else if (args[0].equals("status")) {
                System.out.println(client.server.getCalculation(Integer.parseInt(args[1])));
            } else if (args[0].equals("rezultat")) {
                client.results(Integer.parseInt(args[1]));
                System.out.println("Rezultat je preuzet.");
            } else if (args[0].equals("prekini")) {
                client.server.abortCalculation(Integer.parseInt(args[1]));
                System.out.println("Status: " + client.server.getCalculationStatus(Integer.parseInt(args[1])));
            }
        } catch (Exception ex) {
            System.out.println("Greska: " + ex.getMessage());
        }
        // Exiting is needed because the exported object and the registry would otherwise keep the
        // JVM running.
        System.exit(0);
    }
}
