package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;

/**
 * Svaki posao koji klijent pokrene na serveru dobija sledece parametre u svom objektu
 * ove klase.
 * id - sistemski definisan id posla, globalno jedinstven za svaki posao u sistemu.
 * command - komanda koja govori od klijenta sta treba izracunati nad matricnim ili vektorskim podacima
 * results - naziv fajla od koga server vraca rezultat ovom klijentu
 * status - status posla definisan je jednom vrednoscu iz jednog od sledecih atributa klase
 */
public class Job implements Serializable{
  /**
   * Ova promenljiva se koristi za generisanje id-ja posla po principu inkrementiranja
   */
  private static int cnt = 0;
  
  private int id;
  /**
   * Status codes run from 0 to 5. The constructor and setStatus accept any int without checking
   * it.
   */
  public static final int JOB_READY     = 0;
  public static final int JOB_SCHEDULED = 1;
  public static final int JOB_RUNNING   = 2;
  public static final int JOB_DONE      = 3;
  public static final int JOB_FAILED    = 4;
  /**
   * Posao je prekinut od strane klijenta.
   */
  public static final int JOB_ABORTED   = 5;
  
  private String command;
  private String results;
  private int    status;
  /**
   * Glavna radna stanica koordinira izvrsavanjem posla.
   */
  private Node mainWorkstation = null;
  /**
   * Lista svih radnih stanica koje su ucestvovale u okviru radnih stanica pri
   * izvrsavanju posla.
   */
  private NodeList involvedWorkstations = null;
  
  public Job(String command, String results, int status){
    // The id comes from a static per-JVM counter and is consumed even if the checks below then
    // exit. Static fields are not serialized, so a deserialized Job keeps its id while this
    // counter is unaffected.
    this.id = cnt++;
    this.command = command;
    this.results = results;
    this.status  = status;
    // Null must be rejected before validate, which calls command.equals. Bad input ends the whole
    // JVM rather than throwing.
    if ((command == null) || (results == null)) {
      System.out.println("Null job parametars..");
      System.exit(1);
    }
    if (!validate(command)) {
      System.out.println("Bad job parametars..");
      System.exit(1);
    }
  }
  
  /**
   * Only these six names pass, matched exactly and case-sensitively. setCommand does not re-run
   * this check.
   */
  private boolean validate(String command){
    if (!command.equals("solve") && 
        !command.equals("calculate") &&
        !command.equals("getLUDecomposition") &&
        !command.equals("getEigenvalueDecomposition") && 
        !command.equals("getInverseMatrix") &&  
        !command.equals("getMatrixDeterminant")) {
      return false;
    }
    return true;
  }
  
  public String getCommand(){
    return command;
  }
  
  public void setCommand(String command){
    this.command = command;
  }
  
  public String getResults(){
    return results;
  }
  
  public void setResults(String results){
    this.results = results;
  }
  
  public int getStatus(){
    return status;
  }
  
  public void setStatus(int status) {
    this.status = status;
  }
  
  public int getId(){
    return id;
  }
  
  public Node getMainWorkstation(){
    return mainWorkstation;
  }
  
  public NodeList getInvolvedWorkstations(){
    return involvedWorkstations;
  }
  
  public void setMainWorkstation(Node n) {
    mainWorkstation = n;
  }
  
  public void setInvolvedWorkstations(NodeList l) {
    involvedWorkstations = l;
  }
  
  public void setId(int id){
    this.id = id;
  }
  
  /**
   * A code outside 0 to 5 gives an empty string, not an error.
   */
  public static String statusToString(int statusCode) {
    String statusName = "";
    switch(statusCode){
      case Job.JOB_READY: statusName = "JOB READY";
                          break;
      case Job.JOB_SCHEDULED: statusName = "JOB SCHEDULED";
                              break;
      case Job.JOB_RUNNING: statusName = "JOB RUNNING";
                            break;
      case Job.JOB_DONE: statusName = "JOB DONE";
                         break;
      case Job.JOB_FAILED: statusName = "JOB FAILED";
                           break;
      case Job.JOB_ABORTED: statusName = "JOB ABORTED";
                            break;
    }
    return statusName;
  }
}
