/*
 * Static state shared across the server; stanje starts at 1 and kraj sets it to 0 when the window
 * closes.
 */
package newpackage;

import java.net.ServerSocket;

public class Staticki_podaci {
    static int stanje;
    static String str_k,str_rs;
    static Forma f;
    static ServerSocket ss_k,ss_rs;
    
    static {
        stanje=1;
        str_k="gfxdfjytds";
        str_rs="pygcdeswtg";
    }
    
    static void kraj() {stanje=0;}
}
