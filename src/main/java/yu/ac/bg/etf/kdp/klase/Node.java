package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;

/**
 * Ovu klasu instancira server u cilju obezbedjivanja stanja radne stanice za dispatcher.
 */
public class Node implements Serializable {
  
  /**
   * Radna stanica ove instance ima jednistven par atributa wstaServerHost-wstaServerPort koji
   * obezbedjuju njenu identifikaciju.
   */
  private String wstaServerHost;
  /**
   * Node does not override equals, so matching the same workstation means comparing host and port
   * explicitly.
   */
  private int wstaServerPort;
  
  /**
   * Trenutno raspoloziva job-capacity radne stanice.
   */
  private int jobCapacity;
  
  /**
   * Host i port harfvera na ovoj radnoj stanici koji komunicira sa serverom.
   */
  private String hostForServer;
  private int portForServer;
  /**
   * Both port arguments are int and both host arguments are String. Swapping the workstation pair
   * with the server-facing pair still compiles.
   */
  public Node(String wstaServerHost, int wstaServerPort, String hostForServer, int portForServer, int jobCapacity){
    this.hostForServer   = hostForServer;
    this.portForServer   = portForServer;
    this.jobCapacity     = jobCapacity;
    this.wstaServerHost  = wstaServerHost;
    this.wstaServerPort  = wstaServerPort;
  }
  
  public String getWstaServerHost(){
    return wstaServerHost;
  }
  
  public int getWstaServerPort(){
    return wstaServerPort;
  }
  
  public int getJobCapacity(){
    return jobCapacity;
  }
  
  public String getHostForServer(){
      return hostForServer;
  }
  
  public int getPortForServer(){
      return portForServer;
  }
  
  /**
   * No range check is done, so callers keep the capacity non-negative.
   */
  public void setJobCapacity(int jobCapacity){
    this.jobCapacity = jobCapacity;
  }
  
}
