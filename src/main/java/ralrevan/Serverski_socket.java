/*
 * Binds a ServerSocket to the first port that works, counting up from 1000 and printing each
 * failure; if no port binds, the loop keeps trying without end.
 */
package ralrevan;

import java.net.ServerSocket;

public class Serverski_socket{
    public static ServerSocket novi_serverski_socket(){
        int port=1000;
        while(true){
            try{
                ServerSocket ss=new ServerSocket(port);
                return ss;
            }
            catch(Exception e){
                port++;
                System.out.println(".... "+e);
            }
        }
    }
}
