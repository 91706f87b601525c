/*
 * Client side of a socket exchange of serialized Poruka objects: it reads the server port from a
 * config file, connects, and runs a greeting handshake in which a 554 greeting is answered with
 * 555. Host, port and client name are static, so every instance shares the values of the most
 * recently constructed one. Each send and each receive wraps the socket in a fresh object stream,
 * so the peer must do the same for every message.
 */
package Klase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import poruka.Poruka;

public class TCPEchoClient {
   
   private static InetAddress host;
   private static int PORT = 1234;
   private static String klijent = "";
   
   
   private Socket link;
   
   /**
    * Reads the port from configC.txt, so a bad config throws here rather than in accessServer.
    */
   public TCPEchoClient(InetAddress addr, String s) {
      host = addr;
      PORT  = CitajConfig();
      link = null;
      klijent = s;
   }
   
   public void raskini() {
       if (link.isConnected()) {
         try {
            
            link.close();
         }
         catch(IOException e) {
            
             Fun.Pisi("Logfile","greska u raskidanju linka! "+e.toString().trim());
         }
        
      }
   }
   
   /**
    * Uses only the first ';'-separated field of the config file's last line as the port.
    */
   private int CitajConfig() {
       
       int port = 0;
        File fil = new  File("C:\\Temp\\DRSTanja\\configC.txt");
        String cnn = Fun.CitajConfig(fil);
        String[] individualValues = cnn.split(";");
          
        String portt = individualValues[0].toString().trim();
        port = Integer.parseInt(portt.toString().trim());

        return port;
    }
   
   /**
    * Returns 0 when the handshake succeeds and the link stays open for messages, 1 after closing a
    * link whose greeting was not the expected one, and -1 when connecting or I/O fails.
    */
   public int accessServer() {
    

     
      try {
          
          link = new Socket(host, PORT);
          // Reads block for at most 10 seconds; a timeout shows up in primiPoruku as error text on
          // the returned Poruka.
          link.setSoTimeout(10000);
         
          if (!(link.isConnected())) return 1;
          
          if (!ciklusOtpozdravi())  return 0;
          
          raskini();
          return 1;
         
      }
      catch(IOException ioEx){
          
         Fun.Pisi("Logfile","greska u konektovanju na server! "+ioEx.toString().trim());
         
         return -1;
        
      }
   }
   
   public Poruka posaljiPoruku(Poruka por) {

       Poruka poruka1 = new Poruka();
       
       try {
           OutputStream ostr = link.getOutputStream();
           ObjectOutputStream out = new ObjectOutputStream(ostr);
            // Stamps the client name on the outgoing message, then waits for the reply and returns
            // it; on failure the returned Poruka carries the exception text in its gr field.
            por.setKlijent(klijent);
            out.writeObject(por);
            out.flush();           
            poruka1 = primiPoruku();
            out = null;
       }
       catch(IOException e) {
           poruka1.setGr(e.toString().trim());
       }
      
       return poruka1;
    
   }
   
   public Poruka posaljiPozdrav() {
       
       Poruka poruka1 = new Poruka(555L);
       
    
       try {
           OutputStream ostr = link.getOutputStream();
           ObjectOutputStream out = new ObjectOutputStream(ostr);
            
            out.writeObject(poruka1);
            out.flush();
          
       }
       catch(IOException e) {
           poruka1.setGr(e.toString().trim());
       }
       return poruka1;
   }
   
   
   
   
   /**
    * Never throws: on error it returns an empty Poruka with the exception text set through setGr.
    */
   public  Poruka primiPoruku() {
       
       
        Poruka por = new Poruka();
        try {
            InputStream in = link.getInputStream();
            ObjectInputStream oin = new ObjectInputStream(in);
            por = (Poruka)oin.readObject(); 
            oin = null;
        }
        catch(ClassNotFoundException ex) {
            
        por.setGr(ex.toString().trim());
        }
        catch(IOException e) {
            
        por.setGr(e.toString().trim());
        } 
         
        return por;
    }
   
  public boolean ciklusOtpozdravi(){
      
      Poruka pozdrav = new Poruka();
      
      pozdrav = primiPoruku();
      
      // Only a 554 greeting received without error gets the 555 reply; returning false here tells
      // accessServer to keep the link open.
      if (pozdrav.getOpId() == 554 && pozdrav.getGr().isEmpty()){
          posaljiPozdrav();
          return false;
      }
      
      pozdrav = null;
      
      
      return true;      
  }
   
   
   
     
}
