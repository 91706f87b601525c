/*
 * Runs one job at a time on its own thread. A caller loads the operation name, operand file
 * contents and a peer list through inicijalizujSve, then sets busy, and the run loop picks the job
 * up. The loop parses the operand bytes into a matrix and, for some operations, a vector, then
 * calls the matching Equations method and writes the result to a file named from the client and
 * result name. Progress travels through the volatile status string (Ready, Running, Done, Failed,
 * Aborted), which callers share. zaustaviPosao can switch it to Aborted, and the worker notices
 * this only between steps.
 */
package DorneNor;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

public class ObradjivacPoslova extends Thread {

    private Connector connector;
    private Equations equations;
    /**
     * Shared between the worker thread and callers, hence volatile. status holds one of Ready,
     * Running, Done, Failed or Aborted, and gr holds the error text of the last failed job.
     */
    private volatile String imeOper, podOp1, podOp2, imeDatRez, status, gr;
    /**
     * Operand contents as received; podOp22 may stay null for operations that use only a matrix.
     */
    private byte podOp11[], podOp22[];
    /**
     * -1 means no job; getPosaoID resets it to -1 whenever busy is false.
     */
    private long posaoID=-1;
    private int conP;
    /**
     * Gate for the run loop: nothing is computed until a caller sets it true after a successful
     * inicijalizujSve. The worker clears it on Failed or Aborted but not on Done.
     */
    volatile boolean busy = false; 

    /**
     * Connects and starts the worker thread at once, so the thread is idling in run before any job
     * exists; the first log line therefore reports job -1.
     */
    public ObradjivacPoslova(int sP) {

        connector = Creator.createConnector();
        equations = Creator.createEquations();
        conP = sP;
        connector.setPort(sP);
        connector.connect();
        status = "Ready";
        LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
        start();
    }

    public int getPort() {
        return conP;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    /**
     * Loads a job without starting it: it returns true only when every check passes, and the
     * caller must then call setBusy(true) for run to process it. Checks run in order, so fields
     * assigned before a failing check keep their new values after a false return; these include
     * posaoID, imeOper and the hosts already added.
     */
    public boolean inicijalizujSve(long pid, String rstanice, String operacija, byte[] operand1, byte[] operand2, String rez, String klijent) {

        if (busy) {
            return false;
        }
        if (connector == null) {
            LogerR.Pisi("Logfile", "Greska u inicijalizaciji biblioteke");
            return false;
        }
        if (equations == null) {
            LogerR.Pisi("Logfile", "Greska u inicijalizaciji biblioteke");
            return false;
        }

        posaoID = pid;
        imeOper = operacija;
        inicijalizujKonekcije(rstanice);
        podOp1 = "";
        podOp11 = operand1;
        if (podOp11 == null) {
            return false;
        }
        podOp2 = "";
        podOp22 = operand2;
        // A null rez throws NullPointerException here instead of returning false.
        if (rez.isEmpty()) {
            return false;
        }
        // Example: client c1 and result out.txt give c1_out.txt.
        String imeRez = klijent + "_" + rez;
        if (!jeImeDatoteke(imeRez)) {
            return false;
        }
        imeDatRez = imeRez;
        status = "Running";
        // Cleared so a previous failure's message is not reported for the new job.
        gr = "";
        LogerR.Pisi("Logfile","Posao: "+posaoID+" - Status: "+status);
        return true;
    }

    /**
     * Accepts a name only if it has no forward slash, backslash or NUL character, so the name
     * cannot carry a directory part.
     */
    private static boolean jeImeDatoteke(String ime) {
        return ime.indexOf('/') < 0 && ime.indexOf('\\') < 0 && ime.indexOf('\0') < 0;
    }

    /**
     * Registers peers from a semicolon-separated list of host:port entries. Example: "h1:1300;h2"
     * adds h1 at 1300 and h2 at the default 1236, because a missing or non-numeric port makes the
     * parse throw and fall back. Errors are swallowed per entry, so one unresolvable host does not
     * stop the rest.
     */
    private void inicijalizujKonekcije(String rss) {

        String tmp[] = rss.split(";");
        String hosti = new String();

        for (int cnt = 0; cnt < tmp.length; cnt++) {

            String delovi[] = tmp[cnt].split(":");

            hosti = delovi[0];
            int porti;

            try {
            porti = (Integer.parseInt(delovi[1]));}
            catch(Exception e){
                porti = 1236;
            }
                
            try {
                // InetAddress equality compares IP addresses, so an entry is skipped only when it
                // resolves to the same address getLocalHost returns and its port equals this
                // worker's port.
                InetAddress add = InetAddress.getLocalHost();
                InetAddress add1 = InetAddress.getByName(hosti);
                // sopstvena stanica (isti host i port) se ne dodaje
                if (!add.equals(add1) || getPort()!=porti) 
                connector.addHost(hosti, porti);
            } catch (UnknownHostException ex) {
                ex.getMessage();
            } catch (Exception ex) {
                ex.getMessage();
            }
      
        }
    }

    /**
     * Executes the loaded operation once. Every branch follows the same order: parse operands,
     * compute, write the result, set Done. Status is rechecked for Aborted between steps because
     * zaustaviPosao cannot interrupt a running math call. An abort is seen at the next checkpoint,
     * which clears busy and leaves status Aborted, and a result computed before that point is
     * dropped unless already written.
     */
    private void izracunaj() throws IOException {

        // Keeps a final outcome from being recomputed if busy is set again without a new
        // inicijalizujSve.
        if (status.contentEquals("Done") || status.contentEquals("Failed")) {
            return;
        }

        if (imeOper.contentEquals("calculate")) {
            // This check sits outside the try, so the exception leaves izracunaj and is logged by
            // run's generic catch; status becomes Failed but gr is not filled.
            if (podOp22 == null) {
                status = "Failed";
                busy = false;
                throw new IllegalArgumentException("Illegal operand");
            }
            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);
                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                double x[] = file2double_vector(podOp22);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                double rez[] = equations.calculate(A, x);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                // Results go to the per-job file name, while status lines go to Logfile.
                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                // Done leaves busy true: run idles on its Done check, and inicijalizujSve refuses
                // new jobs until a caller calls setBusy(false).
                status = "Done";
                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            }catch (IllegalArgumentException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else if (imeOper.contentEquals("solve")) {

            if (podOp22 == null) {
                status = "Failed";
                busy = false;
                throw new IllegalArgumentException("Illegal operand");
            }
            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                double x[] = file2double_vector(podOp22);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                // solve takes the same matrix-and-vector operands as calculate; only the Equations
                // method differs.
                double rez[] = equations.solve(A, x);
                
                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                status = "Done";
                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            } catch (IllegalArgumentException ex) {
                busy = false;
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else if (imeOper.contentEquals("getEigenvalueDecomposition")) {

            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double rez[] = equations.getEigenvalueDecomposition(A);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                status = "Done";
                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            } catch (IllegalArgumentException ex) {
                busy = false;
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else if (imeOper.contentEquals("getInverseMatrix")) {

            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                // Inverse and LU results are two-dimensional and are written in matrix form.
                double rez[][] = equations.getInverseMatrix(A);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                status = "Done";
                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            } catch (IllegalArgumentException ex) {
                busy = false;
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else if (imeOper.contentEquals("getLUDecomposition")) {

            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double rez[][] = equations.getLUDecomposition(A);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }
                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                status = "Done";
                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            } catch (IllegalArgumentException ex) {
                busy = false;
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
             LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else if (imeOper.contentEquals("getMatrixDeterminant")) {

            try {

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                double A[][] = file2double_matrix(podOp11);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                // The scalar determinant is wrapped in a one-element array so it is written like
                // the vector results.
                double rez[] = new double[1];

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                rez[0] = equations.getMatrixDeterminant(A);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                LogerR.Pisi(imeDatRez, rez);

                if (status.contentEquals("Aborted")) {
                    busy = false;
                    return;
                }

                status = "Done";

                LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);
            } catch (IllegalArgumentException ex) {
                busy = false;
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            } catch (RuntimeException ex) {
              if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + ex.getMessage();
                 LogerR.Pisi("Logfile", "greska u math.jar: " + ex.getMessage());
            }
        } else {
                // Any other operation name fails without touching the operands, and gr records
                // that the operation does not exist.
                if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: zadata operacija ne postoji ";
        }


    }

    /**
     * Parses operand bytes into a matrix, one row per non-blank line, with values separated by
     * runs of spaces. The bytes are saved under posaoID_1 and read back twice: the first pass
     * counts non-blank lines to size the array, the second fills it. Example: lines "1 2", "", " 3
     * 4 " give [[1,2],[3,4]]. Every failure leaves as IllegalArgumentException so izracunaj marks
     * the job Failed.
     */
    private double[][] file2double_matrix(byte[] fil) throws IllegalArgumentException {

        LogerR.KreirajFile(fil, posaoID + "_1");
        DataInputStream dis = null;
        DataInputStream dis1 = null;
        double ret[][] = null;
        int duz = 0;
        int ii=0;
        // A null operand is rejected before the try, so its message reaches izracunaj unchanged.
        if(fil==null){
            LogerR.Pisi("Logfile","Primljen prazan fajl kao operand1");
            throw new IllegalArgumentException("Empty matrix operand");
        }
        try {
            dis = LogerR.VratiFile(posaoID + "_1");
            dis1 = LogerR.VratiFile(posaoID + "_1");
            
            // prvi prolaz broji neprazne redove, drugi ih cita
            while (dis.available() != 0) {
                String tempp = dis.readLine().toString().trim();
                if (tempp.contentEquals("")) continue;
             duz++;
            }
            String red[] = new String[duz];

            while (dis1.available() != 0) {
                String pom11 = dis1.readLine().toString().trim();
                if (pom11.contentEquals("")) {
                    continue;
                }else{
                red[ii] = pom11;
                ii++;}
            }
            

            ret = new double[duz][];
            for (int i = 0; i < duz; i++) {  

                    // Only spaces split values; a tab stays inside a token and makes parseDouble
                    // fail. Trimming the line first means no empty leading token appears.
                    String vrednosti[] = red[i].split(" +");            
                    ret[i] = new double[vrednosti.length];
                    // Each row must match the length of the row above. This exception is caught by
                    // the generic handler below and rethrown as "Unknown exception".
                    if(i > 0)
                            if(ret[i].length != ret[i-1].length) throw new IllegalArgumentException("Inconsistent matrix data");
                    for (int j = 0; j < vrednosti.length; j++) {
                        String pom22 = vrednosti[j].toString().trim();
                        if (!pom22.contentEquals("")) {
                            ret[i][j] = Double.parseDouble(vrednosti[j]);
                        }
                    }
          
            }
            dis.close();
            dis1.close();
            return ret;
        } catch (FileNotFoundException e) {

            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + e.getMessage());
            throw new IllegalArgumentException("Data file error");
        } catch (IOException ex) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + ex.getMessage());
            throw new IllegalArgumentException("Data file error");
        } catch (Exception ex) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + ex.getMessage());
            throw new IllegalArgumentException("Unknown exception");
        } catch (OutOfMemoryError er) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + er.getMessage());
            throw new IllegalArgumentException("Out of memory");

        }

    }

    /**
     * Same two-pass parse as file2double_matrix, under posaoID_2, but each non-blank line holds
     * one number. Example: "1", "", "2.5" give [1.0, 2.5]; a line such as "1 2" makes parseDouble
     * throw, which surfaces as "Unknown exception".
     */
    private double[] file2double_vector(byte[] fil) throws IllegalArgumentException {


        LogerR.KreirajFile(fil, posaoID + "_2");
        DataInputStream dis = null;
        DataInputStream dis1 = null;
        double ret[] = null;
        int duz = 0;
        int ii=0;
        
         if(fil==null){
            LogerR.Pisi("Logfile","Primljen prazan fajl kao operand2");
            throw new IllegalArgumentException("Empty matrix operand");
        }
        
        try {
            dis = LogerR.VratiFile(posaoID + "_2");
            dis1 = LogerR.VratiFile(posaoID + "_2");
            
             while (dis.available() != 0) {
                String tempp = dis.readLine().toString().trim();
                 if (tempp.contentEquals("")) continue;
             duz++;
            }
             
            String red[] = new String[duz];

            while (dis1.available() != 0) {
                String pom11 = dis1.readLine().toString().trim();
                if (pom11.contentEquals("")) {
                    continue;
                }else{
              
               red[ii] = pom11;
               ii++;}
            }
  
            ret = new double[duz];
            for (int i = 0; i < duz; i++) {
                String pom22 = red[i].toString().trim();
                if (!pom22.contentEquals("")) {
                    ret[i] = Double.parseDouble(red[i]);
                }

            }
            dis.close();
            dis1.close();

            return ret;
        } catch (FileNotFoundException e) {

            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + e.getMessage());
            throw new IllegalArgumentException("Data file error");
        } catch (IOException ex) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + ex.getMessage());
            throw new IllegalArgumentException("Data file error");
        } catch (Exception ex) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + ex.getMessage());
            throw new IllegalArgumentException("Unknown exception");
        } catch (OutOfMemoryError er) {
            LogerR.Pisi("Logfile", "greska u kreiranju matrice " + er.getMessage());
            throw new IllegalArgumentException("Out of memory");

        }
        

    }

    /**
     * Worker loop that never exits: it polls every 3 seconds while idle and otherwise runs the
     * loaded job between connector.connect and disconnect. Exceptions, including an interrupted
     * sleep, are logged and the loop continues. OutOfMemoryError marks the job Failed and clears
     * busy, so it is not retried.
     */
    public void run() {

        while (true) {
            try {
                // Done keeps busy true, so this check is what stops connect and izracunaj from
                // running again for a finished job.
                if ((!busy) || (status.contentEquals("Done"))) {
                    sleep(3000);
                    continue;
                }
                connector.connect();
                izracunaj();
                connector.disconnect();


            } catch (Exception ex) {
                
              LogerR.Pisi("Logfile", "greska " + ex.getMessage());

            } catch(OutOfMemoryError er){
               if(!status.contentEquals("Failed"))LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: Failed");
               LogerR.Pisi("Logfile", "greska " + er.getMessage());
                status = "Failed";
                busy = false;
                gr = "greska u math.jar: " + er.getMessage();
            }

        }

    }

    public String getStatus() {
        return status;

    }
    

    /**
     * Empty while a job runs or after success; only the failure paths in izracunaj and run set it.
     */
    public String getGr() {
        return gr;

    }

    /**
     * Has a side effect: whenever busy is false it clears posaoID to -1. Calling it after
     * inicijalizujSve but before setBusy(true) therefore erases the id that later log lines and
     * temporary file names use.
     */
    public long getPosaoID() {
        if(!busy) posaoID=-1;
        return posaoID;
    }

    public String getImeRezDat() {
        return imeDatRez;
    }

    public String getOperacija() {
        return imeOper;
    }

    /**
     * Only marks the job; the worker clears busy at its next checkpoint in izracunaj. If the job
     * is already Done, busy is still true, so the next run pass enters izracunaj, hits the first
     * Aborted check and frees the worker.
     */
    public void zaustaviPosao() {
        status = "Aborted";
        LogerR.Pisi("Logfile", "Posao: " + posaoID + " - Status: " + status);


    }
}
