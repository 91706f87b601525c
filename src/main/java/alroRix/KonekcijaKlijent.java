/*
 * Server-side thread that serves one client socket: run first does a greeting exchange through
 * ciklusReciCao and disconnects if it fails, then loops, reading one Poruka per request and
 * dispatching on its opId to a handler that builds the reply. Jobs are created, looked up and
 * removed through KontrolerPoslova.me(), and operand and result files go through Loger under names
 * made of the client name, an underscore and the file name. Each reply goes back on the same
 * socket through posaljiPoruku, and result and stop requests act on a job only when the request's
 * client name matches the job's.
 */
package alroRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;

import poruka.Poruka;

public class KonekcijaKlijent extends Thread {

    /**
     * Connection number, also used in the thread's name.
     */
    protected long id;
    protected Socket kon;

    public KonekcijaKlijent(Socket nklijent, long nid) {
        super("KonekcijaKlijent" + nid);
        this.id = nid;
        this.kon = nklijent;
    }
    
    public void diskonektuj() {
        try{
               kon.close();  
        }   catch(IOException e){}
    }
    
       /**
        * Sends request code 554 and accepts only a reply with code 555 and an empty gr; true means
        * the greeting failed, which includes a reply that cannot be read. Example: 555 with gr ""
        * gives false, and 555 with any error text gives true.
        */
       public boolean ciklusReciCao() { // pozdravna razmena, true znaci neuspeh
        Poruka zahtev = new Poruka(554);
        posaljiPoruku(zahtev);
        Poruka odgovor;
         try {
            odgovor = primiPoruku();
        } catch (IOException ex) {
            return true;
        }
        
        if (odgovor.getOpId() != 555) 
            return true; // greska
        
        if (odgovor.getGr().isEmpty()) 
            return false;
        else {   
            zahtev = null;
            odgovor = null;
            return true;
         }
    }
    
    @Override
    public void run() {
        // A failed greeting closes the socket and ends the thread before any request is served.
        if(ciklusReciCao()) {
            diskonektuj();
            return;
        }
        while(true) {
            Poruka zahtev = new Poruka();
            Poruka odgovor = new Poruka();
            try {
              zahtev = primiPoruku();
              
              // opId is narrowed to int for the switch, and each recognised request code N is
              // answered with a reply built with code N+1, so 5 gets 6 and 11 gets 12.
              switch((int)zahtev.getOpId()) {
                  
                  case 5: // zadaj posao
                      odgovor = obradiZahtevZadajPosao(zahtev);
                      posaljiPoruku(odgovor);
                      odgovor = null;
                      break;
                   
                  case 7: // vrati status posla
                      odgovor = obradiZahtevVratiStatusPosla(zahtev);
                      posaljiPoruku(odgovor);
                      odgovor = null;
                      break;            
                      
                  case 9: // vrati rezultat posla
                      odgovor = obradiZahtevVratiRezultatPosla(zahtev);
                      posaljiPoruku(odgovor);
                      odgovor = null;
                      break;
                      
                   case 11: // zaustavi posao
                  odgovor = obradiZahtevZaustaviPosao(zahtev);
                  posaljiPoruku(odgovor);
                  odgovor = null;
                  break;
                  // Any other code gets a reply with code 1 and error text, and the loop goes on
                  // serving.
                  default :
                      odgovor = new Poruka(1);
                      odgovor.setGr("Poslati zahtev nije validan".toString().trim());
                      Loger.Pisi("Logfile", "Poslati zahtev nije validan: " + zahtev.getOpId());
                      posaljiPoruku(odgovor);
                      odgovor = null;
                      break;
                  
              }   
                  
            } catch (IOException ex) {
                                   //socket nije zatvoren lokalno - kraj niti
                if (!kon.isClosed() && kon.isConnected()) { 
                    // An IOException ends the thread only while the socket still reports open and
                    // connected; after a close the error is logged and the loop tries to read
                    // again.
                    return;
                }
                else Loger.Pisi("Logfile", "greska u primanju poruke " + ex.toString().trim());
            }
        }
    }   
   
    public Poruka obradiZahtevZadajPosao(Poruka por) {

        Poruka odgovor = new Poruka(6);
        try {
            // Operand 1 is saved under the client name, an underscore and the sent file's name, so
            // client k1 with operand a.txt gives k1_a.txt, the name passed to kreirajPosao.
            String savOper1 = por.getKlijent() + "_" + por.getOp1().getName();
            Loger.KreirajFile(por.getOp11(), savOper1);
            PosaoInfo posao = KontrolerPoslova.me().kreirajPosao(por.getKlijent(),
                    por.getOp(),savOper1, por.getRez());
            // The second operand is optional; when present it is saved the same way and attached
            // to the job.
            if (por.getOp2() != null) 
            {
                String savOper2 =por.getKlijent()+"_"+ por.getOp2().getName();
                Loger.KreirajFile(por.getOp22(), savOper2);
                posao.setOperand2(savOper2);
            }
            odgovor.setPoId(posao.getJobID());
             Loger.Pisi("Posao"," Posao: " + odgovor.getPoId() + "; Status - "
                     +posao.getStatus() +"; Klijent koji je zadao posao: "+ por.getKlijent() );
            
        } catch (Exception ioEx) {
           // An exception thrown before setPoId leaves the reply without a job id and with only
           // the error text; if the failure came from operand 2, the job may already have been
           // created.
           odgovor.setGr(ioEx.toString().trim());
           Loger.Pisi("Logfile",ioEx.toString().trim());
        }

            return odgovor;
     }
    public Poruka  obradiZahtevVratiStatusPosla(Poruka  zahtev) {
            Poruka  odg = new Poruka(8);
            
            String kli = zahtev.getKlijent();             
           
            String rez="";
            String op="";
            String st="";
            String pis = "";
              
            LinkedList<PosaoInfo> pLista=KontrolerPoslova.me().nadjiPoslove(kli);

            // The client's jobs are walked from the end of the list to its start, building four
            // parallel strings with each entry ended by a semicolon. Example: jobs 3 then 7 in the
            // list give temp "7;3;" with statuses in the same order, and an empty list leaves all
            // four strings empty.
            for (Iterator<PosaoInfo> it = pLista.descendingIterator(); it.hasNext();) {
                PosaoInfo p = it.next();
                
                pis =pis + p.getJobID() + ";";
                st = st + p.getStatus() + ";";                 
                op = op + p.getOperacija() + ";"; 
                rez = rez + p.getRezultat() + ";"; 
            }
            
            odg.setTemp(pis);
            odg.setStatus(st);    
            odg.setOp(op);
            odg.setRez(rez);
            return odg;
         
     }
     public Poruka obradiZahtevVratiRezultatPosla(Poruka por) {

        Poruka odgovor = new Poruka(10);
        long posaoId = por.getPoId();

        PosaoInfo pi = KontrolerPoslova.me().nadjiPosao(posaoId);
        if (pi == null) {
            
            odgovor.setGr("Nepostojeci ID posla");
            return odgovor;
            
        } else
            if((pi.getKlijent().contentEquals(por.getKlijent())) && pi.getStatus().contentEquals("Failed"))
            {
                      // A failed job owned by the requesting client returns only its description
                      // and status, with no file.
                      odgovor.setOpis(pi.getPorukaR());
                      odgovor.setStatus(pi.getStatus());   
                      return odgovor;
            } else
                if (pi.getKlijent().contentEquals(por.getKlijent())) {
                    // For any status other than Failed, the result file is read under the client
                    // name, an underscore and the result name; the job is removed from
                    // KontrolerPoslova only once its status is Done.
                    byte[] frez1 = Loger.DajFile1(pi.getKlijent()+"_"+pi.getRezultat());
                    odgovor.setRezultat1(frez1);
                    odgovor.setRez(pi.getRezultat());    
                    odgovor.setStatus(pi.getStatus());
                    if (pi.getStatus().contentEquals("Done")) KontrolerPoslova.me().brisiPosao(pi);
                } else {
                    // A job belonging to another client is refused without revealing its status.
                    odgovor.setGr("Zabranjen pristup");
                       }

        return odgovor;
    }
    public Poruka obradiZahtevZaustaviPosao(Poruka por) {

        Poruka odgovor = new Poruka(12);
        long posaoId = por.getPoId();

        PosaoInfo pi = KontrolerPoslova.me().nadjiPosao(posaoId);
        if (pi == null) {
            odgovor.setGr("Nepostojeci ID posla");
        } else
            if (pi.getKlijent().contentEquals(por.getKlijent())) {                
                   // Only the status changes to Aborting here, and the reply with code 12 carries
                   // that status back.
                   pi.setStatus("Aborting");
                   Loger.Pisi("Posao"," Posao: " + pi.getJobID() + "; Status - "
                     +pi.getStatus() +"; Klijent koji je zadao posao: "+ pi.getKlijent() );
                   odgovor.setStatus(pi.getStatus());
                } 
            else 
               odgovor.setGr("Zabranjen pristup");

        return odgovor;
    }
   
    public void posaljiPoruku(Poruka por) {
        try {
           OutputStream ostr = kon.getOutputStream();
           // A new ObjectOutputStream per message writes its own header, which matches the
           // per-message ObjectInputStream on the receiving side; send errors are only logged, so
           // the caller cannot tell whether the reply left.
           ObjectOutputStream out = new ObjectOutputStream(ostr);
           out.writeObject(por);out.flush();
           out = null;
        } catch(IOException e) { 
            Loger.Pisi("Logfile", "greska u slanju poruke " + e.toString().trim());           
        }
    }

    public Poruka primiPoruku() throws IOException  {
        Poruka por = new Poruka();
        try {
            InputStream in = kon.getInputStream();
            ObjectInputStream oin = new ObjectInputStream(in);
            // Only the Poruka, File and String classes are accepted; a rejected class or a broken
            // stream throws an IOException that reaches run, while a ClassNotFoundException
            // becomes error text in an otherwise empty Poruka.
            oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("poruka.Poruka;java.io.File;java.lang.String;!*"));
            por = (Poruka) oin.readObject();
            oin = null;
            
        } catch (ClassNotFoundException ex) {
            por.setGr(ex.toString().trim());
            Loger.Pisi("Logfile", "greska u primanju poruke "+ ex.toString().trim());
        }    
       return por;
    }
}
