package WorkStation;

import Server.Calculation;

import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interfejs za komunikaciju sa radnom stanicom.
 */
public interface IWorkstation extends Remote{
    
    /**
     * Metod proverava da li je radna stanica slobodna za nove poslove.
     * @return <b>true</b> ako je radna stanica slobodna</br>
     * <b>false</b> ako je radna stanica zauzeta
     * @throws java.rmi.RemoteException
     */
    boolean available()throws RemoteException;
    
    /**
     * Vraca maskimalan broj istovremenih poslova. Podatak koji je zadat konfiguracijom.
     * @return broj istovrmenenih poslova
     * @throws java.rmi.RemoteException
     */
    public int getThreadCount()throws RemoteException;
    
    /**
     * Metod vrsi slanje rada za obradu radnoj stanici.
     * @param calculation posao koji je potrebno izracunati
     * @throws java.rmi.RemoteException
     * @throws WorkstationBusyException
     */
    void doCalculation(Calculation calculation)throws RemoteException, WorkstationBusyException;
    
    /**
     * Metod koji se poziva kao najava da su rezultati izracunavanja uspesno preuzeti.
     * Radna stanica tada uklanja fajlove sa rezultatima izracunavanja i ulazne podatke.
     * @param calculation posao za koji su rezultati preuzeti
     * @throws java.rmi.RemoteException
     */
    void resultsRetrieved(Calculation calculation)throws RemoteException;
    
    /**
     * Metod za proveru dostupnosti radne stanice. Ne radi nista; ako radna
     * stanica nije dostupna poziv baca izuzetak.
     * @throws java.rmi.RemoteException
     */
    public void ping()throws RemoteException;
    
    /**
     * Metod koji obavestava radnu stanicu o razmenjivaocu
     * @param host (ili IP) adresa razmenjivaca
     * @param port port na kome osluskuje razmenjivac
     * @throws java.rmi.RemoteException
     */
    public void addHost(String host,int port)throws RemoteException;
    
    /**
     * Metod uklanja razmenjivaca sa datom adresom.
     * @param host (ili IP) adresa razmenjivaca
     * @param port port na kome osluskuje razmenjivac
     * @throws java.rmi.RemoteException
     */
    public void removeHost(String host,int port)throws RemoteException;
    
    /**
     * Metod vraca lokalni host ciji je interfejs opisan.
     * @return IP adresa radne stanice
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getMyHost()throws RemoteException, java.net.UnknownHostException;
    
    /**
     * Metod vraca port na kome je objekat ovog interfejsa "osluskuje".
     * @return port servera na kome je instanca ovog interfejsa
     * @throws java.rmi.RemoteException
     */
    public int getPort()throws RemoteException;
  
    /**
     * Metod vraca URL ove radne stanice na jedinstven nacin.
     * @return URL radne stanice koji se koristi za pozivanje
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getWorkstationURL()throws RemoteException,java.net.UnknownHostException;
    
    /**
     * Metod pokrece povezivanje razmenjivaca.
     * @throws java.rmi.RemoteException
     */
    void connect()throws RemoteException;
    
    /**
     * Metod vraca ime racunara radne stanice.
     * @return ime racunara radne stanice
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getName()throws RemoteException,java.net.UnknownHostException;
    
    /**
     * Metod vraca puno ime radne stanice. To je par koji sadrzi ime i URL.
     * @return puno ime radne stanice radi identifikacije, format IME (URL)
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getFullName()throws RemoteException,java.net.UnknownHostException;
    
}
