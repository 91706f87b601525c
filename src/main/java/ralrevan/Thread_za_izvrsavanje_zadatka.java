/*
 * Runs one task on a new thread. pocni_resavanje stores the Zadatak, sets status to 1 and starts
 * run, which reads the task's input files, applies the Equations operation chosen by op and writes
 * the result to resenje_<client>_<task>.txt. status is the state shared with callers and is read
 * and changed under this object's monitor. When run ends, status becomes 2, unless ponisti has set
 * it to 3 in the meantime, in which case it becomes 0.
 */
package ralrevan;

import java.io.FileOutputStream;
import java.io.PrintStream;

import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

public class Thread_za_izvrsavanje_zadatka implements Runnable {
    private int status=0;    
    public Zadatak zad;
    public void run(){        
        try{
            Equations eq;
            eq=Creator.createEquations();            
            // op 1 and 2 use a matrix from izvoriste and a vector from dodatne_vred, while op 3 to
            // 6 read only the matrix. For an op of 0 or below, R keeps its single zero and the
            // file gets 0.0; an op above 6 writes no file.
            if(zad.op <= 2){
                double[][]A;
                double[]B;
                double[]R;
                A=Matrica.dohvati_matricu("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_izvoriste.txt");
                B=Matrica.dohvati_niz("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_dodatne_vred.txt");

                R=new double[1];
                if(zad.op==1)R=eq.solve(A, B);
                if(zad.op==2)R=eq.calculate(A, B);
                Matrica.niz_u_fajl(R,"resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt");
            }
            else{
                double[][]A;
                double[][]R;
                A=Matrica.dohvati_matricu("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_izvoriste.txt");
                if(zad.op==3){
                    R=eq.getLUDecomposition(A);
                    Matrica.matrica_u_fajl(R,"resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt");
                }                
                if(zad.op==4)Matrica.niz_u_fajl(eq.getEigenvalueDecomposition(A),"resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt");
                if(zad.op==5)Matrica.matrica_u_fajl(eq.getInverseMatrix(A),"resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt");
                if(zad.op==6)Matrica.broj_u_fajl(eq.getMatrixDeterminant(A),"resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt");                           
            }            
            // A status of 3 set during the work ends at 0 instead of 2, and the result file is
            // still written.
            synchronized(this){
                if(status==3)  status=0;
                else status=2;
                System.out.println("zadatak zavrsen");
            }

        }
        catch(Exception e){
            System.out.println("zaki "+e);
            e.printStackTrace();
            synchronized(this){
                if(status==3)  status=0;
                else status=2;                
                String str="Greska!!!";
                try{
                PrintStream ps=new PrintStream(new FileOutputStream("resenje_"+zad.id_klijenta+"_"+zad.id_zadatka+".txt"));                   
                ps.println(str);
                ps.close();
                }
                catch(Exception ee){
                    
                }
            }            
        }
    }
    /**
     * Sets status to 1 before the thread starts, so callers see the task as running as soon as
     * this call returns.
     */
    public void pocni_resavanje(Zadatak z){
        zad=z;
        status=1;
        new Thread(this).start();
    }
    public synchronized int status(){
        return status;
    }
    public synchronized void postavi_status_na_nulu(){
        status=0;
    }
    /**
     * While status is 1, only marks it 3 so that run resets it to 0 when it finishes; in any other
     * state, resets it to 0 at once.
     */
    public synchronized void ponisti(){
        if(status==1)status=3;
        else status=0;
    }
}
