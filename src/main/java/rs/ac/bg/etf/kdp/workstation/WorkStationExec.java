/*
 * Runs one job on its own thread. It reads a square matrix from the job's first input file, and an
 * optional vector from the second. It applies the operation named by the job's command through the
 * shared Equations object and writes the result to the job's first output file. An unknown command
 * or any exception marks the job FAILED in the shared WorkStation.jobs map. Otherwise the job
 * becomes DONE once the output is closed and the executing-job counter is decremented. Every file
 * name passes through jobFile, which rejects names resolving outside the job directory.
 */
package rs.ac.bg.etf.kdp.workstation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.math.Equations;

public class WorkStationExec extends Thread implements Consts {

    private JobDescriptor jb;
    private long[] par = new long[2];
    /**
     * Taken from WorkStation's static field when this object is constructed, so all executors
     * share one Equations instance.
     */
    Equations eq = WorkStation.eq;
    
    public WorkStationExec(JobDescriptor jb) {
        this.jb = jb;
        jb.thread = Thread.currentThread();
    }

    public void run() {
		
        try {
            File curDir = new File(".");
            String jobDirPrefix = ("job" + jb.ID);
            // The job directory is "job" plus the job ID under the canonical working directory;
            // making it canonical lets jobFile compare resolved paths by prefix.
            File jobDir = new File(curDir.getCanonicalPath(), jobDirPrefix).getCanonicalFile();
            BufferedReader brm = new BufferedReader(new FileReader(jobFile(jobDir, jb.inFileNames[0])));
            int i = 0, j;
            String str = brm.readLine();
            String[] prv = str.trim().split(" ");
            // The token count of the first line fixes the matrix size, e.g. "1 2 3" gives a 3x3
            // matrix; a longer later row or more than three rows throws and the outer handler
            // marks the job FAILED.
            int rank = prv.length;
            System.out.println("Rang matrice: " + rank);
            double[][] matrica = new double[rank][rank];

            //spakovanu M prebaci u matricu da bude lakse
            while (true) {
                // The first row was already split before the loop, so each pass stores the current
                // row before reading the next.
                for (j = 0; j < prv.length; j++) {
                    matrica[i][j] = Double.valueOf(prv[j]);
                }
                i++;
                str = brm.readLine();
                if (str == null) {
                    break;
                }
                prv = str.trim().split(" ");
            }
            brm.close();
            // i now holds the number of rows read, which can be fewer than rank; missing rows stay
            // zero.
            System.out.println("Broj vrsta: " + i);
            double[] nizb = new double[rank];
            double[] nizx = new double[rank];

            //samo neke operacije koje imaju terma
            if (jb.inFilesCount > 1) {
                BufferedReader brn = new BufferedReader(new FileReader(jobFile(jobDir, jb.inFileNames[1])));
                i = 0;
                while (true) {
                    str = brn.readLine();
                    if (str == null) {
                        break;
                    }
                    // One value per line; more than rank lines throws out of this method's outer
                    // try.
                    nizb[i] = Double.valueOf(str.trim());
                    i++;
                }
                brn.close();
            }
            // The output file is created before the command is checked, so an unknown command
            // leaves it empty.
            FileWriter fw = new FileWriter(jobFile(jobDir, jb.outFileNames[0]));
            BufferedWriter out = new BufferedWriter(fw);
            // Catching computation errors here still lets the output close and the counter drop
            // below.
            try {
                if (jb.commands.equals("solve")) {

                    nizx = eq.solve(matrica, nizb);
                    System.out.println("** pozvao SOLVE **");
                    for (i = 0; i < rank; i++) {
                        out.write(Double.toString(nizx[i]));
                        // Values are separated by newlines with none after the last one.
                        if (i < rank - 1) {
                            out.newLine();
                        }
                    }
                } else if (jb.commands.equals("calculate")) {
                    nizb = eq.calculate(matrica, nizb);
                    System.out.println("<<pozvao CALCULATE>>");
                    for (i = 0; i < rank; i++) {
                        out.write(Double.toString(nizb[i]));
                        if (i < rank - 1) {
                            out.newLine();
                        }
                    }
                } else if (jb.commands.equals("getLUDecomposition")) {
                    matrica = eq.getLUDecomposition(matrica);
                    System.out.println("<<pozvao LU>>");
                    for (i = 0; i < rank; i++) {
                        for (j = 0; j < rank; j++) {
                            // Matrix results use the input layout, space-separated rows on
                            // separate lines, so they can be read back as a matrix.
                            out.write(Double.toString(matrica[i][j]));
                            if (j < rank - 1) {
                                out.write(" ");
                            }
                        }
                        if (i < rank - 1) {
                            out.newLine();
                        }
                    }
                } else if (jb.commands.equals("getEigenvalueDecomposition")) {
                    nizb = eq.getEigenvalueDecomposition(matrica);
                    System.out.println("<<pozvao EIGEN>>");
                    for (i = 0; i < rank; i++) {
                        out.write(Double.toString(nizb[i]));
                        if (i < rank - 1) {
                            out.newLine();
                        }
                    }
                } else if (jb.commands.equals("getInverseMatrix")) {
                    matrica = eq.getInverseMatrix(matrica);
                    System.out.println("<<pozvao INVERSE>>");
                    for (i = 0; i < rank; i++) {
                        for (j = 0; j < rank; j++) {
                            out.write(Double.toString(matrica[i][j]));
                            if (j < rank - 1) {
                                out.write(" ");
                            }
                        }
                        if (i < rank - 1) {
                            out.newLine();
                        }
                    }
                } else if (jb.commands.equals("getMatrixDeterminant")) {
                    double d = eq.getMatrixDeterminant(matrica);
                    System.out.println("<<pozvao DETERMINANT>>");
                    out.write(Double.toString(d));
                } else {
                    System.out.println("Nepostojeca operacija");
                    synchronized (WorkStation.jobs) {
                        JobDescriptor jbp = (JobDescriptor) WorkStation.jobs.get(jb.ID);
                        // Storing FAILED here makes the DONE check below skip this job.
                        jb.status = Status.FAILED;
                        WorkStation.jobs.put(jb.ID, jb);
                    }
                }
            } catch (Exception e) {
                System.out.println("EXEC crko" + e);
                synchronized (WorkStation.jobs) {
                    jb.status = Status.FAILED;
                    WorkStation.jobs.put(jb.ID, jb);
                }
            }

            out.close();
            System.out.println(WorkStation.decExeJobs());

            synchronized (WorkStation.jobs) {
                JobDescriptor jbp = (JobDescriptor) WorkStation.jobs.get(jb.ID);
                // DONE is set only when the job is still in the map and not already FAILED.
                if (jbp != null && jbp.status != Status.FAILED) {
                    jb.status = Status.DONE;
                    System.out.println("Status posla postavio na DONE!" + jbp.ID);
                    WorkStation.jobs.put(jb.ID, jb);
                }
            }

        } catch (Exception e) {
            System.out.println("Exception !!!: " + e);
            synchronized (WorkStation.jobs) {
                // The counter is decremented under the jobs lock together with the status change.
                WorkStation.decExeJobs();
                jb.status = Status.FAILED;
                WorkStation.jobs.put(jb.ID, jb);
            }
        }
    }

    /**
     * Resolves name inside jobDir to a canonical file; the resolved path must start with jobDir
     * plus a separator, so "../other" or an absolute path throws IOException, which run turns into
     * a FAILED status.
     */
    private static File jobFile(File jobDir, String name) throws IOException {
        File f = new File(jobDir, name).getCanonicalFile();
        if (!f.getPath().startsWith(jobDir.getPath() + File.separator)) {
            throw new IOException("Invalid job file name: " + name);
        }
        return f;
    }
    
}
