/*
 * Server-side thread for one worker-station socket: the constructor registers it with
 * KontrolerRadnihStanica.me(), and run polls every 2 s, asking the station for its free thread
 * count and port (operation 20) while the socket is connected. The other ciklus methods each
 * exchange one request and one reply, to send a job (22), fetch a result (24), stop a job (26) or
 * query a status (28), always inside synchronized(this) so that exchanges from different threads
 * do not interleave on the socket. An I/O error while sending or receiving closes the socket; the
 * next poll then finds it disconnected, calls unistiRS to reset this station's jobs and deregister
 * it, and the thread ends.
 */
package alroRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

import poruka.Poruka;

public class KonekcijaRStanica extends Thread {

    /**
     * Free thread count from the last operation 20 reply; it becomes 0 after an error, after a job
     * is sent, or while disconnected.
     */
    private int brNit;
    private String cPort;// port preko kojeg ce raditi radna stanica   
    private Socket link; // konekcija sa radnom stanicom
    private ArrayList<PosaoInfo> poslovi; // poslovi koje je server prosledio toj RS

    public KonekcijaRStanica(Socket s) {

        this.link = s;
        brNit = 0;
        poslovi = new ArrayList<PosaoInfo>();
     
        // Registration happens in the constructor, before run starts, so the station is listed
        // even before its first poll.
        KontrolerRadnihStanica.me().dodajRS(this);
        try {
        int timeout=50000 ;
        // The 50 s read timeout makes a silent station fail in primiPoruku, which closes the
        // socket and leads to unistiRS on the next poll.
        link.setSoTimeout(timeout);
        } catch(SocketException se){}
        
    }
    
    private	void dodajPosao (PosaoInfo p) {
		poslovi.add(p);
	}
        
    public Poruka posaljiPoruku(Poruka por) {
        Poruka poruka = null;
        poruka = new Poruka();
        
        try {
            OutputStream ostr = link.getOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(ostr);
            out.writeObject(por);
            out.flush();
            out = null;
        } catch (IOException e) {
            poruka.setGr(e.toString().trim());
            try {
                // Closing after a failed write makes konektovana false for the poll loop, and the
                // primiPoruku that follows then fails as well and reports the error.
                link.close();
            } catch (IOException ex) {}
        }
        
        return poruka;
    }
    
    public Poruka primiPoruku() {
        Poruka por = new Poruka();
        
        try {
            InputStream in = link.getInputStream();
            ObjectInputStream oin = new ObjectInputStream(in);
            // Only the Poruka, File and String classes are accepted; every error sets gr with a
            // common prefix, which is how the ciklus methods detect failure.
            oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("poruka.Poruka;java.io.File;java.lang.String;!*"));
            por = (Poruka)oin.readObject();
            oin = null;
        } catch (ClassNotFoundException ex) {
            por.setGr("greska u prijemu poruke " + ex.toString().trim());
        } catch (IOException e) {
            por.setGr("greska u prijemu poruke " + e.toString().trim());
            try {
                link.close();
            } catch (IOException ex) {}
        }
        
        return por;
    }

    public void ciklusTraziBrNiti() { // operacija 20
        Poruka zahtev = new Poruka(20);
        Poruka odgovor;
        
        synchronized(this){
           posaljiPoruku(zahtev);
           odgovor = primiPoruku();
        }

        // A reply without error text updates both the count and the port, which temp carries as
        // text; an error sets the count to 0 and keeps the last port.
        if (odgovor.getGr().isEmpty()) 
          {
           this.brNit = odgovor.getBrNit();
           this.cPort = odgovor.getTemp();
          }
        else this.brNit=0; //onda je satura
        
    }

    
     public void ciklusZaustaviPosao(PosaoInfo p) { // operacija 26

        Poruka zahtev = new Poruka(26);
        Poruka odgovor = new Poruka();
         
        // A disconnected station cannot be asked, so the job is marked Aborted locally.
        if(konektovana())
           {
         zahtev.setPoId(p.getJobID()); 
         zahtev.setKlijent(p.getKlijent());       
         synchronized(this){       
            posaljiPoruku(zahtev);
            odgovor = primiPoruku();
        }
        
        // On success the status reported by the station replaces the job's status; on failure the
        // job keeps its status and only a log line is written.
        if (odgovor.getGr().isEmpty())
        {      
            p.setStatus(odgovor.getStatus());
            Loger.Pisi("Posao"," Posao: " + p.getJobID() + "; Status - "
                     +p.getStatus() +"; Klijent koji je zadao posao: "+ p.getKlijent() );

        }
        
        else  // radna stanica je nije mogla da odgovori
         {   Loger.Pisi("Logfile", "Greska u zaustavljanju posla: "+p.getJobID()
                                          +" "+odgovor.getGr() );
        }    
      } 
        else p.setStatus("Aborted"); 
         
    }
            
    public void ciklusPosaljiPosao(PosaoInfo pi) { //22

        Poruka zahtev = new Poruka(22);
       zahtev.setOp(pi.getOperacija());
       // A job without operand 1 is failed at once and never sent.
       if ( pi.getOperand1()== null) { pi.setStatus("Failed"); return;}
        
        byte[] tmp = Loger.DajFile1(pi.getOperand1());
       // A missing operand 1 file is logged, but the request is still sent without its bytes.
       if ( tmp== null)
         Loger.Pisi("Logfile", "Nepostojeca datoteka " + pi.getOperand1());
       else   
        zahtev.setOp11(tmp); 
         
        // getOperand2 must not be null, and an empty name means there is no second operand.
        if ( !pi.getOperand2().isEmpty())
        zahtev.setOp22(Loger.DajFile1(pi.getOperand2().toString().trim()));
        
        zahtev.setRez(pi.getRezultat());
        zahtev.setPoId(pi.getJobID()); 
        zahtev.setKlijent(pi.getKlijent()); 
        
        // temp carries the list of available stations from KontrolerRadnihStanica.
        zahtev.setTemp(KontrolerRadnihStanica.me().dajSpisakDostupnihRS());

        Poruka odgovor;
        synchronized(this){
           posaljiPoruku(zahtev);
           odgovor = primiPoruku();
        }
        
        if (odgovor.getGr().isEmpty())
        {
            Loger.Pisi("Logfile","Posao " + pi.getJobID() + " prosledjen stanici " + this.link.toString());
            // On success the job becomes Scheduled, records this station and joins its job list;
            // brNit drops to 0, so brSlobNiti reports no free threads until the next operation 20
            // poll.
            pi.setStatus("Scheduled");
            pi.setGlStanica(this);
            this.dodajPosao(pi);
            this.brNit=0;
            Loger.Pisi("Posao"," Posao: " + pi.getJobID() + "; Status - "
                     +pi.getStatus() +"; Klijent koji je zadao posao: "+ pi.getKlijent() );     
        }  else   // radna stanica je nije mogla da odgovori    
        {   pi.setGr(odgovor.getGr());
            Loger.Pisi("Logfile", "Greska u prosledjivanju posla " + pi.getJobID() 
                                + " radnoj stanici " + this.link.toString()+" - "+odgovor.getGr() );
        }
    }
    
    public void ciklusTraziRezultat(PosaoInfo pi) { // operacija 24
        Poruka zahtev = new Poruka(24);
        zahtev.setPoId(pi.getJobID()); 
        zahtev.setKlijent(pi.getKlijent()); 
        
        Poruka odgovor;
        synchronized(this){
        posaljiPoruku(zahtev);
        odgovor = primiPoruku();}

        // Replies with a code other than 25 are ignored, and the job is updated only when the
        // reply's id matches it; the result bytes are then saved under the reply's rez name, and
        // the job is marked as fetched, which unistiRS checks.
        if (odgovor.getOpId() == 25) {
              if (odgovor.getGr().isEmpty()) {
                 if (pi.getJobID() == odgovor.getPoId()) { 
                    pi.setStatus(odgovor.getStatus());                   
                    Loger.KreirajFile(odgovor.getRezultat1(), odgovor.getRez());
                    pi.setPreuzetRez(true);
                    Loger.Pisi("Logfile","Fajl sa rezultatom posla " + pi.getJobID() + " je sacuvan na serveru "
                             + "u folderu PosloviServer pod imenom " +odgovor.getRez().toString());
                    
                               }
                      }
              else {   // radna stanica je nije mogla da odgovori
                      pi.setGr(odgovor.getGr());
                      Loger.Pisi("Logfile", "Greska u trazenju rezultata posla " + pi.getJobID() 
                                        + ": " + odgovor.getGr());
                   }
        }
    }
    
    public void ciklusTraziStatusePoslova(PosaoInfo pi) {//28
        
          Poruka zahtev = new Poruka(28);
          zahtev.setPoId(pi.getJobID());
          Poruka odgovor;
          synchronized(this){
             posaljiPoruku(zahtev);
             odgovor = primiPoruku();
          }
          
          // The same checks as in ciklusTraziRezultat apply, with code 29; the status is changed
          // and logged only when it differs, while opis is copied into porukaR on every matching
          // reply.
          if (odgovor.getOpId() == 29) {
              if (odgovor.getGr().isEmpty()) {
                 if (pi.getJobID() == odgovor.getPoId()) { 
                      if (!pi.getStatus().contentEquals(odgovor.getStatus()))
                      {pi.setStatus(odgovor.getStatus());                  
                      Loger.Pisi("Posao"," Posao: " + pi.getJobID() + "; Status - "
                     +pi.getStatus() +"; Klijent koji je zadao posao: "+ pi.getKlijent() );}
                      pi.setPorukaR(odgovor.getOpis());
                          }
                     }
                 else { // radna stanica je nije mogla da odgovori
                        pi.setGr(odgovor.getGr());
                        Loger.Pisi("Logfile", "Greska u trazenju statusa posla " + 
                                        pi.getJobID() + ": " + odgovor.getGr());
                      }
          }
    }
    
    
    
      public void unistiRS() {
                  
     if (poslovi != null) {         
            PosaoInfo tmpPos = null;
            for (Iterator it = poslovi.iterator(); it.hasNext();) {
                    tmpPos = (PosaoInfo) it.next();
              
                    // A job whose recorded station is a different one is asked to stop there,
                    // through that station's own connection.
                    if( (tmpPos.getGlStanica() != this) && (tmpPos.getGlStanica() != null))
                       tmpPos.getGlStanica().ciklusZaustaviPosao(tmpPos);
                
                    // Jobs that are still Running or Scheduled, or Done with the result not yet
                    // fetched, go back to Ready; Done with getPreuzetRez true stays Done, and
                    // Failed or Aborted are left as they are.
                    if(tmpPos.getStatus().contentEquals("Running")
                       ||  tmpPos.getStatus().contentEquals("Scheduled")
                       ||( tmpPos.getStatus().contentEquals("Done")&&!tmpPos.getPreuzetRez()))
                       tmpPos.setStatus("Ready");
            }
            
        }
        
          
        // Deregistration comes last, after all of this station's jobs have been reset.
        KontrolerRadnihStanica.me().brisiRS(this);
          
      }
      
    public boolean konektovana() {
        if (link == null) {
            return false;
        }
        boolean b = !link.isClosed() && link.isConnected();
        return b;
    }
    
    public boolean akcija() {
        
          // A connected station is polled with operation 20; a disconnected one is torn down and
          // false is returned, which ends the run loop.
          if (this.konektovana()) {
             ciklusTraziBrNiti();
             return true;
          }
          else { 
                 this.unistiRS();
                 return false;
              }
    }

    public int brSlobNiti() {
         // When disconnected, the stored count is also set to 0, so later reads of brNit agree.
         if (konektovana()) return brNit;
         else {this.brNit=0; return brNit;}
    }

    public String dajAdresu() {
        String ret = link.getInetAddress().getHostAddress();
        return ret;
    }
    public String dajPort() {
        return cPort;
    }
 
    @Override
    public void run() { // koncept servera koji odrzava komunikaciju sa RS
        boolean radi = true;
        
        while(radi) {
           try {
                radi= akcija();
                // Each poll is followed by a 2000 ms pause; an interrupt is logged and the loop
                // continues.
                sleep(2000);
               
           } catch(InterruptedException ie) {
              Loger.Pisi("Logfile", ie.getMessage());
           
           }
        }
    }  
    

    
}
