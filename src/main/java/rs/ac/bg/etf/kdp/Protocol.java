package rs.ac.bg.etf.kdp;

/****************************************************************************
*
* INTERFACE:         Protocol
*
* DESCRIPTION:       Spajanje komunikatora sa protokolom koji ga koristi.
*
*****************************************************************************/
public interface Protocol {
    /** Priprema za jednu sesiju */
    public void startConversation();
    /** Pilgotavljanje protokola za jednu sesiju. */
    public void startConversation(Object arg);
    /**
     * Runs one session's exchange over the attached communicator; any communication failure may
     * surface as an exception.
     */
    public void conversation() throws Exception;
    /** Zavrsetak protokola */
    public Object endConversation();
    /** Dodavanje komunikatora koji
    ce biti koriscen u sesiji */
    public void addCommunicator(Communicator c);
    /** Uklanjanje komunikatora koji je bio u upotrebi */
    public void removeCommunicator(Communicator c);
    


}
