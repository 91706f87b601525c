package Server;

import WorkStation.IWorkstation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Razred koji predstavlja operaciju... tu treba dopuniti s onim što treba. ulazna matrica,
 * izračunata matrica itd.
 *
 */
public class Calculation implements Serializable {
    
    //id posla
    int id;
    //tip posla
    CalculationType type = null;
    String typeS = null;
    //naziv datoteke koja sadrži ulaznu matricu
    String inMatrix = null;
    //naziv datoteke koja sadrži vektor b
    String data = null;
    //naziv datoteke koja sadrži rezultat operacije
    String result = null;
    //status posla
    CalculationStatus status = null;
    //vremena za praćenje tijeka operacije
    Date initDate = null;
    long initTime = 0;
    /**
     * Stays null until setFinishTime is called; toString then prints "not" for the end time.
     */
    Date finishDate = null;
    long finishTime = 0;
    //posebno se za svaki posao sprema lista radnih stanica
    //na koje je poslan
    ArrayList<IWorkstation> workstations = new ArrayList<IWorkstation>();

    public CalculationType getType() { return type; }
    
    /**
     * Inverse of getType(String), so each name here must parse back to the same constant there. A
     * null type throws NullPointerException, because switching on a null enum does.
     */
    public String getTypeToStr() {
        switch(type) {
            case CALCULATE:
                return "calculate";
            case EIGENVALUEDECOMPOSITION:
                return "eigenvaluedecomposition";
            case INVERSEMATRIX:
                return "inversematrix";
            case LUDECOMPOSITION:
                return "ludecomposition";
            case MATRIXDETERMINANT:
                return "matrixdeterminant";
            case SOLVE:
                return "solve";
        }
        // Reached only if a constant is added to CalculationType without a case above.
        return null;
    }
    
    /**
     * Exact, case-sensitive match, so "Solve" is rejected. Any unlisted name throws
     * BadCalculationTypeException, and a null name throws NullPointerException from equals.
     */
    private CalculationType getType(String typeName) 
            throws BadCalculationTypeException {
        
        if (typeName.equals("solve"))
            return CalculationType.SOLVE;
        if (typeName.equals("eigenvaluedecomposition"))
            return CalculationType.EIGENVALUEDECOMPOSITION;
        if (typeName.equals("inversematrix"))
            return CalculationType.INVERSEMATRIX;
        if (typeName.equals("ludecomposition"))
            return CalculationType.LUDECOMPOSITION;
        if (typeName.equals("matrixdeterminant"))
            return CalculationType.MATRIXDETERMINANT;
        if (typeName.equals("calculate"))
            return CalculationType.CALCULATE;
        throw new BadCalculationTypeException();
    }
    
    /**
     * Status starts null until setStatus is called, and the workstation list starts empty.
     */
    public Calculation(
            int id,
            CalculationType type,
            String inMatrix,
            String data,
            String result,
            Date initDate,
            long initTime) {
        this.id = id;
        this.type = type;
        this.inMatrix = inMatrix;
        this.data = data;
        this.result = result;
        this.initDate = initDate;
        this.initTime = initTime;
    }

    /**
     * Variant without a data file. Data stays null, which CalculationDataGetter3 reads as nothing
     * extra to transfer.
     */
    public Calculation(
            int id,
            CalculationType type,
            String inMatrix,
            String result,
            Date initDate,
            long initTime) {
        this.id = id;
        this.type = type;
        this.inMatrix = inMatrix;
        this.result = result;
        this.initDate = initDate;
        this.initTime = initTime;
    }
    
    /**
     * Type arrives as a name. An unknown name aborts construction, so no half-built Calculation
     * escapes.
     */
    public Calculation(
            int id,
            String type,
            String inMatrix,
            String data,
            String result,
            Date initDate,
            long initTime) throws BadCalculationTypeException {
        this.id = id;
        this.type = getType(type);
        this.inMatrix = inMatrix;
        this.data = data;
        this.result = result;
        this.initDate = initDate;
        this.initTime = initTime;
    }

    public Calculation(
            int id,
            String type,
            String inMatrix,
            String result,
            Date initDate,
            long initTime) throws BadCalculationTypeException {
        this.id = id;
        this.type = getType(type);
        this.inMatrix = inMatrix;
        this.result = result;
        this.initDate = initDate;
        this.initTime = initTime;
    }
    
    public int getID() { return id; }

    public void setStatus(CalculationStatus status) {
        this.status = status;
    }
    
    public CalculationStatus getStatus() { return status; }
    
    /**
     * Multi-line dump with one field per line and a trailing newline; an unfinished job shows
     * "ended = not".
     */
    public String toString() {
        
        String string = "";
        string += "id = " + id + '\n';
        string += "type = " + type + '\n';
        string += "inMatrix = " + inMatrix + '\n';
        string += "data = " + data + '\n';
        string += "result = " + result + "\n";
        string += "status = " + status + "\n";
        string += "started = " + initDate + "\n";
        string += "ended = " + (finishDate != null ? finishDate : "not");
        string += "\n";
        return string;
    }
    
    public String getData() {
        return data;
    }

    public String getInMatrix() {
        return inMatrix;
    }

    public String getResult() {
        return result;
    }

    /**
     * set radne stanice na koje je posao poslan
     * @param workstations 
     */
    public void setWorkstationList(ArrayList<IWorkstation> workstations) {
        // Appends rather than replaces, so a second call keeps the earlier stations and may hold
        // duplicates. A null list throws NullPointerException.
        for (int i = 0; i < workstations.size(); i++) {
            this.workstations.add(workstations.get(i));
        }
    }

    /**
     * metoda koju poziva server nakon što je završeno račun. Račun na radnoj 
     * stanici je završen ili je završen račun na svim radnim stanicama ili 
     * je račun na radnoj stanici pao. U oba slučaja se postavlja vrijeme dovršetka.
     * @param finishDate vrijeme dovršetka
     * @param finishTime trajanje posla
     */
    public void setFinishTime(Date finishDate, long finishTime) {
        // Overwrites any earlier values, so the last call wins.
        this.finishDate = finishDate;
        this.finishTime = finishTime;
    }
}
