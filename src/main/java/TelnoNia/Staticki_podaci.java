/*
 * Holds state shared across the program: the main frame, the handshake prefix, the connection
 * flag, and the single socket and worker thread. povezi_se_sa_serverom connects, does the
 * handshake and starts the worker; prekini_vezu stops it.
 */
package TelnoNia;

import java.net.Socket;

public class Staticki_podaci {
	static Forma f;
	static String str="gfxdfjytds";
	/**
	 * 0 means disconnected and 1 means connected; it is volatile because the worker thread loops
	 * on it while the UI thread sets and reads it.
	 */
	static volatile int stanje=0;
	private static Socket s;
	private static Thread_za_prijem_i_slanje t;
	//****************************************************************************************************************
	public static void povezi_se_sa_serverom(String ip,String port){
		try{
			int br=Integer.parseInt(port);
			s=new Socket(ip,br);
			s.setSoTimeout(2000);
			// Id 0 asks the server for a new id: the reply must be the prefix followed by the id
			// up to '#', so prefix+"17#" stores id 17.
			if(Zadaci.moj_id()==0){
				String str=Staticki_podaci.str+0+"#";
				byte[] buf=new byte[str.length()];
				for(int i=0;i<str.length();i++) buf[i]=(byte)str.charAt(i);
				s.getOutputStream().write(buf);
				buf=new byte[1000];
				for(int i=0;i<Staticki_podaci.str.length();i++) buf[i]=0;
				s.getInputStream().read(buf);
				str=new String(buf);
				if(!str.substring(0,10).equals(Staticki_podaci.str)) throw new Exception();
				br=str.indexOf("#");int id=Integer.parseInt(str.substring(10,br));
				Zadaci.upisi_moj_id(id);
			}
			else{
				String str=Staticki_podaci.str+Zadaci.moj_id()+"#";
				byte[] buf=new byte[str.length()];
				for(int i=0;i<str.length();i++) buf[i]=(byte)str.charAt(i);
				s.getOutputStream().write(buf);
				buf[0]=0;
				s.getInputStream().read(buf);
				str=new String(buf);
				if(!str.substring(0,10).equals(Staticki_podaci.str)) throw new Exception();	
			}
			t=new Thread_za_prijem_i_slanje(s);
			// stanje must be 1 before start, since the worker's loop exits as soon as it sees any
			// other value.
			stanje=1;
			t.start();
		}catch(Exception e){
			try{s.close();}catch(Exception ee){}
		}
	}
	//****************************************************************************************************************
	public static void prekini_vezu(){
		try{
			stanje=0;s.close();
			t.join();
		}catch(Exception e){}
	}
	//****************************************************************************************************************

}
