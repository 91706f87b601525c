/*
 * Holds a first-in first-out queue of task descriptions shared by all threads; every method locks
 * the class, uzmi returns null when the queue is empty, and uvid prints each queued entry without
 * removing it.
 */
package newpackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Buffer_zadataka {
    private static List l=new ArrayList();
    
    public static synchronized void dodaj(Opis_zadatka opis) {
        l.add(opis);
    }
    public static synchronized Opis_zadatka uzmi() {
        if (l.size()==0) return null;
        Opis_zadatka opis=(Opis_zadatka)l.get(0);
        l.remove(0);
        return opis;
    }
    public static synchronized void uvid() {
        Iterator iter=l.iterator();
        while (iter.hasNext()) {
            Opis_zadatka opis=(Opis_zadatka)iter.next();
            System.out.println("spreman "+opis.id_klijenta+" "+opis.id_zadatka);
        }
    }
}
