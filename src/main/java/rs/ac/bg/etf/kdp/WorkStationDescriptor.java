package rs.ac.bg.etf.kdp;

import java.net.InetAddress;

/****************************************************************************
*
* CLASS:             WorkStationDescriptor
*
* DESCRIPTION:       Predstavlja model radne stanice koja je
                     pridodata intranetu u kojem cini distribuirani
                     racunarski sistem.
*
*****************************************************************************/
public class WorkStationDescriptor {
    /** IP adresa registrovane radne stanice */
    public InetAddress ipAddr;
    /** Vreme registracije */
    public long timeOfArrival;
    /** poslednje vreme koriscenja */
    public long lastResponseTime;
}
