package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;

/**
 * Cvor liste poslova: drzi isti objekat posla.
 */
public class JobNode implements Serializable{
  /**
   * Holds a reference to the job, so every holder sees the same object.
   */
  private Job job;

  public JobNode(Job job){
    this.job = job;
  }

  public Job getJob(){
    return job;
  }
}
