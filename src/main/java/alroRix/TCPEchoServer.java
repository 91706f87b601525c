package alroRix;

import Prozori.Prozor1;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPEchoServer extends Thread
{
	//port i server socket za klijente
	private ServerSocket servSock;
    private int PORT;
    ServerRadneStanice srs;
    Prozor1 p1;
      
    public TCPEchoServer(Prozor1 p, int portK, int portR)
    {
    	PORT = portK;
    	p1=p;
    	srs= new ServerRadneStanice(portR); 
    }
    
    public TCPEchoServer(Prozor1 p)
    {
    	// Default client port. The station server uses its own default, 1235.
    	PORT = 1234;
    	p1=p;
    	srs= new ServerRadneStanice();
    }
    
    /**
     * Both controllers must exist before any thread starts, because the threads reach them through
     * me(). No thread starts until both sockets are bound, so a bind failure throws here before
     * anything runs.
     */
    public void inicijalizuj() throws IOException
	{
        KontrolerRadnihStanica.kontrolerRadnihStanica = new KontrolerRadnihStanica();
        KontrolerPoslova.kontrolerPoslova = new KontrolerPoslova();
        
        servSock = new ServerSocket(PORT);      			
				
		srs.inicijalizuj();
		
		KontrolerPoslova.kontrolerPoslova.start();
		srs.start();
		
		start();
	}
	
	public void run() 	 
	{ 		
      while (true)
      {  
         // Never returns. Each accepted client is served on its own thread.
         prihvatiKonekciju(); // povezi se sa sledecim klijentom         	               
      }
	}

	/**
	* prihvata konekciju klijenta i pokrece je u posebnoj niti
	*/
	private void prihvatiKonekciju() 
	{ 		
      Socket link = null; // inicijalizuj socket 
      String upis="";      
        
         // A failed accept is ignored, and run() simply calls this method again.
         try 
         { 		      	
        	//postavke za osluskivanje
            link = servSock.accept();
            
            //kreiranje lokalna konekcija sa klijentom ujedno 
            //pokrece u posebnoj niti
            KonekcijaKlijent c = new KonekcijaKlijent(link,1L);
            
            c.start();
            
         } 
         catch (IOException ioEx) 
         {
        	 
         } 
      } 	         
}
