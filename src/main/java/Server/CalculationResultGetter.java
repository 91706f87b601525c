/*
 * Runs as a thread that copies one calculation's result from a workstation's remote stream into a
 * local file, then tells the workstation and the server that the result was retrieved. The
 * workstation is looked up by URL first, so a failed lookup stops before any file is created.
 * Errors are only printed or logged, and neither side is notified on failure.
 */
package Server;

import WorkStation.IWorkstation;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TODO srediti sve ostalo
 *
 */
public class CalculationResultGetter extends Thread {

    private Calculation calculation = null;
    String workstationURL = null;
    RemoteInputStream result = null;
    IWorkstation workstation = null;
    Server server = null;

    public CalculationResultGetter(Calculation calculation,
            String workstationURL,
            RemoteInputStream result, Server server) {
        this.calculation = calculation;
        this.workstationURL = workstationURL;
        this.result = result;
        this.server = server;
    }

    @Override
    public void run() {
        Writer output = null;
        try {
            workstation = (IWorkstation) Naming.lookup(workstationURL);
            InputStream istream = null;
            BufferedReader bufferedReader = null;
            File file = null;

            //dohvati rezultat
            file = fileInWorkingDirectory("" + calculation.id + "#" + calculation.result);
            // The file is named id#result, like the input files, and must resolve inside the
            // working directory.
            output = new BufferedWriter(new FileWriter(file));
            istream = RemoteInputStreamClient.wrap(result);
            bufferedReader = new BufferedReader(new InputStreamReader(istream));
            String line = null;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    output.write(line + "\n");
                }
            } finally {
                if (output != null) {
                    output.close();
                }
            }
            // Both notifications come only after the file is fully written and closed, and the
            // workstation is told before the server.
            workstation.resultsRetrieved(calculation);
            server.resultsRetrieved(calculation);
        } catch (NotBoundException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // This close also covers a failure after the file is opened but before the copy
                // loop's own finally is reached, such as wrap throwing.
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CalculationResultGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same check as for inputs: the canonical path must start with the working directory plus a
     * separator.
     */
    private static File fileInWorkingDirectory(String name) throws IOException {
        String base = new File("").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        File file = new File(name);
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File outside working directory: " + name);
        }
        return file;
    }
}
