package rs.ac.bg.etf.kdp;

import java.io.Serializable;
import java.net.InetAddress;

import rs.ac.bg.etf.kdp.workstation.WorkStationExec;

/****************************************************************************
*
* CLASS:             JobDescriptor
*
* DESCRIPTION:       Klasa koja predstavlja model jednog zadatog posla u
                     distribuiranom sistemu.
*
*****************************************************************************/
public class JobDescriptor implements Consts, Serializable {
    /** Jedinstveni id posla */
    public long ID;
    /** Trenutno stanje posla */
    public Status status;
    /** Vreme prijema posla na server */
    public long timeOfArrival;
    /** Vreme pocetka prosledjivanja */
    public long timeOfStart;
    /** Poslednje vreme koriscenja */
    public long lastResponseTime;
    /** Komande koje se moraju izvrsiti */
    public String commands;
    /** Broj ulaznih fajlova u poslu */
    public int inFilesCount;
    /** Broj izlaznih fajlova u poslu */
    public int outFilesCount;
    /** Imena ulaznih fajlova u poslu */
    public String[] inFileNames = new String[MAX_FILES];
    /** Imena izlaznih fajlova u poslu */
    public String[] outFileNames = new String[MAX_FILES - 1];
    /** Velicine ulaznih fajlova */
    public long[] inFileSizes = new long[MAX_FILES];
    /** Velicine izlaznih fajlova */
    public long[] outFileSizes = new long[MAX_FILES - 1];
    /** IP adresa radne stanice na kojoj se
    posao izvrsava */
    public InetAddress runningOn;
    /** Referenca na workstationworker nit */
    public Thread thread;
    /** Referenca na worker exec tj. 
     * rezultat izvršavanja komande u radnoj stanici */
    public WorkStationExec exec;
}
