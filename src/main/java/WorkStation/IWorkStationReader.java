package WorkStation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interfejs za citanje matrica i vektora iz fajlova sa vrednostima
 * razdvojenim razmakom.
 */
public interface IWorkStationReader extends Remote{
    /**
     * Every method of a Remote interface must declare RemoteException, or RMI export fails.
     */
    public double[][] getMatrix(String fileName)throws RemoteException;
    public double[] getArray(String fileName)throws RemoteException;
    
}
