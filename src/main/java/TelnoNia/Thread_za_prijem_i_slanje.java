/*
 * Runs the client side of a lock-step byte protocol over one socket while Staticki_podaci.stanje
 * is 1. Each pass first asks the server whether a result is ready and downloads it. Otherwise it
 * uploads one waiting task from Zadaci, or if there is none, exchanges a one-byte keep-alive and
 * sleeps 5 ms. The server answers each message before the next one is sent, and a 0 control byte
 * from the server is treated as an error. Any exception ends the loop and sets stanje to 0.
 */
package TelnoNia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Thread_za_prijem_i_slanje extends Thread{
	Socket s;
	//*************************************************************************************************
	int duz_za_slanje=1000;
	//*************************************************************************************************
	public Thread_za_prijem_i_slanje(Socket s){
		this.s=s;
	}
	//*************************************************************************************************
	@Override
	public void run(){
		try{
			while(Staticki_podaci.stanje==1){
				int br=pitaj_da_li_je_neki_gotov();
				if(br!=-1){
					if(reci_da_li_odgovara(br)) {
						primi_datoteku(br);
						posalji_da_je_kraj();
					}
				}
				else {
					Sve_o_zadatku sve=Zadaci.dohvati_zad_koji_ceka();
					if(sve!=null){
						posalji_serveru_zadatak(sve);
					}
					else {
						byte[] buf=new byte[1];buf[0]=1;
						s.getOutputStream().write(buf);
						primi_prazno();
						Thread.sleep(5);
					}
				}
			}
			// Leaving the loop goes through the catch, so every exit sets stanje to 0 in the same
			// way.
			throw new Exception();
		}catch(Exception e){
			System.out.println("rr "+e);
			Staticki_podaci.stanje=0;
		}
	}
	//*************************************************************************************************
	private void posalji_prazno() throws Exception {
		byte[] buf=new byte[1];buf[0]=1;
		s.getOutputStream().write(buf);
	}
	//*************************************************************************************************
	private void primi_prazno() throws Exception {
		byte[] buf_prijem=new byte[1];s.getInputStream().read(buf_prijem);
		if(buf_prijem[0]==0) throw new Exception();
	}
	//*************************************************************************************************
	private int pitaj_da_li_je_neki_gotov() throws Exception {
		posalji_prazno();
		byte[] buf=new byte[5];new DataInputStream(s.getInputStream()).readFully(buf);	
		// The reply is a control byte plus a 4-byte int: 1 means nothing is ready, and any other
		// nonzero byte means the int is the finished task's id.
		if(buf[0]==0) throw new Exception(); else if(buf[0]==1) return -1;
		else return Buffer.procitaj_int(buf, 1);
	}
	//*************************************************************************************************
	private boolean reci_da_li_odgovara(int br) throws Exception {
		boolean da=Zadaci.da_li_se_ceka_na_odgovor(br); byte[] buf=new byte[1];
		// Code 2 tells the server the client still wants this result and 1 declines it; only the
		// accepted case goes on to the download.
		if(da){buf[0]=2;s.getOutputStream().write(buf);primi_prazno();return true;}
		else{buf[0]=1;s.getOutputStream().write(buf);primi_prazno();return false;}
	}
	//*************************************************************************************************
	private boolean zeli_i_da_li_moze() throws Exception {
		byte[] buf=new byte[1];buf[0]=2;s.getOutputStream().write(buf);
		buf[0]=0;s.getInputStream().read(buf);
		if(buf[0]==0) throw new Exception(); else if(buf[0]==2) return true;
		else return false;
	}
	//*************************************************************************************************
	private void potvrdi_prijem() throws Exception {
		posalji_prazno();
		primi_prazno();
	}
	//*************************************************************************************************
	private void posalji_serveru_zadatak(Sve_o_zadatku sve) throws Exception {
		// Ops 1 and 2 send two input files (koj 0 and 1), and higher ops send only one. If the
		// server refuses the task id, the task is still given status 1. If the server is not
		// ready, the status is left unchanged and the task is tried again on a later pass.
		if(sve.pz.op<=2){
			if(zeli_i_da_li_moze()){
				if(!posalji_id_zad(sve.id)){
					Zadaci.upisi_status_zadatka(sve.id,(byte)1);
					return;
				}
				posalji_operaciju(sve.pz.op);
				posalji_datoteku(sve.id,0);
				posalji_datoteku(sve.id,1);
				potvrdi_prijem();
				Zadaci.upisi_status_zadatka(sve.id,(byte)1);
			}
		}
		else{
			if(zeli_i_da_li_moze()){
				if(!posalji_id_zad(sve.id)){
					Zadaci.upisi_status_zadatka(sve.id,(byte)1);
					return;
				}
				posalji_operaciju(sve.pz.op);
				posalji_datoteku(sve.id,0);
				potvrdi_prijem();
				Zadaci.upisi_status_zadatka(sve.id,(byte)1);
			}
		}
		//***********************************************************************************
	}
	//*************************************************************************************************
	private boolean posalji_id_zad(int id_zad) throws Exception {
		byte[] buf=new byte[5];buf[0]=1;Buffer.upisi_int(buf, 1, id_zad);
		s.getOutputStream().write(buf);
		buf[0]=0;s.getInputStream().read(buf);
		if(buf[0]==0) throw new Exception();
		// Only a reply of 2 counts as accepted; any other nonzero byte is a refusal.
		return (buf[0]==2);
	}
	//*************************************************************************************************
	private void posalji_operaciju(byte op) throws Exception {
		byte[] buf=new byte[2];buf[0]=1;buf[1]=op;
		s.getOutputStream().write(buf);
		primi_prazno();
	}
	//*************************************************************************************************
	private void posalji_datoteku(int id_zad,int koj) throws Exception {
		InputStream is=Zadaci.zapocni_slanje(id_zad, koj);
		int vel=is.available();
		byte[] buf=new byte[5];buf[0]=1;Buffer.upisi_int(buf, 1, vel);
		s.getOutputStream().write(buf);
		primi_prazno();
		buf=new byte[1001];buf[0]=1;
		int br;
		while(vel>0){
			br=1000;
			// Data goes in chunks of at most 1000 bytes, each led by a 1 byte and acknowledged;
			// 2500 bytes go as 1000, 1000 and 500, the last in a 501-byte buffer.
			if(vel<br){br=vel;buf=new byte[br+1];buf[0]=1;}
			is.read(buf, 1, br);
			s.getOutputStream().write(buf);
			primi_prazno();
			vel-=br;
		}
		is.close();
	}
	//*************************************************************************************************
	private void primi_datoteku(int id_zad) throws Exception {
		OutputStream os=Zadaci.zapocni_prijem(id_zad);
		byte[] buf=new byte[5];posalji_prazno();;new DataInputStream(s.getInputStream()).readFully(buf);
		if(buf[0]==0) throw new Exception();
		int vel=Buffer.procitaj_int(buf, 1);
		buf=new byte[1001];
		while(vel>0){
			int br=1000;
			if(vel<1000){br=vel;buf=new byte[br+1];}
			// Each chunk is requested by sending a 1 byte, then read fully into br+1 bytes whose
			// first byte must be nonzero.
			buf[0]=0;posalji_prazno();new DataInputStream(s.getInputStream()).readFully(buf);
			if(buf[0]==0) throw new Exception();
			vel-=br;
			// Status 1 marks the last chunk: with vel=1500 the first 1000-byte chunk gets 0 and
			// the 500-byte one gets 1.
			int status=0;if(vel==0) status=1;
			Zadaci.upisi_odgovor_servera(id_zad, buf, os,(byte)status);
		}
		os.close();
	}
	//*************************************************************************************************
	private void posalji_da_je_kraj() throws Exception {
		posalji_prazno();;primi_prazno();
	}
	//*************************************************************************************************
	
}
