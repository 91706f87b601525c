/*
 * Holds job entries in a serializable linked list and finds one by its job id; main builds three
 * entries and prints where one of them sits.
 */
package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Lista objekata klase JobNode.
 */
public class JobNodeList extends LinkedList<JobNode> implements Serializable{
  public JobNodeList(){
    super();
  }
  
  /**
   * Scans every entry without stopping early, so it returns the position of the last match, or -1
   * when no job has that id.
   */
  public int getIndexOf(int id){
    int index = -1;
    for (int i = 0; i < size(); i++){
      JobNode jobNode = get(i);
      if (jobNode.getJob().getId() == id) {
          index = i;
      }
    }
    return index;
  }

  
  public static void main(String[] args){
    JobNodeList jnl = new JobNodeList();

    Job j1 = new Job("solve", "x1.txt", Job.JOB_SCHEDULED);
    jnl.add(new JobNode(j1));
    Job j2 = new Job("solve", "x2.txt", Job.JOB_RUNNING);
    jnl.add(new JobNode(j2));
    Job j3 = new Job("solve", "x3.txt", Job.JOB_DONE);
    jnl.add(new JobNode(j3));
    
    int i = jnl.getIndexOf(j3.getId());
    System.out.println("JOB INDEX IS : " + i + "\n");
    System.out.println("JOB LIST SIZE IS : " + jnl.size() + "\n");
    System.out.println(jnl.get(i).getJob().getResults());
  }
}
