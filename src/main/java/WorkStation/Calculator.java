package WorkStation;

import Server.Calculation;
import Server.CalculationType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rs.ac.bg.etf.kdp.math.Equations;

/**
 * Klasa koja izvrsava zadati posao na okviru radne stanice. Nit ceka da
 * CalculationDataGetter preuzme podatke. Objekti ove klase obavljaju 
 * proracune koristeci biblioteku za linearnu algebru.
 */
public class Calculator extends Thread {
    
    /** Zadati posao koji je potrebno izracunati */
    private Calculation calculation=null;
    
    /** Ulazna matrica koristena za izracunavanja (ako je potrebna) */
    private double[][] inMatrix = null;
    /** Ulazni vektor kojim se nastavlja matrica (ako potreban) */
    private double[] data = null;
    /** Scalari rezultat ako je takav (ako postoji) */
    private double result0 = 0;
    /** Vektor rezultat ako je takav (ako postoji) */
    private double[] result1 = null;
    /** Matricni rezultat ako je takav (ako postoji) */
    private double[][] result2 = null;

    /** Broj redova ulazne matrice (i elemenata vektora, ako postoji), najvise */
    private int rowCount = -1;
    /** Metode za linearnu algebru */
    private Equations equations;
    
    /** Indikator da li je proracun zavrsen uspesno */
    private boolean successful=true;
    /** Indikator da li su podaci za racunanje pogresni */
    private boolean invalidData=false;
    /** Tip rezultata (0 - scalar, 1 - vektor, 2 - matrica) */
    private int resType = -1;
    /** Debug flag govori da li se upisuju ,,lazni rezultati" */
    private boolean fakeCalculation = false;
    
    private CalculationDataGetter cdg;
    private Workstation workstation=null;
    
    /**
     * Konstruktor klase.
     * @param calculation zadati posao
     * @param equations metode za linearnu algebru
     * @param cdg niti koja preuzimaju podatke
     * @param workstation radna stanica koja je stvorila ovu nitu
     */
    public Calculator(Calculation calculation, Equations equations, CalculationDataGetter cdg, Workstation workstation){
        this.calculation = calculation;
        this.equations = equations;
        this.cdg = cdg;
        this.workstation = workstation;
    }
    
    /**
     * Metod u kome se vrsi izracunavanje posla. Ceka da se preuzmu podaci, 
     * cita ulazne parametre (matricu i vektor, ako postoje), izvrsava racunanje
     * i cuva rezultat, a zatim obavestava radnu stanicu o zavrsetku.
     */
    public void run(){
        try{
            // Waiting for the data getter ensures the input files are complete before they are
            // read.
            cdg.join();
            
            // On a failed download the thread returns without calling either calcualtionDone or
            // calcualtionFailed.
            if(workstation.dataRead==false)
                return;
            
            // With fakeCalculation nothing is read and resType stays -1, so saveResult writes only
            // the test notice.
            if(!fakeCalculation){
                readInMatrix();
                readData();
                performCalculation();
            }
            saveResult();
            // The workstation is notified of completion only after the result file is written.
            workstation.calcualtionDone(calculation);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch(InvalidInputDataException ex){
            ex.printStackTrace();
            invalidData = true;
            successful = false;
        } catch(Exception ex){
            ex.printStackTrace();
            successful = false;
        }
        // Every failure path reports through this one call, once.
        if(!successful)
            workstation.calcualtionFailed(calculation);
    }
    
    /**
     * Metod koji koristi predefinisane linearno-algebarske metode kako bi 
     * izracunao rezultat. Njegovi rezultat se smestaju u klasne podatke.
     */
    private void performCalculation(){
        switch(calculation.getType()){
            case CALCULATE:
                // The preallocated arrays are replaced by the library's return values. The
                // returned dimensions are what saveResult writes.
                result1 = new double[rowCount];
                result1 = equations.calculate(inMatrix, data);
                resType = 1;
                break;
            case EIGENVALUEDECOMPOSITION:
                result1 = new double[rowCount];
                result1 = equations.getEigenvalueDecomposition(inMatrix);
                resType = 1;
                break;
            case INVERSEMATRIX:
                result2 = new double[rowCount][rowCount];
                result2 = equations.getInverseMatrix(inMatrix);
                resType = 2;
                break;
            case LUDECOMPOSITION:
                result2 = new double[rowCount][rowCount];
                result2 = equations.getLUDecomposition(inMatrix);
                resType = 2;
                break;
            case MATRIXDETERMINANT:
                result0 = equations.getMatrixDeterminant(inMatrix);
                resType = 0;
                break;
            case SOLVE:
                result1 = new double[rowCount];
                result1 = equations.solve(inMatrix, data);
                resType = 1;
                break;
            // An unknown type leaves resType at -1, so the saved result file is empty.
            default:
                break;
        }
    }
    
    /**
     * Metod cita sve polazne parametre za proracun koje je zadao korisnik. Sacuvane
     * su u klasnom podatku. Takodje, metod proverava dimenzije matrice i odgovarajuce
     * polazne parametre. U slucaju neispravnih podataka baca se izuzetak.
     * @throws InvalidInputDataException
     */
    private void readInput()throws InvalidInputDataException{
        readInMatrix();
        readData();        
    }
    
    /**
     * Metod cita ulaznu matricu za proracun. Karakter separator je razmak. Za datu
     * matricu "A" program trazi fajl sa imenom "ID#A" (gde je ID id posla).
     * Matrica mora biti kvadratna; metod proverava dimenzije i ispravnost podataka.
     * @throws InvalidInputDataException Neispravne dimenzije matrice, neispravan karakter
     */
    private void readInMatrix() throws InvalidInputDataException{
        File inFile = null;
        BufferedReader br = null;
        
        try{
            String line=null;
            String[] nums = null;
            int columnCount = -1;
            int rowCount = 0;
            // A name outside the working directory throws FileNotFoundException, which is reported
            // as invalid input.
            inFile = localFile(""+calculation.getID()+"#"+calculation.getInMatrix());
            br = new BufferedReader(new FileReader(inFile));
            while( (line= br.readLine())!=null ){
                // columnCount is -1 until the first line is read, so this break fires only once n
                // rows of an n x n matrix are read. Later lines are ignored.
                if(columnCount==rowCount)
                    break;
                // Splitting on a single space means two adjacent spaces, or a leading space,
                // produce an empty token that fails to parse. Trailing spaces are dropped by
                // split.
                nums = line.split(" ");
                if(columnCount==-1){
                    // The first line fixes the size; for example, "1 2 3" makes the matrix 3 x 3.
                    columnCount = nums.length;
                    inMatrix = new double[columnCount][columnCount];
                } else if(nums.length!=columnCount)
                    throw new InvalidInputDataException();
                for(int i=0;i<nums.length;i++){
                    try{
                        inMatrix[rowCount][i] = Double.parseDouble(nums[i]);
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                        throw new InvalidInputDataException();
                    }
                }
                rowCount++;
            }
            // A file with fewer rows than columns is rejected.
            if(rowCount!=columnCount)
                throw new InvalidInputDataException();
            // The field is set only on success. readData sizes its vector from it.
            this.rowCount=rowCount;
        } catch(FileNotFoundException ex){
            ex.printStackTrace();
            throw new InvalidInputDataException();
        } catch(IOException ex){
            ex.printStackTrace();
        } finally{
            if(br!=null)
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.getLogger(Calculator.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
    }
    
    /**
     * Metod cita vektor kojim se nastavlja ulazna matrica ako  postoji. Postuju se
     * sva pravila dimenzija i ispravnosti kao u citanju matrice.
     * @throws InvalidInputDataException
     * @see readInMatrix
     */
    public void readData() throws InvalidInputDataException{
        // Only SOLVE and CALCULATE take a right-hand vector.
        if(calculation.getType()!=CalculationType.SOLVE && calculation.getType()!=CalculationType.CALCULATE)
            return;
        File inFile = null;
        BufferedReader br = null;
        
        try{
            String line=null;
            String[] nums = null;
            int rowCount = 0;
            inFile = localFile(""+calculation.getID()+"#"+calculation.getData());
            br = new BufferedReader(new FileReader(inFile));
            // The vector length comes from readInMatrix, which must run first.
            data = new double[this.rowCount];
            while( (line= br.readLine())!=null ){
                // Lines beyond the matrix size are ignored.
                if(rowCount==this.rowCount)
                    break;
                nums = line.split(" ");
                // Each line must hold exactly one number.
                if(nums.length!=1){
                    throw new InvalidInputDataException();
                }
                try{
                    data[rowCount] = Double.parseDouble(nums[0]);
                } catch(NumberFormatException ex){
                    ex.printStackTrace();
                    throw new InvalidInputDataException();
                }
                rowCount++;
            }
            // Fewer values than matrix rows are rejected.
            if(rowCount!=this.rowCount)
                throw new InvalidInputDataException();
        } catch(FileNotFoundException ex){
            ex.printStackTrace();
            throw new InvalidInputDataException();
        } catch(IOException ex){
            ex.printStackTrace();
        } finally{
            if(br!=null)
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.getLogger(Calculator.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
    }
    
    /**
     * Vraca fajl sa datim imenom u radnom direktorijumu.
     * @param name ime fajla
     * @return fajl unutar radnog direktorijuma
     * @throws IOException ako ime izlazi iz radnog direktorijuma
     */
    private static File localFile(String name) throws IOException{
        File base = new File(".").getCanonicalFile();
        File file = new File(name);
        if(!file.getCanonicalFile().toPath().startsWith(base.toPath()))
            throw new FileNotFoundException(name);
        return file;
    }
    
    /**
     * Metod vraca indikator da li je u poslu doslo do neke greske.
     * @return </br>
     * <b>true</b> - nije bilo greske</br>
     * <b>false</b> - pri proracunu se javila greska
     */
    public boolean isSuccessful(){
        return successful;
    }
    
    /**
     * Metod vraca indikator da li su polazni podaci za posao korektni.
     * @return </br>
     * <b>true</b> - podaci su korektni</br>
     * <b>false</b> - podaci nisu bili korektni
     */
    private boolean dataOK(){
        return !invalidData;
    }
    
    /**
     * Metod vraca indikator da li je rezultat scalaran, vektorski ili matricni.
     * @return <b>-1</b> - rezultat nije izracunat<br>
     * <b>0</b> - scalarni rezultat<br>
     * <b>1</b> - vektorski rezultat<br>
     * <b>2</b> - matricni rezultat
     */
    public int resType(){
        return resType;
    }
    
    /**
     * Metod vraca scalarni rezultat.
     * @return <b>result0</b> rezultat proracuna
     */
    public double getResult0(){
        return result0;
    }
    
    /**
     * Metod vraca vektorski rezultat.
     * @return <b>result1</b> rezultat proracuna
     */
    public double[] getResult1(){
        return result1;
    }
    
    /**
     * Metod vraca matricni rezultat
     * @return <b>result2</b> rezultat proracuna
     */
    public double[][] getResult2(){
        return result2;
    }
        
    /**
     * Metod cuva rezultat izracunavanja u fajl "ID#rezultat". Format zapisa
     * zavisi od tipa rezultata (scalar, vektor ili matrica).
     */
    private void saveResult() throws IOException{
        BufferedWriter bw = null;
        
        try {
            // The result goes to "id#result" in the working directory; calcualtionDone later reads
            // the same name.
            File file = localFile(""+calculation.getID()+"#"+calculation.getResult());
            bw = new BufferedWriter(new FileWriter(file));
            
            if(fakeCalculation){
                bw.write("Faza testiranja. Ne postoji pravi rezultat racunanja.");
            }
            // A scalar is written with no newline, a vector as one value per line, and a matrix as
            // one row per line with a trailing space. For example, [[1,2],[3,4]] becomes "1.0 2.0
            // \n3.0 4.0 \n".
            if(resType==0){
                bw.write(""+result0);
            }else if(resType==1){
                for(int i=0;i<result1.length;i++){
                    bw.write(""+result1[i]+"\n");
                }
            }else if(resType==2){
                for(int i=0;i<result2.length;i++){
                    for(int j=0;j<result2[i].length;j++){
                        bw.write(result2[i][j]+" ");
                    }
                    bw.write("\n");
                }
            }
        } finally{
            if(bw!=null)
                try {
                    bw.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }
}
