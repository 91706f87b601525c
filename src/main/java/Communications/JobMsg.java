/*
 * Represents one job: file names, operation name, status and ID, plus an input matrix, an optional
 * data vector and an output in one of three forms (matrix, vector or scalar). Matrices are stored
 * as text, with values separated by spaces and rows by CRLF; vectors hold one value per line. The
 * fill methods parse that text back. freeMatrices writes the data to files, ID-prefixed inside a
 * folder, and drops the arrays; loadMatrices reads them back, loading outputs only for DONE jobs,
 * in the form its operation name selects. A job saved to a folder can only be reloaded with the
 * same ID and file names.
 */
package Communications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

/* Poruka koja predstavlja posao: imena fajlova, operaciju,
 * ulazne i izlazne matrice te status posla.
 * Matrice se mogu snimiti na disk u folder kao fajlovi
 * <ID>_<naziv fajla> i ponovo ucitati.
 */
public class JobMsg extends Msg {
    /* Statusi posla:
     * 0 -> posao moze biti rasporedjen
     * 1-> job zakazan
     * 2-> JOB running
     * 3-> posao zavrsen
     * 4-> posao propao
     * 5-> JOB prekinut
     */

    public static int READY = 0, SCHEDULED = 1, RUNNING = 2, DONE = 3, FAILED = 4, ABORTED = 5;
    /**
     * One of the status constants above; the constructor sets it to READY.
     */
    private int status;
    /**
     * Which output field is filled depends on the operation: the matrix for inverse and LU, the
     * vector for solve and eigenvalues, the scalar for the determinant.
     */
    private double[][] inMatrix, outMatrix;
    private double[] dataVector, outVector;
    private double outDouble;
    /**
     * An empty dataFile means the job has no data vector; freeMatrices and loadMatrices check for
     * this. Inside a folder only the last path component of each name is used.
     */
    private String inFile, dataFile, outFile, operation;
    /**
     * ID stays 0 until setID; it prefixes every file name written inside a folder, so it must be
     * set before saving.
     */
    private int ID = 0;

    /*construktor kreira obj na osnovu imena fajlova
     * i operacije
     */
    public JobMsg(String inFile, String dataFile,
            String outFile, String operation) {
        this.inFile = inFile;
        this.dataFile = dataFile;
        this.outFile = outFile;
        this.operation = operation;
        this.status = READY;
    }

    public String[] getInfo() {
        // Fixed order: ID, inFile, dataFile, outFile, operation.
        String[] info = new String[]{Integer.toString(ID), inFile, dataFile, outFile, operation};
        return info;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return this.ID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOperation() {
        return operation;
    }

    public String getOutFile() {
        return this.outFile;
    }

    public void setOutMatrix(double[][] outMatrix) {
        this.outMatrix = outMatrix;
    }

    public void setOutVector(double[] outVector) {
        this.outVector = outVector;
    }

    public void setOutDouble(double outDouble) {
        this.outDouble = outDouble;
    }

    public double[][] getOutMatrix() {
        return outMatrix;
    }

    public double[] getOutVector() {
        return outVector;
    }

    public double getOutDouble() {
        return outDouble;
    }

    public double[] getDataVector() {
        return dataVector;
    }

    public double[][] getInMatrix() {
        return inMatrix;
    }

    /**
     * A null matrix yields an empty string and writes no file. A null filename only builds and
     * returns the text.
     */
    public String writeMatrix(String filename, double[][] matrix)
            throws FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        if (matrix != null) {
            for (int i = 0; i < matrix.length; i++) {
                for (int j = 0; j < matrix[i].length; j++) {
                    // Values are separated by single spaces, with no trailing space. Rows are
                    // joined by CRLF, with none after the last, so {{1,2},{3,4}} becomes "1.0
                    // 2.0\r\n3.0 4.0".
                    sb.append(Double.toString(matrix[i][j]) + (j < matrix[i].length - 1 ? " " : ""));
                }
                sb.append(i < matrix.length - 1 ? "\r\n" : "");
            }
            if (filename != null) {
                PrintWriter pw = new PrintWriter(new FileOutputStream(filename));
                pw.write(sb.toString());
                pw.close();
            }
        }
        return sb.toString();
    }

    public String writeVector(String filename, double[] vector)
            throws FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        if (vector != null) {
            for (int i = 0; i < vector.length; i++) {
                // One value per line with no final line break, so {1,2} becomes "1.0\r\n2.0".
                sb.append(Double.toString(vector[i]) + (i < vector.length - 1 ? "\r\n" : ""));
            }
            if (filename != null) {
                PrintWriter pw = new PrintWriter(new FileOutputStream(filename));
                pw.write(sb.toString());
                pw.close();
            }
        }
        return sb.toString();
    }

    public String writeDouble(String filename, double dDouble)
            throws FileNotFoundException {
        // A null filename only returns the text, as in the other write methods.
        if (filename != null) {
            PrintWriter pw = new PrintWriter(new FileOutputStream(filename));
            pw.write(Double.toString(dDouble));
            pw.close();
        }
        return Double.toString(dDouble);
    }

    public String writeCommand(String filename)
            throws FileNotFoundException {
        // Four lines in fixed order; an empty dataFile leaves the second line blank.
        String s = inFile + "\r\n" + dataFile + "\r\n" + outFile + "\r\n"
                + operation;
        System.out.println("SAVE CMD: " + filename);
        if (filename != null) {
            PrintWriter pw = new PrintWriter(new FileOutputStream(filename));
            pw.write(s);
            pw.close();
        }
        return s;
    }

    public void saveJobToFile(String folder) throws FileNotFoundException {
        this.freeMatrices(true, folder);
    }

    public void wipeJob(String folder) {
        // Deletes the command file and the three ID-prefixed data files. File.delete just returns
        // false for a missing file, and that result is ignored here.
        File f = new File(folder + "/" + this.getID() + ".job");
        f.delete();
        f = new File(folder + "/" + this.getID() + "_" + new File(this.inFile).getName());
        f.delete();
        f = new File(folder + "/" + this.getID() + "_" + new File(this.dataFile).getName());
        f.delete();
        f = new File(folder + "/" + this.getID() + "_" + new File(this.outFile).getName());
        f.delete();
    }

    public double[][] fillMatrix(String filename)
            throws FileNotFoundException, IOException {
        Vector<double[]> rows = new Vector<double[]>();
        String line = "";
        int colCount = 0;
        int rowCount = 0;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filename)));
        while ((line = reader.readLine()) != null) {
            // colCount comes from the first line only. The rows allocated with it are replaced
            // below by the parsed arrays, so each row keeps its own parsed length.
            if (rowCount == 0) {
                colCount = line.split(" ").length;
            }
            // Values must be separated by exactly one space. Two spaces in a row give an empty
            // chunk, which makes parseDouble throw NumberFormatException.
            String[] chunks = line.split(" ");
            double[] row = new double[chunks.length];
            for (int i = 0; i < chunks.length; i++) {
                row[i] = Double.parseDouble(chunks[i]);
            }
            rows.add(row);
            rowCount++;
        }
        // An empty file yields a 0 by 0 matrix.
        double[][] matrix = new double[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            matrix[i] = rows.elementAt(i);
        }
        rows.removeAllElements();
        reader.close();
        return matrix;
    }

    public double[] fillVector(String filename)
            throws FileNotFoundException, IOException {
        Vector<Double> rows = new Vector<Double>();
        String line = "";
        int rowCount = 0;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filename)));
        while ((line = reader.readLine()) != null) {
            // Each line must hold exactly one number; a blank line throws NumberFormatException.
            // An empty file yields a vector of length 0.
            double row = Double.parseDouble(line);
            rows.add(row);
            rowCount++;
        }
        double[] vector = new double[rowCount];
        for (int i = 0; i < rowCount; i++) {
            vector[i] = rows.elementAt(i);
        }
        rows.removeAllElements();
        reader.close();
        return vector;
    }

    public double fillDouble(String filename)
            throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filename)));
        String line;
        double res;
        // Only the first line is read; an empty file yields 0.
        if ((line = reader.readLine()) != null) {
            res = Double.parseDouble(line);
        } else {
            res = 0;
        }
        reader.close();
        return res;
    }

    /**
     * With a folder, files are named folder\ID_basename. For ID 7, inFile "in/a.txt" and folder
     * "srvJobs", the input goes to "srvJobs\7_a.txt" and the command to "srvJobs\7.job". Without a
     * folder the original names are overwritten.
     */
    public void freeMatrices(boolean dumpToFile, String folder) throws FileNotFoundException {
        if (dumpToFile) {
            String inFname, dataFname, outFname;
            if (folder != null) {
                inFname = folder + "\\" + this.getID() + "_" + new File(inFile).getName();
                dataFname = folder + "\\" + this.getID() + "_" + new File(dataFile).getName();
                outFname = folder + "\\" + this.getID() + "_" + new File(outFile).getName();
                this.writeCommand(folder + "\\" + this.getID() + ".job");
            } else {
                inFname = inFile;
                dataFname = dataFile;
                outFname = outFile;
            }
            this.writeMatrix(inFname, inMatrix);
            if (!dataFile.equals("")) {
                this.writeVector(dataFname, dataVector);
            }
            // The output form is chosen by which field is non-null. When both arrays are null the
            // scalar is written, so a job without results writes "0.0" to its output file.
            if (outMatrix != null) {
                this.writeMatrix(outFname, outMatrix);
            } else if (outVector != null) {
                this.writeVector(outFname, outVector);
            } else {
                this.writeDouble(outFname, outDouble); //mora postojati output neki od tri formata
            }
        }
        // The arrays are dropped only when a folder is given; without one they stay in memory.
        if (folder != null) {
            inMatrix = null;
            dataVector = null;
            outMatrix = null;
            outVector = null;
        }
        // outDouble is reset in every case, even when dumpToFile is false.
        outDouble = 0;//default
    }

    /**
     * Uses the same naming scheme as freeMatrices, so the ID and file names must match those used
     * when saving. With a folder, it also rewrites the folder's ID.job command file from the
     * current fields.
     */
    public void loadMatrices(String folder) throws FileNotFoundException,
            IOException {
        String inFname, dataFname, outFname;
        if (folder != null) { //matrice se ucitavaju iz fajlova u folderu
            inFname = folder + "\\" + this.getID() + "_" + new File(inFile).getName();
            dataFname = folder + "\\" + this.getID() + "_" + new File(dataFile).getName();
            outFname = folder + "\\" + this.getID() + "_" + new File(outFile).getName();
            this.writeCommand(folder + "\\" + this.getID() + ".job");
        } else { //ako nije prosledjen folder koriste se originalna imena fajlova
            inFname = inFile;
            dataFname = dataFile;
            outFname = outFile;
        }
        System.out.println("SAVE PATH:" + inFname);
        // The input file must exist; otherwise FileNotFoundException ends the load before any
        // other field changes.
        this.inMatrix = this.fillMatrix(inFname); //ovo mora uvijek postojati
        if (!dataFile.equals("")) { //dataFile za neke job nema
            this.dataVector = this.fillVector(dataFname);
        }
        // Outputs are loaded only for DONE jobs. An operation name outside the five listed leaves
        // all output fields unchanged.
        if (this.status == JobMsg.DONE) {
            String jobOp = this.getOperation();
            if (jobOp.equals("solve")
                    || jobOp.equals("getEigenvalueDecomposition")) {
                this.outVector = this.fillVector(outFname);
            } else if (jobOp.equals("getInverseMatrix")
                    || jobOp.equals("getLUDecomposition")) {
                this.outMatrix = this.fillMatrix(outFname);
            } else if (jobOp.equals("getMatrixDeterminant")) {
                this.outDouble = this.fillDouble(outFname);
            }
        }
    }

    /**
     * Prints the input, the data vector and the output matching the operation to standard output.
     */
    public void showMatrices() {
        if (inMatrix != null) {
            for (int i = 0; i < inMatrix.length; i++) {
                for (int j = 0; j < inMatrix[i].length; j++) {
                    System.out.print(inMatrix[i][j] + " ");
                }
                System.out.println();
            }
        }
        if (dataVector != null) {
            for (int i = 0; i < dataVector.length; i++) {
                System.out.print(dataVector[i] + " ");
            }
        }
        System.out.println();
        String jobOp = this.getOperation();
        if (jobOp.equals("solve")
                || jobOp.equals("getEigenvalueDecomposition")) {
            if (outVector != null) {
                for (int i = 0; i < outVector.length; i++) {
                    System.out.print(outVector[i] + " ");
                }
            } else {
                System.out.println("No output vector");
            }
        } else if (jobOp.equals("getInverseMatrix")
                || jobOp.equals("getLUDecomposition")) {
            if (outMatrix != null) {
                for (int i = 0; i < outMatrix.length; i++) {
                    for (int j = 0; j < outMatrix[i].length; j++) {
                        System.out.print(outMatrix[i][j] + " ");
                    }
                    System.out.println();
                }
            } else {
                System.out.println("No output matrix");
            }
        } else if (jobOp.equals("getMatrixDeterminant")) {
            System.out.print(outDouble);
        }
    }

    @Override
    public String getType() {
        return "JOB";
    }

    @Override
    public String getBody() {
        // Returns only a label with the ID, not the job data.
        return "JOB ID:" + this.ID;
    }

    @Override
    public void setBody(Object body) {
        // Replaces the input matrix; any body that is not a double[][] throws ClassCastException.
        this.inMatrix = (double[][]) body;
    }

    @Override
    public String toString() {
        // Shows only the ID, the status and the input matrix, or "NEMA MATRICE" when the input
        // matrix is null.
        StringBuffer sb = new StringBuffer();
        sb.append("ID: " + ID + "; STATUS: " + status + "\n");
        if (inMatrix != null) {
            for (int i = 0; i < inMatrix.length; i++) {
                for (int j = 0; j < inMatrix[i].length; j++) {
                    sb.append(inMatrix[i][j] + " ");
                }
                sb.append("\n");
            }
        } else {
            sb.append("NEMA MATRICE");
        }
        return sb.toString();
    }
}
