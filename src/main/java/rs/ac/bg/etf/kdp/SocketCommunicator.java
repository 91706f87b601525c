package rs.ac.bg.etf.kdp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/****************************************************************************
*
* CLASS:             SocketCommunicator
*
* DESCRIPTION:       Implementacija Komunikatora putem Socket konekcije.
*
*****************************************************************************/
public class SocketCommunicator implements Communicator, Consts {


  /** Timeout citanja sa soketa u milisekundama */
  final static int timeout = 10* 1000;
  /** Socket koji se koristi za komunikaciju */
  Socket client;
  /** Ulazni strim soketa */
  InputStream in;
  /** Izlazni strim soketa */
  OutputStream out;
  /** Baferovan ulazni strim */
  BufferedInputStream bin;
  /** Baferovan izlazni strim */
  BufferedOutputStream bout;
  /** Ulazni fajl strim */
  FileInputStream fin;
  /** Izlazni fajl strim */
  FileOutputStream fout;
  /** Bafer za citanje/pisanje */
  byte[] buf = new byte[2048];

  /** Konstruktor sa argumentima
  @param arg - socket sa kojim se komunicira */
  public SocketCommunicator(Socket arg) {
    client = arg;
    try {
      // Bounds each blocking read at 10 s; a failure to set this is silently ignored.
      arg.setSoTimeout(timeout);
    } catch (Exception e) {}
  }
  /** Konstruktor */
  public SocketCommunicator() {

  }
  /** Inicijalizuje komunikator i otvara ulazne i izlazne streamove */
  public boolean init() {
    // Both streams are attempted even if the first fails; false means at least one is unusable.
    boolean ok= true;

    try {
      out   = client.getOutputStream();
      bout  = new BufferedOutputStream(out);
    } catch(Exception e) {
      ok = false;
    }

    try {
      in   = client.getInputStream();
      bin  = new BufferedInputStream(in);
    } catch(Exception e) {
      ok = false;
    }

    return ok;
  }
  /** Zatvara komunikator
  @return true ako je zavrseno zatvaranje
  u suprotnom false. */
  public boolean close() {
    boolean ok= true;
    try {
      bin.close();
      in.close();
    } catch(Exception e) {
      ok = false;
    }
    try {
      bout.close();
      out.close();
      client.close();
    } catch(Exception e) {
      ok = false;
    }

    return ok;
  }
  /** Citanje stringa zavrsenog sa CR LF */
  public String readString() {
    try {
      int index=0;
      long tim;

      while (true) {
        tim = System.currentTimeMillis();
        if (index<buf.length) {
          // Reads one byte at a time; end of stream is retried every 50 ms until RECEIVE_TIMEOUT
          // (7 s) passes, then "" is returned.
          while(bin.read(buf,index++,1)<0) {
            if (System.currentTimeMillis()-tim>RECEIVE_TIMEOUT*1000L) {return "";}
            Thread.currentThread().sleep(50);
          }
          // Stops only once the last two bytes are CR LF.
          if (((index>1)&&(buf[index-2]!=(byte)13)) || (buf[index-1]!=(byte)10)) continue;
          break;
        }
        else break;
      }
      // Drops the trailing CR LF from the returned text.
      return new String(buf,0,index-2);
    } catch (Exception e) {return "";}
  }
  /** Pisanje stringa zavrsenog sa CR LF */
  public void writeString(String s) {
    try {
      // Uses the platform default charset, so both ends must share it.
      byte[] b = s.getBytes();
      bout.write(b,0,b.length);
      bout.write(13); bout.write(10);
      // Flushed per line so the peer sees each string at once.
      bout.flush();
    } catch (Exception e) {}
  }
  /** Ne radi nista. */
  public void flush(){

  }
  /** Prima fajl
  @param f - fajl koji se prima
  @param length - velicina fajla*/
  public void receiveFile(File f,long length) {
    if (f == null) return;
    try {
      fout = new FileOutputStream(f);

      int lread = 0;
      long tim;

      while (lread < length) {
        tim = System.currentTimeMillis();

        int cread;
        // The last chunk asks only for the remaining bytes, so nothing of the following message is
        // consumed.
        if (lread + buf.length > length)
          while((cread= bin.read(buf,0,(int)(length-lread)))<0) {
            if (System.currentTimeMillis()-tim>RECEIVE_TIMEOUT*1000L) {return;}
            Thread.currentThread().sleep(50);
          }
        else
          while((cread= bin.read(buf,0,buf.length))<0) {
            if (System.currentTimeMillis()-tim>RECEIVE_TIMEOUT*1000L) {return;}
            Thread.currentThread().sleep(50);
          }

        fout.write(buf,0,cread); lread += cread;
      }

    } catch(Exception e) {
    } finally {try { fout.close(); } catch(Exception e) {}}
  }
  /** Salje fajl
  @param f - fajl koji se salje */
  public void sendFile(File f) {
    if (f == null) return;
    try {
      fin = new FileInputStream(f);

      int cread;
      // Copies until end of file; nothing marks the end on the wire, so the receiver must already
      // know the length.
      while((cread= fin.read(buf))>0) {bout.write(buf,0,cread);}
    } catch(Exception e) {
    } finally {
      try { fin.close(); } catch(Exception e) {};
      try { bout.flush(); } catch(Exception e) {}
    }
  }
  /** Postavlja soket sa kojim ce biti rad
  @param client - socket kojim se komunicira */
  public void setClient(Socket client) {
    this.client = client;
    // Streams are re-created for the new socket; the 10 s read timeout from the constructor is not
    // applied here.
    init();
  }
  /** Vraca socket sa kojim se radi
  @return soket klijenta */
  public Socket getSocket() {
    return client;
  }
}
