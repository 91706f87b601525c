/*
 * Entry point with an empty body, so running it does nothing.
 */
package Misc;

public class IPTest {
    public static void main(String[] args) {
    }
}
