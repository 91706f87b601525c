package WorkStation;

import Server.IServer;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Klasa koja dobavlja ulaz za zadati posao od servera.
 */
public class CalculationDataGetter extends Thread {
    
    /** URL servera sa koga vrsi preuzimanje */
    private String serverURL = null;
    /** Ime ulazne matrice */
    private String inMatrix = null;
    /** Ime ulaznog vektora podataka */
    private String data = null;
    /** Id posla za koga se preuzimaju podaci */
    private int id = -1;
    
    /** RMI za dobavljanje ulaznih podataka od servera */
    private IServer server;
    /** Radna stanica koja je kreirala niti */
    private Workstation workstation=null;

    /**
     * Konstruktor klase.
     * @param serverURL URL servera za koga se vrsi preuzimanje podataka
     * @param inMatrix ime ulazne matirce
     * @param data ime ulaznih podataka
     * @param id ID posla
     * @param workstation radna stanica koja je stvorila niti
     * @throws NotBoundException
     * @throws MalformedURLException
     * @throws RemoteException
     */
    public CalculationDataGetter(String serverURL, String inMatrix, String data, int id,Workstation workstation) throws NotBoundException, MalformedURLException, RemoteException{
        this.serverURL = serverURL;
        this.inMatrix = inMatrix;
        this.data = data;
        this.id = id;
        this.workstation = workstation;
        
        // The lookup and test run in the constructor, so an unbound or malformed URL surfaces in
        // doCalculation before the thread starts.
        server=(IServer) Naming.lookup(serverURL);
        server.test();
    }
    
    /**
     * Metod u kome se vrsi preuzimanje podataka sa servera. Nakon preuzimanja
     * matrice i vektora podataka postavlja status na radnoj stanici i obavestava server.
     */
    public void run(){
        RemoteInputStream is = null;
        BufferedReader br=null;
        InputStream istream=null;
        File file=null;
        Writer output=null;
        String line=null;
        
        try {
            is = server.getRemoteInputStream(""+id+"#"+inMatrix);
            file = localFile(""+id+"#"+inMatrix);
            output = new BufferedWriter(new FileWriter(file));
            istream =  RemoteInputStreamClient.wrap(is);
            br = new BufferedReader(new InputStreamReader(istream));
            line = null;
            // The file is copied line by line, and every line is written back with "\n" whatever
            // the source's line ending was.
            while((line=br.readLine())!=null){
                output.write(line+"\n");
            }
            output.close();
            istream.close();
            
            // The data vector is optional; a null or empty name skips it.
            if(data!=null && !data.equals("")){
                is = server.getRemoteInputStream(""+id+"#"+data);
                file = localFile(""+id+"#"+data);
                output = new BufferedWriter(new FileWriter(file));
                istream =  RemoteInputStreamClient.wrap(is);
                br = new BufferedReader(new InputStreamReader(istream));
                line = null;
                while((line=br.readLine())!=null){
                    output.write(line+"\n");
                }
                output.close();
                istream.close();
            }
            
            // Set only after all files are written. Calculator reads this flag after joining this
            // thread.
            workstation.dataRead=true;
            
            // The server is told the job is running only when the download succeeded.
            server.setCalculationRunning(id);
            
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch(IOException ex){
            ex.printStackTrace();
        }finally{
            try{
                if(output!=null)
                    output.close();
                if(istream!=null)
                    istream.close();
            }catch(IOException ex){
                
            }
        }
    }
    
    /**
     * Vraca fajl sa datim imenom u radnom direktorijumu.
     * @param name ime fajla
     * @return fajl unutar radnog direktorijuma
     * @throws IOException ako ime izlazi iz radnog direktorijuma
     */
    private static File localFile(String name) throws IOException{
        // Comparing canonical paths rejects names that resolve outside the working directory, such
        // as "../x" or an absolute path.
        File base = new File(".").getCanonicalFile();
        File file = new File(name);
        if(!file.getCanonicalFile().toPath().startsWith(base.toPath()))
            throw new FileNotFoundException(name);
        return file;
    }
}
