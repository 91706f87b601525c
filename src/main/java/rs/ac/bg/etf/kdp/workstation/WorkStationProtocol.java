package rs.ac.bg.etf.kdp.workstation;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import rs.ac.bg.etf.kdp.Communicator;
import rs.ac.bg.etf.kdp.CommunicatorProtocol;
import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.math.Connector;

/**
 * Protokol koji radna stanica koristi tokom komunikacije sa servisom.<br>
 * Podaci sa kojima radi dolaze iz statickih promenljivih objekta klase WorkStation.
 */
public class WorkStationProtocol extends CommunicatorProtocol implements Consts{
	private String retMsg;
	private long[] state;
	Connector con = WorkStation.con;
	
	public WorkStationProtocol(){
	}
	public WorkStationProtocol(Communicator c){
		this.c= c;
	}
	/**
	 * Prosledi se long[2] gde je na nultom indeksu kod konverzacije:
	 * 1 - inicijalna konverzacija, prijem stanica u klasteru
	 * 10 - prijem poslova
	 * 2 - slanje rezultata posla
	 * 3 - javljanje da posao nije uspeo
	 * 4 - javljanje o pocetku posla
	 * ------------------------------------------------------
	 * Kod poziva 1 se u state[1] prosledi 1 ako je ovo prvi javi ili 0 ako nije.
	 * Kod poziva 2, 3 i 4 se u state[1] prosledi ID posla.
	 */
	@Override
	public void startConversation(Object o){
		state= (long[])o;
	}
	@Override
	public Object endConversation(){
		return retMsg;
	}


	@Override
	public void conversation(){
		JobDescriptor jb = new JobDescriptor();
		String r;
		// Every conversation opens with the client's role name, and nothing else happens unless
		// the server replies "Ok".
		c.writeString("WorkStationT");
		r= c.readString();
		if(r.equals("Ok")){
			if(state[0]==1){ //------------------------- PRVI JAVI - inicijalna komunikacija
				c.writeString("Info");	
				if(state[1]==0)
					c.writeString("hello");
				else{
					// The empty string marks a first hello. Only then is the Connector configured
					// with capacity maxJobs*100 and port serverPort+1, and connected.
					c.writeString("");	//prazno
					con.setCharacteristics(WorkStation.maxJobs*100);
					con.setPort(WorkStation.serverPort+1); //port servera +1
					con.connect();
				}
				// The station count comes first, then that many addresses. A leading '/', as
				// InetAddress.toString produces, is stripped.
				String num= c.readString();		//broj stanica u klasteru
				WorkStation.stanice = new String[ NumParser.toInt(num)];
				synchronized(WorkStation.stanice){
					for(int i=0;i<NumParser.toInt(num);i++){
						r= c.readString();
						if(r.startsWith("/")) r = r.substring(1);
						WorkStation.stanice[i] = r;
						System.out.println("ip. primljenih stanica : " + WorkStation.stanice[i]);	//ovde se prima lokalni klaster
					}
				}
				// Connected hosts the server no longer lists are dropped first. Then listed hosts
				// not yet connected are added, skipping this machine's own address.
				List<String> cnl= con.getConnectedHostList();
				synchronized(WorkStation.stanice){
					boolean t=false;
					if(cnl.size()!=0) { //ako ima barem jedna konekcija koja je ostala
						for(String stn : cnl){ //prodji kroz sve konekcije i vidi da li je neka od njih koja je prosledjena
							for(int i=0; i<WorkStation.stanice.length; i++)	//ako nije ukloni je!
								if(stn.equals(WorkStation.stanice[i])) { t=true; }
							if(!t){
								con.removeHost(stn, WorkStation.serverPort+1);
								System.out.println("Remove: "+stn);
							}
							t= false;
						}
					}
					//dodaje nove ako se dobiju
					cnl= con.getConnectedHostList();
					System.out.println("prvobitno kon. :"+cnl.toString());
					for(int i=0; i<WorkStation.stanice.length; i++){
						if(cnl.indexOf(WorkStation.stanice[i])==-1){
							try {
								if(!InetAddress.getLocalHost().getHostAddress().toString().equals(WorkStation.stanice[i])){	//preskoci sopstvenu adresu
									System.out.println("UNEO NOVU: "+WorkStation.stanice[i]);
									con.addHost(WorkStation.stanice[i], WorkStation.serverPort+1);
								}
							} catch (UnknownHostException e) {
								e.printStackTrace();
							}								
						}
					}
					//pravi novu listu i ispisuje je na terminalu								
					if(con.isConnected()){
						System.out.print("Ima povezanih");
						cnl= con.getConnectedHostList();									
						System.out.println(" i to su :"+cnl.toString());
					}
				}
				// The server then sends IDs of jobs to cancel, ending with "Bye". Each job found
				// here is stopped, uncounted and removed.
				r= c.readString();	//primi ID posla za restart
				System.out.println("primio job za restart: "+r);
				while(!r.equals("Bye")){						
					synchronized(WorkStation.jobs){
						jb= (JobDescriptor)WorkStation.jobs.get(NumParser.toLong(r));
						if(jb!=null){
						jb.exec.stop();
						System.out.println(WorkStation.decExeJobs());
						if(WorkStation.jobs.remove(jb.ID)!=null){
							System.out.println("*******************   IZBRISAO POSAO  *******************> "+r);
						}
						}
						r= c.readString(); //primi sledeci u listi ...
					}
				}
				System.out.println("-----------------------------");
				return;
			}else if(state[0]==10){//----------------------------- SERVICE ----------
				c.writeString("Service");
				while(true){					
					r= c.readString(); //cita poruku
					if(r.equals("GetJob")){
						// These two calls only print the current count and leave it unchanged.
						System.out.println(WorkStation.incExeJobs());
						WorkStation.decExeJobs();						
						// incExeJobs reserves a slot and returns the count before it. With maxJobs
						// 4 and 3 running it returns 3, the job is accepted and the count becomes
						// 4. Every path that does not keep the job gives the slot back.
						if(WorkStation.incExeJobs()>=WorkStation.maxJobs){	//ima previše poslova
							c.writeString("Occupied");
							WorkStation.decExeJobs();
							return;
						}else{
							c.writeString("Continue");
							r= c.readString();
							if(r.equals("No")) { WorkStation.decExeJobs(); return; }
						}				
						r = c.readString();								//primi ID posla
						jb.ID= NumParser.toLong(r); //konverzija
						// ID 0 means there is no job, and the reserved slot is released.
						if(jb.ID==0){ WorkStation.decExeJobs(); return; }
						jb.commands= c.readString();		//primi komande posla
						r = c.readString();								//primi broj ulaznih fajlova
						jb.inFilesCount = NumParser.toInt(r);
						r = c.readString();								//primi broj izlaznih fajlova
						jb.outFilesCount = NumParser.toInt(r);
						// All file names come first, then all input sizes, then all output sizes.
						// The counts received index the descriptor's arrays directly.
						for(int i=0; i<jb.inFilesCount; i++)
							jb.inFileNames[i] = c.readString();	//imena ulaznih fajlova
						for(int i=0; i<jb.outFilesCount; i++)		
							jb.outFileNames[i] = c.readString();	//imena izlaznih fajlova
						for(int i=0; i<jb.inFilesCount; i++){
							r = c.readString();
							jb.inFileSizes[i] = NumParser.toLong(r);
						}
						for(int i=0; i<jb.outFilesCount; i++){
							r = c.readString();
							jb.outFileSizes[i] = NumParser.toLong(r);
						}							
						File jobdir= new File("job"+jb.ID);
						jobdir.mkdir();
						for(int i=0; i<jb.inFilesCount; i++){
							// Input files are written under job<ID>. WorkStationExec resolves the
							// same names again with a directory check.
							File f= new File("job"+jb.ID+"/"+jb.inFileNames[i]);	//prijem ulaznog fajla
							c.receiveFile(f, jb.inFileSizes[i]);
							f.setExecutable(true, true);
						}		
						jb.timeOfArrival= System.currentTimeMillis(); //vreme dolaska
						jb.status= Status.SCHEDULED; //stanje posla						
						c.writeString("Received");	//primljen posao sa fajlovima
						// The job enters WorkStation.jobs only after the server's "Bye". Before
						// that, the slot is released and the job is dropped.
						if(!c.readString().equals("Bye")) { WorkStation.decExeJobs(); System.out.println("nisam primio bye"+c); return; }
						synchronized(WorkStation.jobs){ //dodaj posao, i da neko drugi istovremeno ne dodaje
							WorkStation.jobs.put(jb.ID, jb); 
						}
						return; //zavrsava konverzaciju
					}else if(r.equals("AbortJob")){
						r= c.readString();
						long id= NumParser.toLong(r);
						if(id==0) return;
						//ukloni posao
						synchronized(WorkStation.jobs){
							jb= (JobDescriptor) WorkStation.jobs.get(id);
							if(jb!=null)
								WorkStation.jobs.remove(id);
						}
						c.writeString("Received");
					}
				}
			}else if(state[0]==2){ //-------------------------- JOBRESULTS ----------------
				c.writeString("JobResults");
				r= c.readString();	//primi zahtev
				if(r.equals("Ok")){
					// For codes 2, 3 and 4, state[1] carries the job ID, and the job is expected
					// to be in the table.
					long id= state[1];
					synchronized(WorkStation.jobs){
						jb= (JobDescriptor) WorkStation.jobs.get(id);
					}
					// Sent in order: ID, output count, all names, all sizes, then the file
					// contents.
					c.writeString(Long.toString(jb.ID));	//pošalji ID posla
					c.writeString(Integer.toString(jb.outFilesCount));	//broj izlaznih fajlova
					for(int i=0;i<jb.outFilesCount;i++){
						c.writeString(jb.outFileNames[i]);//imena izlaznih fajlova
					}
					for(int i=0;i<jb.outFilesCount;i++){
						c.writeString(Long.toString(new File("job"+jb.ID+"/"+jb.outFileNames[i]).length()));//veličine izlaznih fajlova
					}
					for(int i=0;i<jb.outFilesCount;i++){
						c.sendFile(new File("job"+jb.ID+"/"+jb.outFileNames[i]));//šalje sadržaje(fajlove)
					}
					c.writeString("Sent");
					// The job leaves the table only after the server confirms with "Bye";
					// otherwise it stays.
					if(!c.readString().equals("Bye")) return;
					else{
						synchronized(WorkStation.jobs){
							WorkStation.jobs.remove(jb.ID);
						}
					}
				}
			}else if(state[0]==3){ //-------------------------- JOB FAILED ----------------
				c.writeString("JobFailed");
				r= c.readString();	//primi zahtev
				if(r.equals("Ok")){
					long id= state[1];
					synchronized(WorkStation.jobs){
						jb= (JobDescriptor) WorkStation.jobs.get(id);
					}
					c.writeString(Long.toString(jb.ID));	//pošalji ID posla
					c.writeString("Sent");
					// As with results, the failed job is removed only after the server's "Bye".
					if(!c.readString().equals("Bye")) return;
					else{
						synchronized(WorkStation.jobs){
							WorkStation.jobs.remove(jb.ID);
						}
					}
				}
			}else if(state[0]==4){ //-------------------------- JOB START ----------------
				// JobStart only reports the start, and the job stays in the table.
				c.writeString("JobStart");
				r= c.readString();	//primi zahtev
				if(r.equals("Ok")){
					long id= state[1];
					synchronized(WorkStation.jobs){
						jb= (JobDescriptor) WorkStation.jobs.get(id);
					}
					c.writeString(Long.toString(jb.ID));	//pošalji ID posla
					c.writeString("Sent");
					if(!c.readString().equals("Bye")) return;
				}
			}
		}
	}	
}
