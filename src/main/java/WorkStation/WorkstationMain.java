package WorkStation;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Glavna klasa koja samo stvara radnu stanicu.
 */
public class WorkstationMain{
    /**
     * glavna metoda. Samo stvara radnu staniciu.
     * @param args argumenti komandne linije (ne koriste se)
     */
    public static void main(String args[]){
        try{
            new Workstation("workstation.config",null);
        }catch(RemoteException ex){
            // RemoteException extends IOException, so this catch must stay before the IOException
            // one.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
