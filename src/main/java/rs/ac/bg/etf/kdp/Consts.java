package rs.ac.bg.etf.kdp;

/****************************************************************************
*
* INTERFACE:         Consts
*
* DESCRIPTION:       Parametri distribuiranog racunarskog sistema sa podesavanjima
                     i vrednostima koje koriste i server i radne stanice.
*
*****************************************************************************/
public interface Consts {
    /** Maksimalan broj prenetih fajlova
    za jedan posao */
    public static final int MAX_FILES = 2;
    /** Maksimalan broj primljenih konekcija
    na serveru */
    public static final int MAX_SERVER_WORKERS = 100;
    /** Podrazumevani port servera */
    public static final int DEFAULT_SERVER_PORT = 4001;
    /** Period u kojem server i radna stanica
    obavljaju razmenu podataka. */
    public static final int TCP_TIMEOUT = 10;
    /** Timeout prijema poruka */
    public static final int RECEIVE_TIMEOUT = TCP_TIMEOUT - 3;
    /** Interval za slanje poruke Hello */
    public static final int HELLO_INTERVAL = TCP_TIMEOUT / 2;
    /** Interval za azuriranje najnovijih poslova*/
    public static final int WS_JOB_QUEUE_PROC_INTERVAL = TCP_TIMEOUT / 2;
    /** Timeout za unegranje radne stanice */
    public static final int WORKSTATION_TIMEOUT = TCP_TIMEOUT + 1;
    /** Timeout za slanje posla na obradu */
    public static final int JOB_SEND_TIMEOUT = 4 * TCP_TIMEOUT + HELLO_INTERVAL;

    /***************************************************************
    * Mogucna stanja posla.
    ***************************************************************/
    public static enum Status {
        /**
         * Keep this declaration order: STATUS_DESC and SHORT_STATUS_DESC list their texts in the
         * same order.
         */
        READY,      // na serveru, ali jos nije poslat na izvrsavanje
        SCHEDULED,  // trenutno se prosledjuje radnoj stanici
        RUNNING,    // izvrsavanje je u toku
        DONE,       // uspesno se izvrsio
        FAILED,     // nije mogao da bude izvrsen
        ABORTED
    } // korisnik je odustao od izvrsavanja

    /** Opisi poslova koji se koriste na server strani. */
    public static final String[] STATUS_DESC = {"na serveru, ali još nije poslat na izvršavanje",
    "trenutno se prosleđuje radnoj stanici", "izvršavanje je u toku", "uspešno se izvršio",
    "nije mogao da bude izvršen", "korisnik je odustao od izvršavanja"
    };
    
    /**
     * Six labels, one per Status constant in declaration order; a new state needs an entry here
     * and in STATUS_DESC.
     */
    public static final String[] SHORT_STATUS_DESC = {"Ready", "Scheduled", "Running", "Done",
    "Failed", "Aborted"
    };
        
}
