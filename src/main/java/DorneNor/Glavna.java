/*
 * Starts a work station that reads a semicolon-separated config, builds one RStanica connection
 * object and a KontrolerObradePoslova holding a single ObradjivacPoslova, then runs a loop that
 * connects to the server, answers numbered requests and reconnects after a pause. Both objects sit
 * in static fields, so main and any Glavna built as a thread share them, and the last one built
 * wins. Each handled request N is answered with a new Poruka whose id is N+1; the matching
 * RStanica method fills it in and RStanica sends it back.
 */
package DorneNor;

import java.io.File;

import poruka.Poruka;

public class Glavna extends Thread {

    private static RStanica rstanica;
    private static KontrolerObradePoslova kontrolerObradePoslova;

    /**
     * Returns the trimmed text that LogerR gives back for the fixed config path; callers expect at
     * least four ';'-separated fields in it.
     */
    private static String CitajConfig() {

        String cnn = "";

        File fil = new File("C:\\Temp\\DRSTanja\\configRS.txt");
        cnn = LogerR.CitajConfig(fil).toString().trim();

        return cnn;
    }

    public static void main(String[] args) {

        String cnn = CitajConfig();
        // Field order is 0 listen port, 1 address, 2 thread count, 3 port for the job processor.
        // Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric count or
        // port throws NumberFormatException.
        String[] individualValues = cnn.split(";");

        String portt = individualValues[0].toString().trim();
        String addr = individualValues[1].toString().trim();
        String brNit = individualValues[2].toString().trim();
        int brNiti = Integer.parseInt(brNit.toString().trim());

        rstanica = new RStanica(addr, portt, brNiti);
        kontrolerObradePoslova = new KontrolerObradePoslova();

        String cPort = individualValues[3].toString().trim();
        int iPort = Integer.parseInt(cPort);

        // pravimo obradjivace poslova i dodajemo u kontroler obrade poslova
        ObradjivacPoslova op = new ObradjivacPoslova(iPort);
        // The controller holds just one processor, so adding another would replace this one.
        kontrolerObradePoslova.dodajObraduPosla(op);
        
        try {
            akcija();
        } catch (IllegalArgumentException ex) {
            System.console().printf("%s\n", ex.getMessage());
        }
        
    }

    /**
     * Takes the address and port from the caller instead of config fields 0 and 1, but still reads
     * fields 2 and 3; it replaces any static objects that main has already set.
     */
    public Glavna(String adr, String port) {

        String cnn = CitajConfig();
        String[] individualValues = cnn.split(";");

        String brNit = individualValues[2].toString().trim();
        int brNiti = Integer.parseInt(brNit.toString().trim());

        rstanica = new RStanica (adr, port, brNiti);
        kontrolerObradePoslova = new KontrolerObradePoslova();

        String cPort = individualValues[3].toString().trim();
        int iPort = Integer.parseInt(cPort);

        ObradjivacPoslova op = new ObradjivacPoslova(iPort);
        kontrolerObradePoslova.dodajObraduPosla(op);
    }
       
    
    
    public static KontrolerObradePoslova getKontrolerObradePoslova() {
        return kontrolerObradePoslova;
    }
    
    private static void akcija() {
        
       
        try {
            while(true) {  // stalno ce pokusavati da se logovana nanovo na server 
                rstanica.konektujNaServer();
                // Counts the messages since the last handled request; only cases 20 to 28 reset
                // it.
                int br = 0;     // brojac komunikacionih neuspeha
                
                while(rstanica.konektovana()) {
                    Poruka zahtev = rstanica.primiPoruku();
                   
                    // The post-increment compares the old value. With br at 0, the twelfth message
                    // in a row that resets nothing sees 11 > 10 and drops the link before that
                    // message is processed.
                    if ((br++) > 10) {
                        rstanica.raskini();
                        LogerR.Pisi("Logfile", "Greska u validaciji");
                        break;
                    }
                    switch((int)zahtev.getOpId()) {
                        
                        // -1 closes the link, so the inner loop ends and the reconnect pause
                        // follows.
                        case -1:
                            rstanica.raskini();
                            break;
                        
                        case 0:
                            break;
                            
                        case 20: {
                            Poruka odgovor = new Poruka(21L);
                            rstanica.obradiZahtevVratiBrNit(odgovor);
                            rstanica.posaljiPoruku(odgovor);
                            br = 0;
                            odgovor = null;
                            break;
                        }
                        case 22: {
                            Poruka odgovor = new Poruka(23L);
                            br = 0;
                            rstanica.obradiZahtevZadajPosao(zahtev, odgovor);
                            rstanica.posaljiPoruku(odgovor);
                            odgovor = null;
                            break;
                        }
                        case 24: {
                            Poruka odgovor = new Poruka(25L);
                            br = 0;
                            rstanica.obradiZahtevVratiRezultat(zahtev, odgovor);
                            rstanica.posaljiPoruku(odgovor);
                            odgovor = null;
                            break;
                        }
                        case 26: {
                            Poruka odgovor = new Poruka(27L);
                            br = 0;
                            rstanica.obradiZahtevZaustaviPosao(zahtev, odgovor);
                            rstanica.posaljiPoruku(odgovor);
                            odgovor = null;
                            break;
                        }
                        case 28: {
                            Poruka odgovor = new Poruka(29L);
                            br = 0;
                            rstanica.obradiZahtevVratiStatusePoslova(zahtev, odgovor);
                            rstanica.posaljiPoruku(odgovor);
                            odgovor = null;
                            break;
                        }
                        default:                        
                            LogerR.Pisi("Logfile", "Primljen nepoznat zahtev " + zahtev.getOpId());                    
                    }
                }
               LogerR.Pisi("Logfile", "Prekid komunikacije sa serverom");
               // Waits 20 seconds before the next connect attempt; an interrupt here leaves the
               // outer loop and ends the method.
               sleep(20000);//na 20 sekundi
            }        
        } catch (InterruptedException ioEx) {
            System.out.println("Prekinuto izvrsavanje!");
        }
        
    }
    
    
    
    /**
     * Lets a Glavna instance run the same loop on its own thread, using whichever static objects
     * were set last.
     */
    public void run() {
        akcija();
    }
    
}
