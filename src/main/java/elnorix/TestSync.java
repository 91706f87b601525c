/*
 * Provides a five-second unsynchronized call and a short synchronized method to show how locking
 * on one object behaves.
 */
package elnorix;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TestSync {

    public void longCall() {
        System.out.println("entered long call");
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(TestSync.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("left long call");
    }
    
    /**
     * Takes this object's monitor; longCall takes no lock, so it cannot delay this call.
     */
    public synchronized void method() {
        System.out.println("TestSync.method()");
    }
    
}
