/*
 * Holds the server's shared state in static fields, namely the port, the workstation map keyed by
 * address, the job map and the running ServerT, plus the helpers that act on them. main restores
 * the job map from the serialized jobs.log, starting with an empty map if reading fails, and then
 * opens GUIServer so the tables show saved jobs. Each map is accessed under its own monitor. The
 * select methods copy the key set first and then look each key up again, so a job removed in the
 * meantime is skipped rather than breaking the iteration.
 */
package rs.ac.bg.etf.kdp.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.WorkStationDescriptor;

/****************************************************************************
*
* CLASS:             Server
*
* DESCRIPTION:       Predstavlja model servera u distribuiranom
                     racunarskom sistemu.
*
*****************************************************************************/
public class Server implements Consts{

  /** Port na kom radi server */
  static int port = DEFAULT_SERVER_PORT;
  /** Registrovane radne stanice i poslovi na serveru */
  static HashMap workstations = new HashMap(), jobs;
  /** Odgovornost za prosledjivanje */
  static ServerT serverT;

  public static void main(String[] args) {
    //otvaranje fajla jobs.log - u kome se cuva sve o poslovima
    try {
      FileInputStream fi = new FileInputStream("jobs.log");
      ObjectInputStream oi = new ObjectInputStream(fi);
      Object o=oi.readObject();
      oi.close(); fi.close();
      if (o instanceof HashMap) {jobs=(HashMap)o;}
    } catch (Exception e) {jobs=new HashMap();}

    //stvaranje glavnog prozora
    GUIServer gs=new GUIServer ();
    gs.setVisible(true);
  }

  /**
   * Returns the first READY job found, in hash iteration order rather than by ID or arrival, or
   * null when no job is READY; the job's status is left unchanged here.
   */
  static JobDescriptor selectNewJob(InetAddress ipAddr) {
    WorkStationDescriptor ws;

    //dohvatanje opisa radne stanice
    synchronized(workstations) {
      ws = (WorkStationDescriptor)workstations.get(ipAddr);
    }

    Set st;
    synchronized(jobs) {
      st=new HashSet(jobs.keySet());
    }

    Iterator it = st.iterator();
    Object key;
    JobDescriptor value;
    while (it.hasNext()) {
      key = it.next();
      synchronized(jobs) {
        value = (JobDescriptor)jobs.get(key);
      }
      if (value!=null) {
        if (value.status == Status.READY) {
          return value;
        }
      }
    }
    return null;
  }

  /**
   * Returns an ABORTED job whose runningOn equals the given workstation address, or null when
   * there is none; jobs aborted on other machines are passed over.
   */
  static JobDescriptor selectAbortedJob(InetAddress ipAddr) {
    WorkStationDescriptor ws;

    //dohvatanje opisa radne stanice
    synchronized(workstations) {
      ws = (WorkStationDescriptor)workstations.get(ipAddr);
    }

    Set st;
    synchronized(jobs) {
      st=new HashSet(jobs.keySet());
    }

    Iterator it = st.iterator();
    Object key;
    JobDescriptor value;
    while (it.hasNext()) {
      key = it.next();
      synchronized(jobs) {
        value = (JobDescriptor)jobs.get(key);
      }
      if (value!=null) {
        if (value.status == Status.ABORTED) {
          if (value.runningOn.equals(ipAddr)) return value;
        }
      }
    }
    return null;
  }

  /**
   * Reads the last issued ID from the first line of job_counter, adds one, and writes it back with
   * an fsync so IDs continue across restarts; for example, a file holding 41 yields 42.
   * Class-level synchronization stops two threads from getting the same number, and if an
   * exception occurs before the new ID is computed, the method returns 0.
   */
  public synchronized static long newJobID() { //specijalna funkcija za nove ID-jeve(brojeve) vraca specijalan ID
    long jobID=0;
    File f = new File("job_counter");

    try {
      if (!f.exists()) {
        f.createNewFile();
      }

      BufferedReader in = new BufferedReader(
      new FileReader(f));
      String lin;

      lin = in.readLine();
      if (lin == null) {
        lin = "";
      }
      jobID = NumParser.toLong(lin) + 1;
      in.close();

      FileOutputStream fo = new FileOutputStream(f);
      PrintWriter out = new PrintWriter(fo);
      out.println(jobID); fo.getFD().sync();
      out.close();
      fo.close();

    } catch (Exception e) {
    }
    return jobID;
  }

  /**
   * Rewrites jobs.log with the whole job map, serialized while holding the map's lock so no thread
   * changes it mid-write; this is the file main reads back. Returns false on any I/O or
   * serialization failure.
   */
  public synchronized static boolean logJob(JobDescriptor jb) {   //svi poslovi se cuvaju u fajlu jobs.log

    try{
      FileOutputStream fo = new FileOutputStream("jobs.log");
      ObjectOutputStream oo = new ObjectOutputStream(fo);
      synchronized(jobs) {
        oo.writeObject(jobs);
      }
      fo.getFD().sync();
      oo.close();
      fo.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
