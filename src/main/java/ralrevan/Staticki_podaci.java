/*
 * Holds static state that the classes share; stanje starts at 1 and kraj sets it to 0.
 */
package ralrevan;

public class Staticki_podaci{
    static String str="pygcdeswtg";    
    static int stanje=1;
    static String ip_servera;
    static int port_servera,br_poslova;
    static Forma f;
    static Thread_za_server t_s;
    public static void kraj(){
        stanje=0;
    }
}
