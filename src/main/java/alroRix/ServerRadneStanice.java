/*
 * Listens for workstation connections on a port, 1235 unless one is given, and hands each accepted
 * socket to a new KonekcijaRStanica thread; inicijalizuj must run before start, since run uses the
 * socket it opens.
 */
package alroRix;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerRadneStanice extends Thread
{
	private ServerSocket rsSock;
    private int PORT_rs;
			
	public ServerRadneStanice()
	{
		PORT_rs = 1235;
	}
	
	public ServerRadneStanice(int port)
	{
		PORT_rs = port;
	}
	
	public void inicijalizuj() throws IOException
	{				    
        rsSock = new ServerSocket(PORT_rs);
	}
	
	public int getPort()
	{
		return PORT_rs;
	}
	
	public void run() 	 
	{ 		
      Socket link = null; // inicijalizuj socket 
      String upis="";
      
      while (true)
      {  
         try 
         { 		      	
        	//postavke za osluskivanje
            link = rsSock.accept();
            
            //kreiranje lokalna konekcija sa radnom stanicom ujedno 
            //pokrece u posebnoj niti
            KonekcijaRStanica c = new KonekcijaRStanica(link);
				
            c.start();
            	            	
         } 
         catch (IOException ioEx) 
         {
        	 // An accept failure is printed and the loop keeps listening.
        	 ioEx.printStackTrace(); // ispisuje odgovarajucu poruku
         } 
      }	      
	}
}
