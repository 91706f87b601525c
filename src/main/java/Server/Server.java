/*
 * RMI server that accepts jobs from clients, hands each to one workstation and returns results.
 * Jobs live in calculations by id, waiting jobs in ready in FIFO order, and registered stations in
 * workstations; these are touched only inside synchronized methods or blocks on this object. A
 * job's path: initCalculation stores it and starts CalculationDataGetter, and
 * setCalculationAccepted queues it as READY. requestCalculations sends it to a free station, which
 * reports running, failure or a result stream, and resultsRetrieved marks it DONE. Finally
 * deliverResults and resultsDelivered push the result to the client and remove the job. Most
 * changes rewrite calculations.txt.
 */
package Server;

import Client.IClient;

import Misc.TextFileUtil;

import WorkStation.IWorkstation;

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
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Server: prima poslove od klijenata, rasporedjuje ih na radne stanice
 * i predaje rezultate klijentima.
 */
public class Server extends UnicastRemoteObject implements IServer {

    /** svi poslovi, po id-u */
    LinkedHashMap<Integer, Calculation> calculations = new LinkedHashMap<Integer, Calculation>();
    /** poslovi koji cekaju na radnu stanicu */
    ArrayList<Calculation> ready = new ArrayList<Calculation>();
    /** prijavljene radne stanice */
    ArrayList<IWorkstation> workstations = new ArrayList<IWorkstation>();

    /**
     * Id for the next accepted job; it is taken and incremented under the monitor, so ids start at
     * 0 and are not reused after cleanup.
     */
    private int nextID = 0;
    /**
     * Null until setFrame is called; until then output goes to standard output and window
     * refreshes are skipped.
     */
    private JFServer frame = null;

    /**
     * Ucitava konfiguraciju (prve tri linije oblika kljuc=vrednost: serverHost,
     * serverPort, serverName), otvara registry na portu servera, registruje server
     * i pokrece rasporedjivanje poslova i proveru radnih stanica.
     * @param configFile ime konfiguracionog fajla
     */
    public Server(String configFile) throws IOException {
        // Needs at least three lines, parsed like the client config: only the text after the first
        // '=' is kept.
        String[] lines = TextFileUtil.readFile(configFile).toString().split("\n");
        for (int i = 0; i < 3; i++) {
            lines[i] = lines[i].substring(lines[i].indexOf("=") + 1);
        }
        // The registry must exist on serverPort before the rebind on the next line.
        LocateRegistry.createRegistry(Integer.parseInt(lines[1]));
        Naming.rebind("//" + lines[0] + ":" + lines[1] + "/" + lines[2], this);
        new CalculationScheduler(this).start();
        new DisconnectedWorkstationFinder(this).start();
    }

    public void setFrame(JFServer frame) {
        this.frame = frame;
        // Fills the newly attached window with the current job table at once.
        saveCalculations();
    }

    /**
     * Ispis u konzolu prozora servera, a bez prozora na standardni izlaz.
     */
    public void printToConsole(String message) {
        if (frame != null) {
            frame.printToConsole(message);
        } else {
            System.out.println(message);
        }
    }

    /**
     * Ne zauzima monitor servera: radna stanica je poziva iz doCalculation.
     */
    public String test() throws RemoteException {
        return "Server je dostupan.";
    }

    public int initCalculation(String calculationType, String inMatrixFileName, String outName,
            RemoteInputStream inMatrix, String dataFileName, RemoteInputStream data,
            String clientURL) throws RemoteException {
        Calculation calculation = null;
        // Only id allocation and the map insert hold the lock; the data transfer runs in its own
        // thread afterwards, so a slow upload blocks no other server call.
        synchronized (this) {
            try {
                calculation = new Calculation(nextID, calculationType, inMatrixFileName,
                        dataFileName, outName, new Date(), System.currentTimeMillis());
            } catch (BadCalculationTypeException ex) {
                printToConsole("Odbijen posao nepoznatog tipa " + calculationType);
                // Thrown before nextID is incremented, so a rejected job consumes no id.
                throw new RemoteException("Nepoznat tip posla " + calculationType, ex);
            }
            // Post-increment stores the job under the current id: the first job gets 0, and nextID
            // becomes 1.
            calculations.put(nextID++, calculation);
        }
        new CalculationDataGetter(clientURL, calculation.getID(), calculation, inMatrix, data, this).start();
        // The id is returned before the input data arrive; the job reaches READY only through
        // setCalculationAccepted.
        return calculation.getID();
    }

    /**
     * Ulazni podaci posla su preuzeti: posao ceka na radnu stanicu.
     */
    public synchronized void setCalculationAccepted(int calculationID) {
        Calculation calculation = calculations.get(calculationID);
        calculation.setStatus(CalculationStatus.READY);
        // Added at the tail, while requestCalculations takes from index 0, so waiting jobs are
        // served first come, first served.
        ready.add(calculation);
        printToConsole("Primljen posao " + calculationID);
        // Wakes any thread waiting on this monitor, now that work is queued.
        notifyAll();
    }

    /**
     * Upisuje tabelu poslova u calculations.txt i osvezava prozor.
     */
    public synchronized void saveCalculations() {
        StringBuffer buffer = new StringBuffer();
        // One line per job in insertion order, taken from Calculation.toString.
        for (Calculation calculation : calculations.values()) {
            buffer.append(calculation).append('\n');
        }
        try {
            TextFileUtil.writeStringBufferToFile("calculations.txt", buffer);
        } catch (IOException ex) {
            printToConsole("Tabela poslova nije upisana: " + ex);
        }
        if (frame != null) {
            frame.refreshCalculationsMonitor(buffer.toString());
        }
    }

    /**
     * Uklanja posao i njegove fajlove.
     */
    public synchronized void cleanupCalculation(int calculationID) {
        // remove gives null for an unknown or already removed id, so a repeated call changes
        // nothing.
        Calculation calculation = calculations.remove(calculationID);
        if (calculation == null)
            return;
        ready.remove(calculation);
        // Stored files are named id#name; for example, job 7 with matrix A.txt uses "7#A.txt".
        new File(calculationID + "#" + calculation.getInMatrix()).delete();
        new File(calculationID + "#" + calculation.getData()).delete();
        new File(calculationID + "#" + calculation.getResult()).delete();
        saveCalculations();
    }

    /**
     * Rasporedjuje poslove koji cekaju na slobodne radne stanice. Poziva je
     * CalculationScheduler dok drzi monitor servera.
     */
    public synchronized void requestCalculations() {
        // Each station is checked once per pass and receives at most one job; the loop ends early
        // once nothing is waiting.
        for (int i = 0; i < workstations.size() && !ready.isEmpty(); i++) {
            IWorkstation workstation = workstations.get(i);
            Calculation calculation = null;
            try {
                if (!workstation.available()) {
                    continue;
                }
                calculation = ready.remove(0);
                calculation.setStatus(CalculationStatus.SCHEDULED);
                // The job's station list is reset to this station alone, which checkWorkstations
                // uses to find the jobs of a failed station.
                calculation.workstations.clear();
                ArrayList<IWorkstation> list = new ArrayList<IWorkstation>();
                list.add(workstation);
                calculation.setWorkstationList(list);
                printToConsole("Posao " + calculation.getID() + " se salje na " + workstation.getFullName());
                // Remote call made while holding the monitor; a call back from doCalculation into
                // any synchronized server method would wait until this pass ends.
                workstation.doCalculation(calculation);
            } catch (Exception ex) {
                // If available failed before a job was taken, calculation is still null and
                // nothing is requeued; otherwise the job goes back to the head of ready.
                if (calculation != null) {
                    calculation.setStatus(CalculationStatus.READY);
                    ready.add(0, calculation);
                }
            }
        }
        saveCalculations();
    }

    /**
     * Proverava radne stanice; pale uklanja, a njihove poslove vraca u READY.
     */
    public synchronized void checkWorkstations() throws UnknownHostException {
        StringBuffer info = new StringBuffer();
        // Walks backwards so that remove(i) never shifts an unvisited station, and insert(0) keeps
        // the text in list order.
        for (int i = workstations.size() - 1; i >= 0; i--) {
            IWorkstation workstation = workstations.get(i);
            try {
                workstation.ping();
                info.insert(0, workstation.getFullName()
                        + (workstation.available() ? " slobodna\n" : " zauzeta\n"));
            } catch (RemoteException ex) {
                workstations.remove(i);
                printToConsole("Radna stanica je pala; njeni poslovi se ponovo rasporedjuju.");
                for (Calculation calculation : calculations.values()) {
                    CalculationStatus status = calculation.getStatus();
                    // Only SCHEDULED or RUNNING jobs that list the failed station go back to
                    // READY, appended to the tail.
                    if ((status == CalculationStatus.SCHEDULED || status == CalculationStatus.RUNNING)
                            && calculation.workstations.contains(workstation)) {
                        calculation.setStatus(CalculationStatus.READY);
                        ready.add(calculation);
                    }
                }
                saveCalculations();
                // Wakes threads waiting on this monitor, since jobs were requeued.
                notifyAll();
            }
        }
        // The window lists only stations that answered ping.
        if (frame != null) {
            frame.setWorkstationsInfo(info.toString());
        }
    }

    public synchronized CalculationStatus getCalculationStatus(int calculationID) throws RemoteException {
        Calculation calculation = calculations.get(calculationID);
        // Unknown ids give null rather than an exception.
        return calculation != null ? calculation.getStatus() : null;
    }

    /**
     * Prekida posao koji ceka; posao na radnoj stanici se ne moze prekinuti.
     */
    public synchronized void abortCalculation(int calculationID) throws RemoteException {
        Calculation calculation = calculations.get(calculationID);
        // remove returns false for jobs that are not waiting, and for an unknown id whose lookup
        // gave null, so running, finished or missing jobs are left unchanged.
        if (ready.remove(calculation)) {
            calculation.setStatus(CalculationStatus.ABORTED);
            // Duration is measured in milliseconds from the job's initTime.
            calculation.setFinishTime(new Date(), System.currentTimeMillis() - calculation.initTime);
            printToConsole("Posao " + calculationID + " je prekinut.");
            saveCalculations();
        }
    }

    public RemoteInputStream getRemoteInputStream(String fileName)
            throws RemoteException, FileNotFoundException {
        // localFile rejects names that resolve outside the working directory with
        // FileNotFoundException.
        return new DirectRemoteInputStream(new BufferedInputStream(new FileInputStream(localFile(fileName))));
    }

    /**
     * Predaje rezultat zavrsenog posla klijentu sa adresom clientURL.
     */
    public void deliverResults(int calculationID, String clientURL)
            throws RemoteException, NotBoundException, MalformedURLException, FileNotFoundException {
        // Not synchronized: getCalculation takes the lock briefly, and the transfer to the client
        // runs without it.
        Calculation calculation = getCalculation(calculationID);
        if (calculation == null) {
            throw new FileNotFoundException("Posao " + calculationID + " ne postoji");
        }
        // Only DONE jobs are delivered; other states are also reported through
        // FileNotFoundException.
        if (calculation.getStatus() != CalculationStatus.DONE) {
            throw new FileNotFoundException("Posao " + calculationID + " nije zavrsen: " + calculation.getStatus());
        }
        File file = localFile(calculationID + "#" + calculation.getResult());
        // Looks the client up by the URL it passed; the client's fetchResults writes the file
        // before returning.
        IClient client = (IClient) Naming.lookup(clientURL);
        client.fetchResults(calculationID, calculation.getResult(),
                new DirectRemoteInputStream(new BufferedInputStream(new FileInputStream(file))));
    }

    /**
     * Klijent je primio rezultat: posao i njegovi fajlovi se uklanjaju.
     */
    public void resultsDelivered(int calculationID) throws RemoteException {
        // cleanupCalculation takes the monitor itself, so this wrapper needs no lock.
        cleanupCalculation(calculationID);
    }

    public synchronized Calculation getCalculation(int calculationID) throws RemoteException {
        return calculations.get(calculationID);
    }

    public synchronized void acceptWorkstation(String workstationURL) throws RemoteException {
        try {
            // Lookup failures are rethrown as RemoteException, so the station's registration call
            // fails.
            workstations.add((IWorkstation) Naming.lookup(workstationURL));
        } catch (NotBoundException ex) {
            throw new RemoteException("Radna stanica " + workstationURL + " nije pronadjena", ex);
        } catch (MalformedURLException ex) {
            throw new RemoteException("Adresa " + workstationURL + " nije ispravna", ex);
        }
        printToConsole("Prijavljena radna stanica " + workstationURL);
        // Wakes waiters so that the new station can take waiting jobs.
        notifyAll();
    }

    public synchronized void setCalculationRunning(int calculationID) throws RemoteException {
        calculations.get(calculationID).setStatus(CalculationStatus.RUNNING);
        saveCalculations();
    }

    public synchronized void calculatonFailed(Calculation calculation, int errorCode) throws RemoteException {
        // Status is changed on the entry held in calculations, found by the argument's id, not on
        // the argument object.
        Calculation failed = calculations.get(calculation.getID());
        failed.setStatus(CalculationStatus.FAILED);
        failed.setFinishTime(new Date(), System.currentTimeMillis() - failed.initTime);
        printToConsole("Posao " + failed.getID() + " nije uspeo (greska " + errorCode + ").");
        saveCalculations();
        notifyAll();
    }

    public void fetchResults(Calculation calculation, String workstationURL, RemoteInputStream resultStream)
            throws RemoteException {
        // The stream goes to CalculationResultGetter in its own thread, so this remote call
        // returns at once; DONE is set only in resultsRetrieved.
        new CalculationResultGetter(calculation, workstationURL, resultStream, this).start();
    }

    /**
     * Posao je zavrsen i rezultat je preuzet sa radne stanice.
     */
    public synchronized void resultsRetrieved(Calculation calculation) {
        // Looked up by id, as in calculatonFailed, so the stored entry is the one marked DONE.
        Calculation done = calculations.get(calculation.getID());
        done.setStatus(CalculationStatus.DONE);
        done.setFinishTime(new Date(), System.currentTimeMillis() - done.initTime);
        printToConsole("Posao " + done.getID() + " je zavrsen.");
        saveCalculations();
        notifyAll();
    }

    /**
     * Fajl sa datim imenom u radnom direktorijumu.
     */
    private static File localFile(String name) throws FileNotFoundException {
        File file = new File(name);
        // Compares the normalized absolute path with the working directory element by element:
        // "7#x.txt" passes, while "../x.txt" normalizes outside it and is rejected.
        if (!file.getAbsoluteFile().toPath().normalize().startsWith(new File("").getAbsoluteFile().toPath())) {
            throw new FileNotFoundException(name);
        }
        return file;
    }
}
