/*
 * Prints a fixed greeting followed by an extra blank line.
 */
package elnorix;

public class Main {

    public static void main(String[] args) {
        System.out.println("Tomo\n");
    }
}
