package WorkStation;

import Misc.Network;
import Misc.TextFileUtil;

import Server.Calculation;
import Server.IServer;

import com.healthmarketscience.rmiio.DirectRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

/**
 * Radna stanica koja od servera prima poslove i izvrsava ih.
 */

public class Workstation extends UnicastRemoteObject implements IWorkstation{
    /** Server aplikacije na koga se povezuje radna stanica */
    private IServer server=null;
    /** URL servera na koga se povezuje radna stanica */
    private String serverURL=null;
    /** Host servera na koga se povezuje radna stanica */
    private String serverHost;
    /** Port servera na koga se povezuje radna stanica */
    private int serverPort;
    /** Rmi ime servera na koga se povezuje radna stanica */
    private String serverName;
    
    /** Port na kojem osluskuje radna stanica */
    private int myPort;
    /** Rmi ime radne stanice */
    private String myName;
    /** Port na kome osluskuje razmenjivac */
    private int myServerPort;
    
    /** Maksimalan broj istovremenih poslova na radnoj stanici */
    private int threadNum = 0;
    /** Trenutni broj aktivnih poslova na radnoj stanici */
    private int currentThreadCnt = 0;
    
    /** Interfejs sa metodama za linearnu algebru */
    private Equations equation=null;
    /** Konektor ka ostalim radnim stanicama */
    private Connector connector=null;
    
    /**
     * dataRead is one flag for the whole workstation. Every CalculationDataGetter sets it and
     * every Calculator reads it.
     */
    boolean dataRead=false;
    boolean calculationDone=false;
    
    private WorkstationMonitor myMonitor=null;

    /**
     * Metod ucitava parametre iz konfiguracionog fajla (prvih sedam linija
     * oblika kljuc=vrednost).
     * @param configFileName ime konfiguracionog fajla
     * @throws BadConfigFileException
     * @throws java.io.IOException
     */
    private void loadParameters(String configFileName)throws BadConfigFileException, IOException{
        StringBuffer buffer;
        buffer = TextFileUtil.readFile(configFileName);

        // Lines are split on "\n" only, so a trailing "\r" stays part of the value.
        String[] lines = buffer.toString().split("\n");
        if(lines.length<7)
            throw new BadConfigFileException();
        // Only the first seven lines count, and keys are not checked, only position: server host,
        // server port, server name, own port, own name, exchanger port, thread count.
        for(int i=0; i < 7; i++){
            if(lines[i].length()<=0)
                throw new BadConfigFileException();
            // The '=' may not be the first character, and at least one character must follow it.
            if(lines[i].indexOf("=")<=0)
                throw new BadConfigFileException();
            if(lines[i].indexOf("=")+1 == lines[i].length())
                throw new BadConfigFileException();
            // The value is everything after the first '=', so values may themselves contain '='.
            // For example, "port=1099" gives "1099".
            lines[i] = lines[i].substring(lines[i].indexOf("=")+1, lines[i].length());
            if(lines[i].length()==0)
                throw new BadConfigFileException();
        }
        try{
            serverHost=lines[0];
            serverPort=Integer.parseInt(lines[1]);
            serverName=lines[2];
            myPort=Integer.parseInt(lines[3]);
            myName=lines[4];
            myServerPort=Integer.parseInt(lines[5]);
            threadNum=Integer.parseInt(lines[6]);
        }catch(NumberFormatException ex){
            ex.printStackTrace();
            throw new BadConfigFileException();
        }
    }
    
    /**
     * Metod koji vraca URL ove radne stanice, prosledjen serveru.
     * @return ova URL instance
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    private String getMyURL() throws RemoteException, UnknownHostException{
        // This builds the same string as getWorkstationURL, since both take the host from
        // Network.getHostIP.
        return "//"+getMyHost()+":"+getMyPort()+"/"+getMyName();
    }
    
    /**
     * Metod vraca port radne stanice zadat konfiguracijom.
     * @return port radne stanice
     */
    private int getMyPort(){
        return myPort;
    }
    
    /**
     * Metod vraca port na kome osluskuje razmenjivac.
     * @return port razmenjivaca
     */
    private int getMyServerPort(){
        return myServerPort;
    }
    
    /**
     * Metod koji vaca jedinstveno ime radne stanice definisano konfiguracijom.
     * @return jedistveno ime radne stanice
     */
    private String getMyName(){
        return myName;
    }
    
    /**
     * Metod vraca host (IP adresu) ove radne stanice.
     * @return IP raadne stanice
     * @throws java.net.UnknownHostException
     */
    private String getWorkstationHost() throws UnknownHostException{
        return Network.getHostIP();
    }
    
    /**
     * Metod koji vraca jedinstveni URL radne stanice.
     * @return RMI URL instance
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getWorkstationURL() throws RemoteException, UnknownHostException{
        return "//"+getWorkstationHost()+":"+getMyPort()+"/"+myName;
    }
    
    /**
     * Metod koji pokrece radnu stanicu. Postavlja security manager, otvara
     * registry na portu radne stanice i registruje radnu stanicu pod njenim imenom.
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     * @throws java.net.MalformedURLException
     */
    private void startWorkstation() throws RemoteException,UnknownHostException, MalformedURLException{
        try{
            //Otvara port myPort za remote komunikaciju
            showMessage("Start radne stanice...");
            // The security manager is installed before the registry is created and the binding is
            // made.
            System.setSecurityManager(new RMISecurityManager());
            // ExportException here means myPort is taken. With a monitor present, startup
            // continues without this binding.
            LocateRegistry.createRegistry(myPort);
            String urlString="//"+getMyHost()+":"+myPort+"/"+myName;
            IWorkstation workstation=this;
            // rebind replaces any existing binding under the same name.
            Naming.rebind(urlString, workstation);
        }catch(ExportException ex){
            showMessage("GRESKA: Port "+myPort+" je vec u upotrebi.");
            if(myMonitor==null)
                System.exit(0);
        }
    }
    
    /**
     * Konstruktor radne stanice. Na osnovu konfiguracionog fajla poziva metode za 
     * konfigurisanje, iniciranje, pokretanje i povezivanje radne stanice.
     * @throws java.rmi.RemoteException
     */
    public Workstation(String configFileName, WorkstationMonitor monitor)throws RemoteException{
        try{
            // The monitor is stored first, so messages and exit decisions in the later steps
            // already see it.
            this.myMonitor=monitor;
            loadParameters(configFileName);
            equation = Creator.createEquations();
            connector = Creator.createConnector();
            // The connector port comes from the loaded parameters, so loadParameters must run
            // before this.
            connector.setPort(myServerPort);
            // initServer does not throw. On failure server stays null and connectToServer then
            // skips registration.
            initServer();
            startWorkstation();
            connectToServer();
            showMessage("Radna stanica je spremna.");
        }catch(UnknownHostException ex){
            // A missing own IP always exits, even when a monitor is present.
            showMessage("GRESKA: Nije pronadjena sopstvena IP adresa.\nProgram ce biti ugasen.");
            System.exit(0);
        }catch(BadConfigFileException ex){
            showMessage("GRESKA: Konfiguracioni fajl sa neodgovarajucim parametrima.");
            if(myMonitor==null)
                System.exit(0);
        } catch (IOException ex) {
            showMessage("GRESKA: Konfiguracioni fajl nije pronadjen.");
            if(myMonitor==null)
                System.exit(0);
        }        
    }
    
    /**
     * Metod pronalazi server i uspostavlja sa njim vezu. U slucaju nemogucnosti
     * uspostavljanja, ako nema monitora, program se gasi.
     */
    private void initServer(){
        try{
            serverURL="//"+serverHost+":"+serverPort+"/"+serverName;

            System.out.println("Konektovanje na server "+serverURL+"...");
            server=(IServer)Naming.lookup(serverURL);
            System.out.println(server.test());
        }catch (NotBoundException ex){
            showMessage("GRESKA: Server sa adresom "+serverURL+" nije pronadjen.");
            if(myMonitor==null)
                System.exit(0);
        }catch(MalformedURLException ex){
            showMessage("GRESKA: Adresa servera "+serverURL+" nije ispravna.");
            if(myMonitor==null)
                System.exit(0);
        }catch(RemoteException ex){
            showMessage("GRESKA: Veza sa serverom "+serverURL+" nije uspostavljena.");
            if(myMonitor==null)
                System.exit(0);
        }
    }
        
    /**
     * Metod pokrece izracunavanje posla. Metod proverava da li je radna stanica zauzeta
     * racunanjem. Kreira odgovarajuce niti i pokrece ih. Metod vraca odmah kontrolu
     * pozivaocu (nonblocking behaviour). U slucaju greske, gasi program. 
     * @param calculation posao koji je potrebno izvrsiti
     * @throws java.rmi.RemoteException
     * @throws WorkstationBusyException
     */
    public void doCalculation(Calculation calculation) throws RemoteException, WorkstationBusyException{
        // A slot is reserved before the threads start. calcualtionDone or calcualtionFailed
        // releases it.
        if(currentThreadCnt==threadNum)
            throw new WorkstationBusyException();
        currentThreadCnt++;
        
        CalculationDataGetter cdg=null;
        try {
            // The getter's constructor already contacts the server. An unbound or malformed server
            // URL ends the program.
            cdg = new CalculationDataGetter(serverURL,calculation.getInMatrix(),calculation.getData(),calculation.getID(),this);
            cdg.start();
        } catch(NotBoundException ex){
            showMessage("GRESKA: Ne postoji server sa adresom "+serverURL+".\nProgram ce biti ugasen.");
            System.exit(0);
        } catch (MalformedURLException ex) {
            showMessage("GRESKA: Adresa servera "+serverURL+" je lose formirana.\nProgram ce biti ugasen.");
            System.exit(0);
        }
        // Both threads start together, and the Calculator waits for the getter itself, so this
        // method returns without blocking.
        Calculator c = new Calculator(calculation, equation, cdg, this);
        c.start();
        
        showMessage("Pocelo izracunavanje posla "+calculation.getID());
    }
        
    public void ping() throws RemoteException{
        
    }
    
    /**
     * Metod vraca vrednost koja govori da li je radna stanice slobodna za nove poslove,
     * prema trenutnom broju objekata koji vrse proracune.
     * @return 
     * <b>true</b> ako je slobodna</br>
     * <b>false</b> ako je zauzeta sa odgovarajucim brojem radnih niti
     * @throws java.rmi.RemoteException
     */
    public boolean available()throws RemoteException{
        // True while fewer jobs are running than the configured thread count.
        return currentThreadCnt < threadNum;
    }
    
    /**
     * Metod vrsi uklanjanje adrese razmenjivaca iz konfiguracije.
     * @param host IP stanice koju je potrebno ukloniti
     * @param port port razmenjivaca
     * @throws java.rmi.RemoteException
     */
    public void removeHost(String host,int port)throws RemoteException{
        connector.removeHost(host, port);
    }
    
    /**
     * Metod koji vraca IP adresu sopstvenog racunara.
     * @return IP ovog racunara
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getMyHost()throws RemoteException, java.net.UnknownHostException{
        return Network.getHostIP();
    }
    
    /**
     * Metod koji vraca sopstveni port
     * @return port na kome je radna stanica 
     * @throws java.rmi.RemoteException
     */
    public int getPort()throws RemoteException{
        return getMyPort();
    }
    
    /**
     * Metod se konektuje na server i prosledjuje mu URL radne stanice. Izuzeci
     * se prosledjuju pozivaocu.
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public void connectToServer()throws RemoteException, java.net.UnknownHostException{                
        if(server!=null)
            this.server.acceptWorkstation(getWorkstationURL());
    }
    
    public String getName()throws RemoteException, java.net.UnknownHostException{
        return Network.getHostName();
    }
    
    /**
     * Metod vraca broj niti za izracunavanja.
     * @return broj niti
     * @throws java.rmi.RemoteException
     */
    public int getThreadCount() throws RemoteException{
        return this.threadNum;
    }
    
    /**
     * Metod salje rezultat zavrsenog posla serveru.
     * @param calculation posao koji je zavrsen
     */
    public void calcualtionDone(Calculation calculation){
        try {
            showMessage("Zavrseno izracunavanje posla "+calculation.getID());
            // The slot is released before the result is sent, so a failed send does not keep the
            // slot busy.
            currentThreadCnt--;
            dataRead=true;
            
            RemoteInputStream remoteInputStream = null;
            
            // The result file is streamed to the server from "id#result" through the RMI stream.
            remoteInputStream =new DirectRemoteInputStream (new BufferedInputStream(new FileInputStream(localFile(""+calculation.getID()+"#"+calculation.getResult()))));
            
            server.fetchResults(calculation, getMyURL(), remoteInputStream);
            
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void calcualtionFailed(Calculation calculation){
        try {
            showMessage("Neuspelo izracunavanje posla "+calculation.getID());
            currentThreadCnt--;
            // The server is told of the failure with the code 0.
            server.calculatonFailed(calculation, 0);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Metod obavestava radnu stanici da je  server primio sve rezultate za
     * zadat posao. Brisu se fajlovi ulaznih podataka i rezultata.
     * @param calculation posao koji je uspesno zavrsen
     * @throws java.rmi.RemoteException
     */
    public void resultsRetrieved(Calculation calculation)throws RemoteException{
        showMessage("Server primio sve rezultate posla "+calculation.getID());
        deleteLocalFile(""+calculation.getID()+"#"+calculation.getInMatrix());
        // When getData() is null the name becomes, for example, "5#null". That file normally does
        // not exist, so nothing is deleted.
        deleteLocalFile(""+calculation.getID()+"#"+calculation.getData());
        deleteLocalFile(""+calculation.getID()+"#"+calculation.getResult());
    }
    
    /**
     * Brise fajl sa datim imenom iz radnog direktorijuma ako postoji.
     * @param name ime fajla
     */
    private void deleteLocalFile(String name){
        try{
            File f=localFile(name);
            // Only existing, writable files are deleted, and the outcome of delete() is ignored.
            if(f.exists() && f.canWrite())
                f.delete();
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Vraca fajl sa datim imenom u radnom direktorijumu.
     * @param name ime fajla
     * @return fajl unutar radnog direktorijuma
     * @throws IOException ako ime izlazi iz radnog direktorijuma
     */
    private static File localFile(String name) throws IOException{
        // Same check as in the other classes: names that resolve outside the working directory are
        // rejected.
        File base = new File(".").getCanonicalFile();
        File file = new File(name);
        if(!file.getCanonicalFile().toPath().startsWith(base.toPath()))
            throw new FileNotFoundException(name);
        return file;
    }
    
    /**
     * Metod dodaje novu adresu razmenjivaca u konfiguraciju
     * @param host IP adresa razmenjivaca
     * @param port port na kome osluskuje razmenjivac
     * @throws java.rmi.RemoteException
     */
    public void addHost(String host, int port) throws RemoteException {
        connector.addHost(host, port);
    }
    
    /**
     * Metod koji startuje razmenjivaca i vrsi formalno njegovo konektovanje
     * @throws java.rmi.RemoteException
     */
    public void connect() throws RemoteException {
        connector.connect();
    }
    
    /**
     * Metod vraca puno ime racunara: IME (URL).
     * @return puno ime racunara
     * @throws java.rmi.RemoteException
     * @throws java.net.UnknownHostException
     */
    public String getFullName()throws RemoteException, UnknownHostException{
        return (this.getName()+" "+"("+this.getWorkstationURL()+")");
    }
    
    /**
     * Metod ispisuje poruku na monitoru ako postoji, a inace na standardnom
     * izlazu za greske.
     * @param message tekst koji je potrebno ispisati
     */
    public void showMessage(String message){
        // Without a monitor, messages go to standard error.
        if(myMonitor!=null)
            myMonitor.showMessage(message);
        else
            System.err.println(message);
    }
    
    /**
     * Metod koji na osnovu parametara postavlja vrednosti bitnih klasnih podataka.
     * @param servHost host adresa servera na koji se konektuje ova radna stanica
     * @param servPort port servera na koji se konektuje ova radna stanica
     * @param servName rmi ime servera na koji se konektuje ova radna stanica
     * @param myPort port koji ova radna stanica koristi
     * @param myName rmi ime koje se koristi za identifikaciju ove radne stanice
     * @param myServPort port koji osluskuje razmenjivac
     * @param threadCount broj niti za istovremena izracunavanja
     */
    public void setParams(String servHost,int servPort,String servName, int myPort, String myName, int myServPort, int threadCount){
        // Only stores the values. They take effect on the next reconnect().
        this.serverHost=servHost;
        this.serverPort=servPort;
        this.serverName=servName;
        
        this.myPort=myPort;
        this.myName=myName;
        this.myServerPort=myServPort;
        this.threadNum=threadCount;
    }
    
    /**
     * Metod omogucava ponovno konektovanje na server sa trenutno postavljenim
     * parametrima.
     */
    public void reconnect(){
        
        try {
            
            // Equations and the connector are rebuilt first, because the connector port comes from
            // myServerPort set by setParams.
            equation = Creator.createEquations();
            connector = Creator.createConnector();
            connector.setPort(myServerPort);
            initServer();
            // If a registry already exists on myPort, startWorkstation reports the port as in use.
            // With a monitor present it continues.
            startWorkstation();
            connectToServer();
            showMessage("Radna stanica je spremna.");
        } catch (RemoteException ex) {
            Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException ex) {
            Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedURLException ex) {
            Logger.getLogger(Workstation.class.getName()).log(Level.SEVERE, null, ex);
        }

        
    
       
    }
    
}
