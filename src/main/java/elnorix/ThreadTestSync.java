/*
 * Locks the shared object, then calls its synchronized method while holding that lock.
 */
package elnorix;

public class ThreadTestSync extends Thread {

    TestSync ts = null;

    public ThreadTestSync(TestSync ts) {
        this.ts = ts;
    }
    
    @Override
    public void run() {
        // Monitors are reentrant, so method() takes this same lock again without blocking.
        synchronized(ts) {
            System.out.println("entered sync in thread");
            ts.method();
            System.out.println("left sync in thread");
        }
    }
}
