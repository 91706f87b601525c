package yu.ac.bg.etf.kdp.klase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class contains methods for sending and receiving files over a network connection.
 */
public class FileTransfer {
	
	/**
	 * Sends a file over the network connection whose output stream is the first parameter
	 * of this method.
	 * Ova metoda salje fajl preko ob i streama koji je prosledjen metodi kao prvi parametar.
	 * @param out Stream over whom the machine sends file to the remote machine
	 * @param fileName Name of the file that sender node wants to send 
	 */
	public static void sendFile(ObjectOutputStream out, String fileName) {
		// The sender listens on fixed port 4001 and sends its host name, then the port; the
		// receiver connects back. Only one sendFile per host can hold that port at a time.
		try {
		    // make socket, and send its location to other machine
			ServerSocket serverSocket = new ServerSocket(4001);
		    InetAddress localhost = InetAddress.getLocalHost();
		    MsgTxt msg = new MsgTxt(localhost.getHostName());
		    out.writeObject(msg);  
		    out.flush();

		    // send port to othe machine
			msg = new MsgTxt(String.valueOf(serverSocket.getLocalPort()));
		    out.writeObject(msg);
		    out.flush();

		    // wait for connection from recipient
		    System.out.println("CHECK1");
		    // Blocks until the receiver connects.
		    Socket socket = serverSocket.accept();
		    System.out.println("CHECK2");
		    try {

		    			System.out.println("CHECK3");				
						System.out.println("CHECK4");
				    	BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
				    	bos.flush();		    	
						BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName));
						byte[] sendData = new byte[8192];
						int    read     = 0;
						while ((read = bis.read(sendData)) != -1) {
							bos.write(sendData, 0, read);
						    bos.flush();
						}
						bis.close();
						// Closing the socket stream is what marks end of file for the receiver.
						bos.close();		    	
				
		    } catch (FileNotFoundException fnf) {
		    	System.out.println("File " + fileName + " not found..");
		    }
		    socket.close();
		    serverSocket.close();
		} 
		catch (IOException ioe){
			System.out.println("Connection broken..");
		}
	}
	
	/**
	 * Receives a file over the network connection whose input stream is the first parameter
	 * of this method.
	 * Ova metoda prima fajl preko ob i streama koji je prosledjen metodi kao prvi parametar
	 * @param ino Stream over whom the remote machine sends file to this machine
	 * @param fileName Name of the file that cli wants to receive 
	 */
	public static void recieveFile(ObjectInputStream ino, String fileName){
		try {
		    // get Location of File
		    Msg msg = (MsgTxt) ino.readObject();
		    String sendingHost = (String) msg.getBody();
	
		    // get port
		    msg = (Msg) ino.readObject();
		    int sendingPort = Integer.parseInt((String) msg.getBody());
		    // make connection and initialize streams
			Socket socket   = new Socket(sendingHost, sendingPort);		    
		    System.out.println("Ready to receive");
		    byte[] recievedData = new byte[8192];
		    int    read         = 0;
		    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
		    BufferedInputStream bis  = new BufferedInputStream(socket.getInputStream());
			
		    // Reads until the sender closes its stream.
		    while ((read = bis.read(recievedData)) != -1) {
		    	bos.write(recievedData, 0, read);		    	
		    }
		    System.out.println("File Recieved Successfully");
		    bos.close();
		    bis.close();		
		} 
		catch (Exception e){
			// Failures are only printed, so the caller may be left with a missing or partial file.
			System.out.println("Connection broken..");
		}
	}
}
