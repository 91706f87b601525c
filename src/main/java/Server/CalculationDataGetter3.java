package Server;

import Client.IClient;

import Misc.TextFileUtil;

import java.io.File;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;

/**
 * TODO 
 * 1. Upisati sve podatke
 * 2. Implementirati trosenje poslova po radnim stanicama
 * 3. Dohvat podataka u Server bi trebao biti identican dohvatu podataka iz radne stanice
 *
 */

public class CalculationDataGetter3 extends Thread {

    String urlString = null;
    int calculationID;
    Calculation calculation = null;

    public CalculationDataGetter3(String urlString,
            int calculationID,
            Calculation calculation) {
        this.urlString = urlString;
        this.calculationID = calculationID;
        this.calculation = calculation;
    }

    @Override
    public void run() {
        IClient client = null;
        try {
            client = (IClient) Naming.lookup(urlString);
        } catch (Exception e) {
            System.err.println("ERROR Naming.lookup" + e);
        }
        // A failed lookup is only logged. Client stays null and the transfer below still runs.
        try {
            StringBuffer dataBuffer = null;
            String dataFileName;
            if (calculation.data != null) {
                // Prefixing the job id keeps equal client file names apart; job 7 with data
                // "b.txt" gives "7#b.txt".
                dataFileName = calculationID + "#" + calculation.data;                
                // Checked before the write, so a name containing ".." or an absolute path cannot
                // place the file outside the working directory.
                requireInWorkingDirectory(dataFileName);
                TextFileUtil.writeStringBufferToFile(dataFileName, dataBuffer);
                dataBuffer = null;
            }
            String inMatrixFileName = calculationID + "#" + calculation.inMatrix;
        }//STO se desava ako puca client????
         //u Server staviti thread koji ce nakon recimo 10 sekundi svaki put provjeravati
         //nalazi li se popis accepted na nekom clientu. U suprotnom njegovi ready poslovi
         //nikad nece biti izvedeni
        catch (RemoteException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Printed even after an error, since both catches only log.
        System.out.println(""+calculationID+" done transfer\n");
    }

    /**
     * Canonical paths resolve "." and ".." before comparison. The trailing separator stops base
     * "/work" from accepting "/workshop/x". If the base is the filesystem root, it already ends
     * with a separator and is used as is.
     */
    private static void requireInWorkingDirectory(String name) throws IOException {
        String base = new File("").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!new File(name).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File outside working directory: " + name);
        }
    }
}
