/*
 * Holds workstation entries in a serializable linked list, looked up by host and port together;
 * getIndexOf returns the last matching position, or -1 when none matches.
 */
package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;
import java.util.LinkedList;

public class NodeList extends LinkedList<Node> implements Serializable{
  
  public NodeList(){
    super();
  }
  
  public int getIndexOf(String nodeWstaServerHost, int nodeWstaServerPort){
    int index = -1;
    for (int i = 0; i < size(); i++){
      Node node = get(i);
      if (node.getWstaServerHost().equals(nodeWstaServerHost) &&
          (node.getWstaServerPort() == nodeWstaServerPort) ) {
          index = i;
      }
    }
    return index;
  }
}
