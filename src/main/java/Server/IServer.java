package Server;

import com.healthmarketscience.rmiio.RemoteInputStream;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface, so every method can fail with RemoteException on transport errors, independent
 * of its own logic.
 */
public interface IServer extends Remote {

    /**
     * Testna metoda
     * @return
     * @throws RemoteException 
     */
    String test() throws RemoteException;
    
    /**
     * Metoda za početak operacije.
     * @param calculationType tip operacije
     * @param inMatrixFileName ime datoteke koja sadrži ulaznu matricu
     * @param outName naziv datoteke koja se dohvaća natrag
     * @param inMatrix
     * @param dataFileName ime datoteke koja sadrži vektor b
     * @param data
     * @param clientURL
     * @return
     * @throws RemoteException 
     */
    int initCalculation(
            String calculationType,
            String inMatrixFileName,
            String outName,
            RemoteInputStream inMatrix,
            String dataFileName,
            RemoteInputStream data,
            String clientURL) throws RemoteException;
    
    /**
     * Metoda za dohvat statusa operacije.
     * @param calculationID id operacije
     * @return
     * @throws RemoteException 
     */
    CalculationStatus getCalculationStatus(int calculationID) 
            throws RemoteException;

    /**
     * Metoda za prekid operacije. Omogućiti da se operacija može postaviti 
     * i kao zona gdje će ona uvijek biti prekućena
     * @param calculationID id operacije
     * @throws RemoteException 
     */
    void abortCalculation(int calculationID) 
            throws RemoteException;
    
    /**
     * Lets a remote caller pull a server-side file as a stream. A missing file reaches the caller
     * as the declared FileNotFoundException.
     */
    RemoteInputStream getRemoteInputStream(String fileName)
    		throws RemoteException, FileNotFoundException;
    
    /**
     * clientURL is used as an RMI name. A malformed or unbound name surfaces as the declared
     * lookup exceptions.
     */
    void deliverResults(int calculationID, String clientURL)
    		throws RemoteException, 
    		NotBoundException, 
    		MalformedURLException,
    		FileNotFoundException;
    
    void resultsDelivered(int calculationID) throws RemoteException;
    
    /**
     * The result crosses the RMI boundary, which is why Calculation must stay Serializable.
     */
    Calculation getCalculation(int calculationID) throws RemoteException;
    
    void acceptWorkstation(String workstationURL) throws RemoteException;
    
    void setCalculationRunning(int calculationID) throws RemoteException;
    
    /**
     * The method name is spelled as shown. Remote callers bind to it, so renaming it breaks them.
     */
    void calculatonFailed(Calculation calculation, int errorCode) throws RemoteException;
    
    /**
     * resultStream is an RMIIO stream, so the workstation's result is read remotely rather than
     * sent whole in the call.
     */
    void fetchResults(Calculation calculation, String workstationURL, RemoteInputStream resultStream) throws RemoteException;
}
