/*
 * Runs as a thread that pulls a calculation's input from a client over RMI streams and stores it
 * in files under the working directory. It looks the client up by URL and copies the matrix
 * stream, and the vector stream when one is given, line by line. It then confirms to the client
 * and marks the calculation accepted and saved on the server. Any failure instead logs the abort
 * on the server console and cleans up the calculation.
 */
package Server;

import Client.IClient;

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
import java.rmi.Naming;
import java.rmi.RemoteException;

public class CalculationDataGetter extends Thread {

    String urlString = null;
    int calculationID;
    Calculation calculation = null;
    RemoteInputStream inMatrix = null;
    RemoteInputStream data = null;
    Server server = null;

    /**
     * Each remote stream is read once by run; data may be null when the operation needs no vector.
     */
    public CalculationDataGetter(String urlString,
            int calculationID,
            Calculation calculation,
            RemoteInputStream inMatrix,
            RemoteInputStream data, Server server) {
        this.urlString = urlString;
        this.calculationID = calculationID;
        this.calculation = calculation;
        this.inMatrix = inMatrix;
        this.data = data;
        this.server = server;
    }

    @Override
    public void run() {
        IClient client = null;
        try {
            client = (IClient) Naming.lookup(urlString);
        } catch (Exception e) {
            System.err.println("ERROR Naming.lookup" + e);
        }
        InputStream istreamMatrix = null;
        InputStream istreamData = null;
        BufferedReader br = null;
        File file = null;
        try {
            //dohvati ulaznu matricu
            file = fileInWorkingDirectory("" + calculation.id + "#" + calculation.inMatrix);
            // Local names put the id and '#' in front, so calculation 7 with matrix A.txt is
            // stored as 7#A.txt and equal names from different jobs stay apart.
            Writer output = new BufferedWriter(new FileWriter(file));
            istreamMatrix = RemoteInputStreamClient.wrap(inMatrix);
            br = new BufferedReader(new InputStreamReader(istreamMatrix));
            String line = null;
            try {
                // readLine drops each line ending and one newline is written back, so CRLF input
                // is stored with plain newlines and a last line without an ending gains one.
                while ((line = br.readLine()) != null) {
                    output.write(line + "\n");
                }
            } finally {
                // Closing here releases the file even if reading the remote stream fails partway,
                // and the exception still reaches the outer catches.
                output.close();
            }


            // Without a data stream only the matrix file is written and the job goes straight to
            // confirmation.
            if (data != null) {
                //dohvati vektor b
                file = fileInWorkingDirectory("" + calculation.id + "#" + calculation.data);
                output = new BufferedWriter(new FileWriter(file));
                istreamData = RemoteInputStreamClient.wrap(data);
                br = new BufferedReader(new InputStreamReader(istreamData));
                line = null;
                try {
                    while ((line = br.readLine()) != null) {
                        output.write(line + "\n");
                    }
                } finally {
                    output.close();
                }
            }

            //javi klijentu da je podatke dostavio...
            client.confirmCalculationRequest(calculationID);
            //server treba biti sinkroniziran oko te informacije
            server.setCalculationAccepted(calculationID);
            System.out.println("!1");
            // Acceptance is recorded and saved only after both files are complete and the client
            // has confirmed.
            server.saveCalculations();

            System.out.println("" + calculationID + " done transfer\n");
        }//STO se desava ako puca client????
         //u Server staviti thread koji ce nakon recimo 10 sekundi svaki put provjeravati
         //nalazi li se popis accepted na nekom clientu. U suprotnom njegovi ready poslovi
         //nikad nece biti izvedeni
        catch (RemoteException e) {
            // Each failure path returns after cleanup, so the transfer-done message prints only on
            // success.
            server.printToConsole("Posao " + calculationID + " se ukida. Veza sa klijentom prekinuta.\n");
            server.cleanupCalculation(calculationID);
            return;
        } catch (IOException e) {
            server.printToConsole("Posao " + calculationID + " se ukida. Ulazni fajl nije mogao biti procitan.\n");
            server.cleanupCalculation(calculationID);
            return;
        } catch (Exception e) {
            server.printToConsole("Posao " + calculationID + " se ukida. E\n");
            server.cleanupCalculation(calculationID);
            return;
        } finally {
            //obavezno treba zatvoriti input stream prema klijentu
            //inace se to nikako nece zatvoriti
            try {
                // Null checks cover failures before a stream was wrapped; an IOException while
                // closing is only printed.
                if (istreamMatrix != null) {
                    istreamMatrix.close();
                }
                if (istreamData != null) {
                    istreamData.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rejects names whose canonical path is outside the current directory, and the separator is
     * added so /srv/app does not accept /srv/app2/x. From /srv/app, ../x resolves to /srv/x and
     * throws.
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
