package rs.ac.bg.etf.kdp;

/****************************************************************************
*
* CLASS:             CommunicatorProtocol
*
* DESCRIPTION:       Implementacija osnovnih metoda Protokola koji
                     koriste Komunikator klasu.
*
*****************************************************************************/
public class CommunicatorProtocol implements Protocol{
    /** Komunikator koji koristi protokol */
    protected Communicator c;
    /** Podrazumevani konstruktor */
    public CommunicatorProtocol() {
    }
    /** Konstruktor sa argumentima
    @param c - komunikator koji koristi protokol */
    public CommunicatorProtocol(Communicator c) {
        this.c = c;
    }
    /**
     * Every conversation step is an empty hook here; subclasses override only the steps they need.
     */
    public void startConversation() {
    }
    public void startConversation(Object arg) {
    }
    public void conversation() throws Exception{
    }
    public Object endConversation() {
        // Returns null unless a subclass supplies a result.
        return null;
    }
    public void addCommunicator(Communicator c) {
        this.c = c;
    }
    public void removeCommunicator(Communicator c) {
        if (this.c.equals(c)) c = null;
    }

}
