/*
 * Message carrying a list of workstation addresses. The constructor keeps the list it is given,
 * and add and remove change it in place. toString joins the addresses, each followed by "; ", for
 * example "a:1; b:2; ".
 */
package Communications;

import java.util.LinkedList;

public class WsListMsg extends Msg {
    /*Lista adresa workstationa
     */
  LinkedList<AddressMsg> wsList;
  public WsListMsg(LinkedList<AddressMsg> list){
      this.wsList = list;
  }
    @Override
    public String getType() {
        return "WS LIST";
    }

    @Override
    public Object getBody() {
        return wsList;
    }

    @Override
    public void setBody(Object body) {
        // Unchecked cast: a non-LinkedList body throws ClassCastException here.
        this.wsList = (LinkedList)body;
    }

    public void add(AddressMsg address){
        wsList.add(address);
    }
        
    public void remove(AddressMsg address){
        wsList.remove(address);
    }
  
    public void remove(int i){
         wsList.remove(i);
    }
    
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<wsList.size(); i++){
            sb.append(wsList.get(i)+"; ");
        }
        return sb.toString();
    }
}
