/*
 * Starts one role of the program, chosen by a hard-coded mode letter: S runs the server GUI on
 * port 4000, W a workstation and C a client GUI, both aimed at localhost:4000.
 */
import client.ClientGUI;

import server.ServerGUI;

import workstation.Main;

public class TEST {

    public static void main(String[] args) throws InterruptedException {

        String mode = "C";

        if (mode.equals("S"))
            ServerGUI.main(new String[]{"4000"});
        else if (mode.equals("W"))
            Main.main(new String[] { "localhost", "4000", "5" });
        else if (mode.equals("C"))
            ClientGUI.main(new String[] { "localhost", "4000" });
        else
            System.out.println("Invalid connection role!");
    }
}
