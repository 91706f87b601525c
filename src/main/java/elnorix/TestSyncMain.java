/*
 * Runs the slow unlocked call while another thread locks the same object.
 */
package elnorix;

public class TestSyncMain {

    public static void main(String[] args) {
        TestSync ts = new TestSync();
        ThreadTestSync thread = new ThreadTestSync(ts);
        thread.start();
        
        ts.longCall();
    }
}
