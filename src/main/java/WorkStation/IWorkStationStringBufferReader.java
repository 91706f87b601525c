/*
 * Declares a single RMI remote method that returns a StringBuffer for a given file name.
 */
package WorkStation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IWorkStationStringBufferReader extends Remote{
    public StringBuffer getStringBuffer(String fileName) throws RemoteException;
    
}
