/*
 * Worker-station side of a link to the server: konektujNaServer opens the socket to the host and
 * port set by the constructor, posaljiPoruku and primiPoruku carry one serialized Poruka each, and
 * the obradiZahtev methods fill a reply for jobs held by processors found through
 * Glavna.getKontrolerObradePoslova(). The handlers only change the odgovor they are given; sending
 * it is up to the caller. host, PORT and brNiti are static, so every RStanica shares the values
 * written by the most recent constructor call.
 */
package DorneNor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import poruka.Poruka;

public class RStanica {

    private static InetAddress host;
    /**
     * The default of 1235 holds only until a constructor runs, since the static field is
     * overwritten with the parsed port.
     */
    private static int PORT = 1235;
    private Socket link = null;
    /**
     * Thread count reported in operation 20 when the processor found there is not busy.
     */
    private static int brNiti = 1;
    
     public RStanica (String addr,String port,int bn ) {
        // Integer.parseInt throws NumberFormatException for a non-numeric port, and then none of
        // the static fields is changed.
        PORT = Integer.parseInt(port);
        brNiti = bn;
        
        try {
            // A failed lookup is swallowed, so host keeps its previous value, which is null before
            // any successful lookup.
            host = InetAddress.getByName(addr);
        } catch(Exception e) {}
    }

    public void raskini() {
        // link is dereferenced directly, so konektujNaServer must have run first; close is
        // attempted only if the socket reports it was connected.
        if(link.isConnected())
            try {
                link.close();
            } catch (IOException ex) {}
    }
    
    public void konektujNaServer() {
        try {
            // A failed connect throws before link is assigned, so link keeps its earlier value and
            // the error is dropped; callers find out through konektovana.
            link = new Socket(host,PORT);
            if(link.isConnected())
            {
               int timeout=30000 ;
               // Reads in primiPoruku now give up after 30000 ms without data, which shows up as
               // an IOException and an error reply with opId -1.
               link.setSoTimeout(timeout);
            }
        } catch(IOException ioEx) {
                               
        }
    }
    
    public boolean konektovana() {
        if (link == null) {
            return false;
        }
        // True only for a socket that connected once and has not been closed since; isConnected
        // alone stays true after close.
        boolean b = !link.isClosed() && link.isConnected();
        return b;
    }
    
    public Poruka posaljiPoruku(Poruka por) {
        Poruka poruka = null;
        // The returned Poruka is otherwise unfilled; only its gr carries the exception text when
        // writing fails, so callers detect failure from gr.
        poruka = new Poruka();
        
        try {
            OutputStream ostr = link.getOutputStream();
            // Each message gets a new ObjectOutputStream and therefore its own stream header, so
            // the peer must open a new ObjectInputStream for each message, as primiPoruku does
            // here.
            ObjectOutputStream out = new ObjectOutputStream(ostr);
            out.writeObject(por);
            out.flush();
            out = null;
        } catch (IOException e) {
            poruka.setGr(e.toString().trim());
        }
        
        return poruka;
    }
    
    public Poruka primiPoruku() {
        Poruka por = new Poruka();
        
        try {
            InputStream in = link.getInputStream();
            ObjectInputStream oin = new ObjectInputStream(in);
            // Only the Poruka, File and String classes are accepted and every other class is
            // rejected by the trailing !*; a rejection throws an IOException that is handled
            // below.
            oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("poruka.Poruka;java.io.File;java.lang.String;!*"));
            por = (Poruka)oin.readObject();
            oin = null;
        } catch (ClassNotFoundException ex) {
            por.setGr(ex.toString().trim());
            // opId -1 marks a receive failure, so callers can tell it apart from a message that
            // really arrived.
            por.setOpId(-1);
        } catch (IOException e) {
            por.setGr(e.toString().trim());
            por.setOpId(-1);
        }
        
        return por;
}
    
      // operacija 20
      public void obradiZahtevVratiBrNit(Poruka odgovor) {
          
          // A processor that is found and not busy reports brNiti threads, while a busy or missing
          // one reports 0. Example: brNiti 4 and an idle processor on port 5000 give brNit 4 and
          // temp "5000"; with no processor the reply gets brNit 0 and an empty temp.
          ObradjivacPoslova op = Glavna.getKontrolerObradePoslova().nadjiSlobodanOP();
          
           if(op != null) {             
             if (op.isBusy())                  
                 odgovor.setBrNit(0); // RS je stigla max broja niti
             else  
                 odgovor.setBrNit(RStanica.brNiti);
              
             odgovor.setKlijent("RStanica");
             odgovor.setTemp(Integer.toString(op.getPort()));
                          
          } else {
                  odgovor.setBrNit(0);
                  odgovor.setKlijent("RStanica");
                  odgovor.setTemp("");
               }     
     }
      
    //operacija 22
    public void obradiZahtevZadajPosao(Poruka zahtev,Poruka odgovor) {
       
        long pID = zahtev.getPoId();
        ObradjivacPoslova op;
         op = Glavna.getKontrolerObradePoslova().nadjiObraduPosla(pID);   
          // An unknown job id leaves odgovor untouched, so the reply carries no error text.
          if(op==null) return;
          
          // A busy processor already holds a job, so the request is refused with error text and a
          // log line.
          if(op.isBusy())
          {
               odgovor.setGr("Nije moguce pokrenuti novi posao");
               LogerR.Pisi("Logfile","Nije moguce pokrenuti novi posao");
               return;  
          }
              
              
          // The processor is marked busy only after inicijalizujSve accepts all request fields; a
          // false result leaves it free and reports a parameter error.
          if ( op.inicijalizujSve(pID, zahtev.getTemp(),zahtev.getOp(),
                                   zahtev.getOp11(),zahtev.getOp22()
                                  ,zahtev.getRez(),zahtev.getKlijent()) )        
               op.setBusy(true);
          else 
              {
                 odgovor.setGr("Greska u citanju zadatih parametara");
                 LogerR.Pisi("Logfile","Greska u citanju zadatih parametara");
                 
              } 
        
    }
    
     // operacija 24
     public void obradiZahtevVratiRezultat(Poruka por,Poruka odgovor) {
         
          long posaoID = por.getPoId();         
          ObradjivacPoslova posao; 
          posao = Glavna.getKontrolerObradePoslova().nadjiObraduPosla(posaoID);
          
          if(posao == null) 
          {
              odgovor.setGr("Nepostojeci posao");
              return;
          }
          
          // Results are handed over only when the status is exactly "Done" and the result file
          // exists and is readable; every other case returns the current status with error text.
          if (posao.getStatus().contentEquals("Done")) {
              
             // The checked path is a fixed directory plus getImeRezDat and ".txt", so a name r1
             // gives a path ending in r1.txt.
             File rezFile = new File("C:\\Temp\\DRSRadnik\\DokumentaRS\\"+posao.getImeRezDat()+".txt");
             if(rezFile.exists() && rezFile.canRead()){
                     
                   byte[] r = LogerR.DajFile1(posao.getImeRezDat());
                   odgovor.setRezultat1(r);
                   odgovor.setRez(posao.getImeRezDat());
                   odgovor.setStatus(posao.getStatus());
                   odgovor.setPoId(posaoID);
                   // Freeing the processor only after the result is packed lets operation 22 start
                   // a new job on it and lets operation 20 report its threads again.
                   posao.setBusy(false);
                   
                   
              }
            else 
              {
                 odgovor.setGr("Trazeni podaci nisu dostupni");
                 odgovor.setStatus(posao.getStatus());
              }
           
          } else
            {   
                odgovor.setGr("Trazeni podaci nisu dostupni");
                odgovor.setStatus(posao.getStatus());
            }
          

           
     }
     
     
      public void obradiZahtevZaustaviPosao(Poruka por ,Poruka odgovor) {
         
          long posaoID = por.getPoId();         
          ObradjivacPoslova posao; 
          posao = Glavna.getKontrolerObradePoslova().nadjiObraduPosla(posaoID);
          
          
          if(posao == null) 
          {
              odgovor.setGr("Nepostojeci posao");
              return;
          }
          
          // The stop is requested first, and the log line is written only if the status read
          // afterwards is not already Aborted; the reply says Aborted for every existing job.
          posao.zaustaviPosao();
          if (!posao.getStatus().toString().trim().contentEquals("Aborted"))
             LogerR.Pisi("Logfile", "Posao: "+ posao.getPosaoID() 
                                  + " - Status: Aborted");
          odgovor.setStatus("Aborted");
        }
    
     public void obradiZahtevVratiStatusePoslova(Poruka zahtev ,Poruka odgovor) {

          long posaoID = zahtev.getPoId();         
          ObradjivacPoslova posao; 
          posao = Glavna.getKontrolerObradePoslova().nadjiObraduPosla(posaoID);
          // This is checked before the null test: a processor whose own job id is -1 and whose
          // status is Failed is reported with the requested id and its gr text in opis.
          if(posao != null && posao.getPosaoID()==-1 && posao.getStatus().contentEquals("Failed"))
          {
           odgovor.setPoId(posaoID);
           odgovor.setStatus(posao.getStatus());
           odgovor.setOpis(posao.getGr());            
           return;
          }
          
          if(posao == null) 
          {
              odgovor.setGr("Nepostojeci posao");
              return;
          }
          
          // nit vise nije zauzeta a status je ostao Running - posao se smatra neuspesnim
          
          if(!posao.isBusy() && posao.getStatus().contentEquals("Running"))
          {
            odgovor.setPoId(posaoID);
            if (!posao.getStatus().toString().trim().contentEquals("Failed"))
            LogerR.Pisi("Logfile", "Posao: "+ posao.getPosaoID() 
                                     + " - Status: Failed");
            odgovor.setStatus("Failed");     
            posao.zaustaviPosao(); 
          }    
          else {
               odgovor.setPoId(posaoID);
               odgovor.setStatus(posao.getStatus());
          }
          
     }
      
      
}
