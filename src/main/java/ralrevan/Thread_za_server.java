/*
 * Runs the worker side of a TCP exchange with a task server. It connects, sends the bytes of
 * Staticki_podaci.str, and then, for as long as Staticki_podaci.stanje equals 1, either reports
 * one finished job or offers a free executor slot for a new task. Each step waits for a one-byte
 * go-ahead from the server and answers with a frame whose first byte is nonzero. Results are
 * streamed from files named by client and task id, and incoming tasks are written to files with
 * the same naming scheme. Any exception closes the socket, resets every executor and reconnects.
 */
package ralrevan;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Thread_za_server implements Runnable{
	
	private String ip;
	private int port;
	private Socket soket;
	/**
	 * Index of the finished slot, set in run and read by pitanje_koji_je_gotov, so those two calls
	 * must stay in that order.
	 */
	private int gotov;
	private Thread_za_izvrsavanje_zadatka izvrsioci[];
	/**
	 * Task most recently filled by primi_zad, then handed to a free slot.
	 */
	private Zadatak zad;
	
	public Thread_za_server(String ip, int port, int broj_poslova){
		
		this.ip=ip;
		this.port=port;
		izvrsioci=new Thread_za_izvrsavanje_zadatka[broj_poslova];
		for(int i=0; i<izvrsioci.length; i++)
			izvrsioci[i]=new Thread_za_izvrsavanje_zadatka();
	}
	
	public void run(){
		
		while(Staticki_podaci.stanje==1)
		{
			try
			{
			soket=new Socket();
			soket.connect(new InetSocketAddress(ip,port));
			// A timeout of 1,000,000,000 ms is about 11.6 days, so reads effectively block until
			// the server speaks.
			soket.setSoTimeout(1000000000);
			posalji_sifru();

			while(Staticki_podaci.stanje==1)
			{
				// Finished results take priority, and capacity is offered only when no slot is
				// done.
				if((gotov=pitanje_da_li_je_neki_gotov())!=-1)
				{
					pitanje_koji_je_gotov();
					// Result ids go first, then the file, matching the order the server expects.
					posalji_odgovor("resenje_"+izvrsioci[gotov].zad.id_klijenta+"_"+izvrsioci[gotov].zad.id_zadatka+".txt");
					System.out.println("Resenje zadatka ("+izvrsioci[gotov].zad.id_klijenta+","+izvrsioci[gotov].zad.id_zadatka+") poslato serveru");
					izvrsioci[gotov].postavi_status_na_nulu();
					File file=new File("resenje_"+izvrsioci[gotov].zad.id_klijenta+"_"+izvrsioci[gotov].zad.id_zadatka+".txt");
					file.delete();
					file=new File("zadatak_"+izvrsioci[gotov].zad.id_klijenta+"_"+izvrsioci[gotov].zad.id_zadatka+"_izvoriste.txt");
					// The input files are deleted only if present, because tasks with op above 2
					// receive just one file.
					if(file.exists())	file.delete();
					file=new File("zadatak_"+izvrsioci[gotov].zad.id_klijenta+"_"+izvrsioci[gotov].zad.id_zadatka+"_dodatne_vred.txt");
					if(file.exists())	file.delete();
				}
				else
				{						
					int koj;
					if((koj=pitanje_da_li_ima_mesta())!=-1)
					{
						if(da_li_zeli_da_posalje_zad())
						{
							primi_zad();
							System.out.println("Stigao zadatak ("+zad.id_klijenta+","+zad.id_zadatka+")");
							izvrsioci[koj].pocni_resavanje(zad);
						}
						else
						{
							// Short pause so the loop does not spin while the server has nothing
							// to send.
							Thread.sleep(5);
						}
					}
					else
					{
						Thread.sleep(5);
					}
				}
			}
			}
			catch(Exception e)
			{
				System.out.println("kkkk "+e);
				e.printStackTrace();
				// Closing gets its own try because the socket may never have connected.
				try{soket.close();}catch(Exception ee){}
				// Every slot is reset, so jobs in progress are dropped before the next connection
				// attempt.
				for(int i=0; i<izvrsioci.length; i++)
					izvrsioci[i].ponisti();
			}
		}
	}
	
	/**
	 * Reads the server's one-byte go-ahead and treats 0 as a failure. If read hits end of stream,
	 * the buffer keeps its initial 0, so a closed connection throws here too.
	 */
	private void primi_prazno()throws Exception{
		
		byte[] buf_prijem=new byte[1];
		soket.getInputStream().read(buf_prijem);
		if(buf_prijem[0]==0)
			throw new Exception("1");
	}
	
	private void posalji_prazno()throws Exception{
		
		byte buf[]=new byte[1];
		buf[0]=1;
		soket.getOutputStream().write(buf);
	}
	
	/**
	 * Each char is cast to a byte, keeping only its low 8 bits.
	 */
	private void posalji_sifru()throws Exception{
		
		byte buf[]=new byte[Staticki_podaci.str.length()];
		for(int i=0; i<buf.length; i++)
			buf[i]=(byte)Staticki_podaci.str.charAt(i);
		soket.getOutputStream().write(buf);
	}
	
	/**
	 * Finds the first slot with status 2 and replies 2 if one is found or 1 if not, returning its
	 * index or -1.
	 */
	private int pitanje_da_li_je_neki_gotov()throws Exception{
		
		primi_prazno();
		int br=-1;
		for(int i=0; i<izvrsioci.length; i++)
		{
			if(izvrsioci[i].status()==2)
			{
				br=i;
				// Jumping i to the length stops the scan at the first match.
				i=izvrsioci.length;
			}
		}
		byte[] buf=new byte[1];
		if(br==-1)
		{
			buf[0]=1;
			soket.getOutputStream().write(buf);
		}
		else
		{
			buf[0]=2;
			soket.getOutputStream().write(buf);
		}
		return br;
	}
	
	/**
	 * Sends a 9-byte frame: marker 1, then client id at offset 1 and task id at offset 5 as 4-byte
	 * ints.
	 */
	private void pitanje_koji_je_gotov()throws Exception{
		
		primi_prazno();
		byte[] buf=new byte[9];
		buf[0]=1;
		Buffer.upisi_int(buf,1,izvrsioci[gotov].zad.id_klijenta);
		Buffer.upisi_int(buf,5,izvrsioci[gotov].zad.id_zadatka);
		soket.getOutputStream().write(buf);
	}
	
	/**
	 * The size comes from available(), then the data is sent in chunks of up to 1000 bytes, each
	 * led by marker 1 and each waiting for a go-ahead. For example, 2500 bytes goes out as 1000,
	 * 1000 and 500.
	 */
	private void posalji_odgovor(String naziv)throws Exception{
		
		InputStream is=new FileInputStream(naziv);
		int vel=is.available();
		
		byte buf[]=new byte[5];
		buf[0]=1;
		Buffer.upisi_int(buf,1,vel);
		primi_prazno();
		soket.getOutputStream().write(buf);
		
		buf=new byte[1001];
		buf[0]=1;
		int br;
		while(vel>0)
		{
			br=1000;
			if(vel<br)
			{
				br=vel;
				// The last buffer is resized to br+1, so exactly br payload bytes follow the
				// marker.
				buf=new byte[br+1];
				buf[0]=1;
			}
			is.read(buf,1,br);
			primi_prazno();
			soket.getOutputStream().write(buf);
			vel-=br;
		}
		is.close();
	}
	
	/**
	 * Post-increment leaves koj one past the matching slot, and koj-- undoes that. For example, if
	 * slot 0 is free, koj becomes 1 and then 0, and the reply is 2.
	 */
	private int pitanje_da_li_ima_mesta()throws Exception{

		primi_prazno();
		byte[] buf=new byte[1];
		int koj=0;
		boolean nadjen=false;
		for(; (koj<izvrsioci.length && !nadjen);)
			nadjen=(izvrsioci[koj++].status()==0);
		if(nadjen)
		{
			koj--;
			buf[0]=2;
			soket.getOutputStream().write(buf);
			return koj;
		}
		else
		{
			buf[0]=1;
			soket.getOutputStream().write(buf);
		}
		return -1;
	}
	
	/**
	 * Server byte 2 means a task follows, any other nonzero byte means none, and 0 throws. It is
	 * acknowledged in every non-failing case.
	 */
	private boolean da_li_zeli_da_posalje_zad()throws Exception{
	
		byte[] buf=new byte[1];
		soket.getInputStream().read(buf);
		if(buf[0]==0)
			throw new Exception("2");
		if(buf[0]==2)
		{
			posalji_prazno();
			return true;
		}
		posalji_prazno();
		return false;
	}
	
	private void primi_zad()throws Exception{
		
		zad=new Zadatak();
		primi_id_kor_i_zad();
		primi_operaciju();
		// op is a signed byte, so ops 0–2, and any value above 127 that arrives negative, get two
		// files. Other ops get one.
		if(zad.op<=2)
		{
			primi_datoteku("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_izvoriste.txt");
			primi_datoteku("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_dodatne_vred.txt");
		}
		else
			primi_datoteku("zadatak_"+zad.id_klijenta+"_"+zad.id_zadatka+"_izvoriste.txt");
	}
	
	private void primi_id_kor_i_zad()throws Exception{
		
		byte[] buf=new byte[9];
		// readFully blocks until all 9 bytes arrive: a marker and two ints.
		new DataInputStream(soket.getInputStream()).readFully(buf);
		if(buf[0]==0)
			throw new Exception("3");
		zad.id_klijenta=Buffer.procitaj_int(buf,1);
		zad.id_zadatka=Buffer.procitaj_int(buf,5);		
		posalji_prazno();
	}
	
	private void primi_operaciju()throws Exception{
		
		byte buf[]=new byte[2];
		new DataInputStream(soket.getInputStream()).readFully(buf);
		if(buf[0]==0)
			throw new Exception("4");
		posalji_prazno();
		zad.op=buf[1];
	}
	
	/**
	 * Expects a 5-byte header holding a marker and the size, then chunks of up to 1000 payload
	 * bytes, each led by a nonzero marker and each acknowledged.
	 */
	private void primi_datoteku(String naziv)throws Exception{
		
		OutputStream os=new FileOutputStream(naziv);
		byte[] buf=new byte[5];
		new DataInputStream(soket.getInputStream()).readFully(buf);
		if(buf[0]==0)
			throw new Exception();
		posalji_prazno();
		int vel;
		int br;
		vel=Buffer.procitaj_int(buf,1);
		buf=new byte[1001];
		while(vel>0)
		{
			br=1000;
			if(vel<1000)
			{
				br=vel;
				buf=new byte[br+1];
			}
			buf[0]=0;
			new DataInputStream(soket.getInputStream()).readFully(buf);
			if(buf[0]==0)
				throw new Exception();
			posalji_prazno();
			// Offset 1 skips the marker byte so only payload reaches the file.
			os.write(buf,1,br);
			vel-=br;
		}
		os.close();
	}
}
