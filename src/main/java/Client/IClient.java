package Client;

import com.healthmarketscience.rmiio.RemoteInputStream;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interfejs klijenta preko koga server javlja prijem posla i predaje rezultat.
 */
public interface IClient extends Remote {

    /**
     * Server je preuzeo ulazne podatke posla.
     * @param calculationID id posla
     * @throws RemoteException
     */
    void confirmCalculationRequest(int calculationID) throws RemoteException;

    /**
     * Server predaje rezultat posla; klijent ga upisuje u fajl resultName.
     * @param calculationID id posla
     * @param resultName ime fajla rezultata
     * @param resultStream sadrzaj rezultata
     * @throws RemoteException
     */
    void fetchResults(int calculationID, String resultName, RemoteInputStream resultStream)
            throws RemoteException;
}
