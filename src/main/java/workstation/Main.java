/*
 * Parses port and maxJobs with Integer.parseInt. A connection IOException is printed rather than
 * thrown, but missing or non-numeric arguments still end main with an exception.
 */
package workstation;

import java.io.IOException;

/**
 * Pokretanje radne stanice: main(host, port, maxJobs).
 */
public class Main {

    public static void main(String[] args) {
        try {
            new Workstation(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2])).start();
        } catch (IOException ex) {
            System.out.println("Radna stanica ne moze da se poveze: " + ex.getMessage());
        }
    }
}
