package rs.ac.bg.etf.kdp.server;

import java.io.File;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rs.ac.bg.etf.kdp.Communicator;
import rs.ac.bg.etf.kdp.CommunicatorProtocol;
import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.SocketCommunicator;
import rs.ac.bg.etf.kdp.WorkStationDescriptor;

/**
 * Server side of the text protocol. The first string names the peer, Client or WorkStationT, and
 * the next names the request. An unknown peer or request ends the conversation without a reply.
 */
public class ServerProtocol extends CommunicatorProtocol implements Consts {
	public ServerProtocol() { 
		super();
	}
	
	public ServerProtocol(Communicator c) {
		this.c = c;
	}
	
	
	//nasledjena funkcija za sprovodjenje tekstualnog protokola
	@Override
	public void conversation() throws Exception {
		String r;
		r = c.readString();
		if (r.equals("Client")) {
			//
			// KLIJENT!
			//
			
			JobDescriptor jb;
			jb = new JobDescriptor();
			c.writeString("Ok");
			r = c.readString();   //nadji dogadjaj iz menija protokola klijenta
			
			if (r.equals("NewJob")) {
				//
				// SUBMIT JOB
				//
				
				c.writeString("Ok");   
				
				// Reads must follow the client's send order: commands, the two counts, input
				// names, output names, input sizes, output sizes.
				jb.commands = c.readString();   //naredbe
				
				 //broj ulaznih fajlova
				r = c.readString();   
				jb.inFilesCount = NumParser.toInt(r);
				
				//broj izlaznih fajlova
				r = c.readString();   
				jb.outFilesCount = NumParser.toInt(r);
				
				//cita korisnicka imena ulaznih fajlova
				for (int i = 0; i < jb.inFilesCount; i++) {  
					jb.inFileNames[i] = c.readString();
				}
				
				//cita korisnicka imena izlaznih fajlova
				for (int i = 0; i < jb.outFilesCount; i++) {  
					jb.outFileNames[i] = c.readString();
				}
				
				//trazi velicinu ulaznih fajlova
				for (int i = 0; i < jb.inFilesCount; i++) {  
					r = c.readString();
					jb.inFileSizes[i] = NumParser.toLong(r);
				}
				
				//trazi velicinu izlaznih fajlova
				for (int i = 0; i < jb.outFilesCount; i++) {  
					r = c.readString();
					jb.outFileSizes[i] = NumParser.toLong(r);
				}
				
				//dodeli ID poslu i predji na preuzimanje ulaznih fajlova
				jb.ID = Server.newJobID(); 
			
				
				//napravi poddirektorijum za fajlove posla na serveru
				File jobdir = new File("job"+jb.ID);
				// The job's files go to the directory job<ID>. The ID is issued after all metadata
				// has arrived and before any file is received.
				jobdir.mkdir();
             
				
				//primaj ulazne fajlove
				for (int i = 0; i < jb.inFilesCount; i++) { 
					// Only the last path element of the client's name is used, so every file lands
					// directly in the job directory. Two inputs with the same last element
					// overwrite each other.
					File f = new File("job"+jb.ID, new File(jb.inFileNames[i]).getName());  
					c.receiveFile(f, jb.inFileSizes[i]);
				}
				
				//popuni ostatak deskriptora
				jb.timeOfArrival = System.currentTimeMillis();
				jb.lastResponseTime = System.currentTimeMillis();
				jb.status = Consts.Status.READY;
				// Four zero bytes are the runningOn value for every job not assigned to a station.
				jb.runningOn = InetAddress.getByAddress(new byte[4]);
				  
				//posalji ID korisniku i udji u zavrsni status okvira protokola klijenta
				c.writeString("JobID");
				c.writeString(Long.toString(jb.ID));
				// The job becomes visible to stations only after the client confirms with Bye.
				// Without Bye, the received files stay on disk but the job is never scheduled.
				if(!c.readString().equals("Bye"))
					return;

				//zakljucaj strukturu
				synchronized (Server.jobs) {
					//dodaj posao u strukturu poslova
					Server.jobs.put(jb.ID, jb);
				}
				//u log ispisi status novog posla
				Server.logJob(jb);
				//predji u zavrsno stanje ovog okvira protokola klijenta
				return;
			}

			// The reply is the Status ordinal, so reordering the enum changes what clients read.
			if (r.equals("JobStatus")) {
				//
				// Job status 
				//
				c.writeString("Ok");
				
				//trazi ID za koji se trazi status
				r = c.readString();      
				long id = NumParser.toLong(r);
				synchronized (Server.jobs) {
					//dohvati posao
					jb = (JobDescriptor) Server.jobs.get(id); 
				}
				//ako takvog nije bilo
				if (jb == null) {
					//posalji korisniku poruku
					c.writeString("NotFound"); 
				} else {
					//inace posalji ceo broj koji predstavlja status posla
					//MODIFIKOVATI UKOLIKO SADA STATUSI NISU OD 0 DO MAX
					c.writeString(Integer.toString(jb.status.ordinal())); 
				}
				return;
			}

			// Results are served only for DONE jobs. After the client's Bye, the job leaves the
			// map and jobs.log, while its directory stays on disk.
			if (r.equals("JobResults")) {
				//
				// Send job results: files
				//
				c.writeString("Ok");

				//ID posla cije se rezultati traze
				r = c.readString();      
				long id = NumParser.toLong(r);
				synchronized (Server.jobs) {
					//dohvati posao
					jb = (JobDescriptor) Server.jobs.get(id); 
				}
				//ako posao sa datim ID-jem nije napravljen
				if (jb == null) {
					//posalji korisniku poruku
					c.writeString("NotFound"); 
					return;
				} else {
					//ukoliko posao nije u statusu zavrsen
					if (jb.status != Consts.Status.DONE) {
						//onda posalji korisniku poruku
						c.writeString("NotDone"); 
						return;
					} else {
						//ako je sve ok posalji korisniku poruku
						c.writeString("Ok"); 
					}
				}

				//ako korisnik nije spreman za prijem
				if (!c.readString().equals("Ready")) { 
					//predji u zavrsni stav ovog okvira protokola klijenta
					return; 
				}

				//posalji korisniku broj izlaznih fajlova
				c.writeString(Integer.toString(jb.outFilesCount)); 
				
				//salji imena, pa velicine
				for (int i = 0; i < jb.outFilesCount; i++) {
					// Names, then sizes, then file contents: the same order the client used on
					// submit.
					c.writeString(jb.outFileNames[i]);
				}
				for (int i = 0; i < jb.outFilesCount; i++) {
					c.writeString(Long.toString(jb.outFileSizes[i]));
				}
				
				//salji sve izlazne fajlove
				for (int i = 0; i < jb.outFilesCount; i++) { 
					File f = new File("job"+jb.ID, new File(jb.outFileNames[i]).getName());  
					c.sendFile(f);
				}

				//proveri da li je korisnik prijavio primljene fajlove
				if (!c.readString().equals("Bye")) { 
					//predji u zavrsni stav ovog okvira protokola klijenta
					return; 
				}
				
				//zakljucaj strukturu
				synchronized (Server.jobs) {
					//izbaci posao iz strukture
					Server.jobs.remove(jb.ID); 
				}
				//u log ispisi prestanak izvrsavanja posla
				Server.logJob(jb);
				//predji u zavrsni stav ovog okvira protokola 
				return;
			}

			if (r.equals("CancelJob")) {
				//
				// Remove or abort a job
				//
				c.writeString("Ok");

				//dohvati ID posla koji korisnik zeli da ponisti
				r = c.readString();      
				long id = NumParser.toLong(r);
				//zakljucaj strukturu
				synchronized (Server.jobs) {
					//pronadji posao u strukturi
					jb = (JobDescriptor) Server.jobs.get(id); 
				}
				//ako posao ne postoji u tekucoj strukturi
				if (jb == null) {
					//posalji klijentu poruku
					c.writeString("NotFound"); 
				} else {
					//sacinjavamo poruku koja ce se proslediti korisniku
					String ans; 
					//zakljucaj strukturu
					synchronized (Server.jobs) {
						//dohvati posao
						jb = (JobDescriptor) Server.jobs.get(id); 
						//ove tri linije imaju za cilj da se status menja samo
						//za posao koji se zaista i nalazi u okruzenju sistema 
						if (jb == null) {
							// The job vanished between the two lookups, and the conversation ends
							// with no answer to the client.
							return;
						}
						// A running job is only marked here. The station learns of it on its next
						// Service request, and the job is removed once the station answers
						// Received. The client is told Removed even so.
						if (jb.status == Consts.Status.RUNNING) {
							jb.status = Consts.Status.ABORTED;
							//azuriraj podatke o poslu
							Server.jobs.put(jb.ID, jb); 
							ans = "Removed";
						// posao je vec oznacen za prekidanje
						} else if (jb.status == Consts.Status.ABORTED) {
							//posao se jos uvek abortuje
							ans = "Aborting";
						// posao nije pod izvrsenjem, pa ga samo izbacujemo iz strukture servera
						} else {
							//izbaci posao iz strukture
							Server.jobs.remove(id); 
							ans = "Removed";
						}
					}
					//u log ispisi novi ili nepromenjeni status posla
					Server.logJob(jb);
					//posalji korisniku poruku
					c.writeString(ans); 
				}
				//predji u zavrsno stanje okvira protokola klijenta
				return; 
			}

		} else if (r.equals("WorkStationT")) {
			//
			// RADNA STANICA!
			//

			//trazimo IP adresu radne stanice
			InetAddress ipAddr = ((SocketCommunicator) c).getSocket().getInetAddress(); 
			c.writeString("Ok");
			r = c.readString();    
			
			//cita od radne stanice dogadjaj
			if (r.equals("Info")) {
				//informacije o sebi salje radna stanica
				
				//pravi deskriptor, unosi ip adresu i ceka ostatak poruke
				WorkStationDescriptor ws = new WorkStationDescriptor();  
				// A station is identified by the remote address of its socket, so stations sharing
				// an address share one record.
				ws.ipAddr = ipAddr;
				
				r = c.readString();      
				//prazna poruka znaci da se radna stanica javlja prvi put (npr. posle restarta)
				if(r.equals("")){ 
					//zakljucavamo strukturu
					synchronized(Server.jobs){				
						//trazimo poslove koji su se izvrsavali na ovoj stanici i vracamo ih u stanje READY
						Set <Object>st = Server.jobs.keySet();
						// Iterates the live key set under the jobs lock. Only values of existing
						// keys are replaced, so the set does not change during the walk.
						Iterator <Object>it =st.iterator(); 
						while (it.hasNext()) {
			                Object key = it.next();
			                //uzmemo zahtevani posao iz strukture 
			                JobDescriptor jb = (JobDescriptor) Server.jobs.get(key); 
			                //ukoliko je stanje posla running, a trenutna stanica se poklapa sa running
			                if(jb.status == Consts.Status.RUNNING && jb.runningOn.equals(ws.ipAddr))
			                {
			                	jb.lastResponseTime = ws.lastResponseTime;
			                	jb.status = Consts.Status.READY;
			                	//azuriramo strukturu posla novim statusom
			                	try{
			                		jb.runningOn = InetAddress.getByAddress(new byte [4]);
			                	}
			                	catch (Exception e){
			                		
			                	}
			                	Server.jobs.put(key, jb); 
			                }
			            }
					}
					//zakljucamo strukturu radnih stanica i ubacimo novi zapis stanice
					synchronized (Server.workstations) {
						//brisemo prethodni zapis o stanici
						Server.workstations.remove(ipAddr);
						// This fresh timeOfArrival is what the stale-station check below compares
						// job start times against.
						ws.timeOfArrival = System.currentTimeMillis();
						ws.lastResponseTime = System.currentTimeMillis();
						Server.workstations.put(ipAddr, ws);
					}
				}
				//ako se radna stanica javila regularnom porukom
				else{ 
					//zakljucaj strukturu
					synchronized(Server.workstations){				
						//dohvati iz strukture radnu stanicu
						WorkStationDescriptor wsp = (WorkStationDescriptor) Server.workstations.get(ws.ipAddr); 
						//ako stanica nije postojala u strukturi
						if(wsp == null){ 
							//stanica nije prijavljena putem prve poruke, nego putem regularne
							ws.timeOfArrival = System.currentTimeMillis();
							ws.lastResponseTime = System.currentTimeMillis();
							//prijavi stanicu na server
							Server.workstations.put(ipAddr, ws); 
							System.out.println("PRIJAVILA SE REGULARNOM PORUKOM");
						}
						//stanica vec postoji, samo azuriraj vreme poslednjeg javljanja
						else{ 
							wsp.lastResponseTime = System.currentTimeMillis();
							Server.workstations.put(ipAddr, wsp);
						}
					}
				}
				// Count and addresses are sent under one lock, so the count matches the list. Each
				// address goes out in InetAddress.toString form.
				synchronized (Server.workstations) 
				{
					//izvuci iz strukture sve radne stanice
					Set <Object>st = Server.workstations.keySet();
					//ispisi zbog testova
					System.out.println("br. poslatih stanica : "+st.size()); //ispisi
					//salji radnoj stanici broj radnih stanica
					c.writeString(Integer.toString(st.size())); 
					//salji radnoj stanici adrese stanica
					Iterator <Object>it =st.iterator(); 
					while (it.hasNext()) {
		                Object key = it.next();
		                c.writeString(key.toString());
		                //ispisi zbog testova
		                System.out.println("ip. poslatih stanica : "+key.toString()); //ispisi
		            }
				}

				//trazenje poslova koje radna stanica treba da resetuje
				Set <Object>st;
				//zakljucaj strukturu radnih stanica
				synchronized (Server.workstations) 
				{
					//izvuci iz strukture sve radne stanice
					st = new HashSet<Object>(Server.workstations.keySet());
				}
				
				Iterator <Object>it =st.iterator();
				//prolazi kroz sve radne stanice
				while (it.hasNext()) {
	                Object key = it.next();
	                //zakljucamo strukturu radnih stanica
	                synchronized (Server.workstations) 
					{
	                	//dohvati iz strukture radnu stanicu
	                	WorkStationDescriptor wsd = (WorkStationDescriptor) Server.workstations.get(key); 
	                	//ukoliko je od zadnjeg javljanja stanice proslo vise od 5.5 sekundi
	                	if(System.currentTimeMillis() - wsd.lastResponseTime > 5500){
	                		// Only stations silent for more than 5500 ms are considered. For each
	                		// one, jobs RUNNING on the calling station and started after that
	                		// station's arrival are sent for reset.
	                		Set <Object>stj;
		                	synchronized (Server.jobs) 
		    				{
		                		//preuzmi sve poslove iz strukture
		                		stj = new HashSet<Object>(Server.jobs.keySet());
		    				}
		                	Iterator <Object> itj = stj.iterator(); 
		                	//pretrazuj poslove
		                	while(itj.hasNext()){ 
		                		Object keyj = itj.next();
		                		//za pretragu posla moramo zakljucati strukturu
		                		synchronized (Server.jobs) 
		    					{                		
		                			//preuzmi posao koji je trenutno zahtevan
			                		JobDescriptor jb = (JobDescriptor) Server.jobs.get(keyj); 
			                		System.out.println("jb.timeOfStart: "+jb.timeOfStart);
			                		System.out.println("wsd.timeOfArrival: "+wsd.timeOfArrival);
			                		System.out.println("jb.status: "+jb.status.toString());
			                		System.out.println("ws.ipAddr: "+ws.ipAddr.toString());
			                		System.out.println("jb.runningOn: "+jb.runningOn.toString());
									
			                		//ukoliko je posao startovan posle prijave radne stanice,
									// stanje posla je running, a trenutna stanica se poklapa 
									//sa stanicom naznacenom za izvrsavanje datog posla
			                		if(jb.timeOfStart > wsd.timeOfArrival 
			                				&& jb.status == Consts.Status.RUNNING
			                				&&  ws.ipAddr.equals(jb.runningOn) )
			                		{
			                			//obavesti radnu stanicu da posao sa datim ID-jem mora da se resetuje
			                			c.writeString(Long.toString(jb.ID)); 

			                			//azuriraj strukturu poslova
			                			jb.status = Consts.Status.READY;
			                			try{
			                				jb.runningOn = InetAddress.getByAddress(new byte [4]);
			                			}
			                			catch (Exception e){
			                				
			                			}
			    						// The status is already READY at this point, so a job's ID
			    						// is sent at most once even when several stations are
			    						// stale.
			    						Server.jobs.put(jb.ID, jb);
			    						System.out.println("TREBA RESETOVATI: "+ jb.ID);
			                		}
		                		}
		                	}
	                	}
					}
					
	            }
				//poruka radnoj stanici koja oznacava kraj spiska poslova za resetovanje
				c.writeString("Bye");    
				// The Bye written just above ends the list of IDs the station must reset.
				System.out.println("-----------------------------");
				return; 
			}

			if (r.equals("Service")) {
				JobDescriptor jb;
				//prvo javi radnoj stanici koje poslove treba da prekine
				while ((jb = Server.selectAbortedJob(ipAddr)) != null) {
					// Aborted jobs come first. Each is removed only after the station answers
					// Received; any other answer ends the conversation with the job still ABORTED.
					c.writeString("AbortJob");
					c.writeString(Long.toString(jb.ID));
					r = c.readString();
					if (!r.equals("Received"))
						return;
					synchronized (Server.jobs) {
						Server.jobs.remove(jb.ID);
					}
					Server.logJob(jb);
				}

				c.writeString("GetJob");
				r = c.readString();
				if(r.equals("Occupied"))
					return;
				// Selecting the job and marking it SCHEDULED happen under one jobs lock, so two
				// stations cannot pick the same READY job.
				synchronized (Server.jobs) {
					//nadjemo mu posao
					jb = Server.selectNewJob(ipAddr);
					if (jb != null) {
						jb.status = Consts.Status.SCHEDULED;
						jb.lastResponseTime = System.currentTimeMillis();
						Server.jobs.put(jb.ID, jb);
						Server.logJob(jb);
					}
				}

				if (jb == null) {
					c.writeString("No");
					return;
				}

				// Fields go out in the same order as in NewJob, followed by the input files.
				c.writeString("Yes");
				c.writeString(Long.toString(jb.ID));
				c.writeString(jb.commands);
				c.writeString(Integer.toString(jb.inFilesCount));
				c.writeString(Integer.toString(jb.outFilesCount));
				for (int i = 0; i < jb.inFilesCount; i++) {
					c.writeString(jb.inFileNames[i]);
				}
				for (int i = 0; i < jb.outFilesCount; i++) {
					c.writeString(jb.outFileNames[i]);
				}
				for (int i = 0; i < jb.inFilesCount; i++) {
					c.writeString(Long.toString(jb.inFileSizes[i]));
				}
				for (int i = 0; i < jb.outFilesCount; i++) {
					c.writeString(Long.toString(jb.outFileSizes[i]));
				}

				for (int i = 0; i < jb.inFilesCount; i++) {
					File f = new File("job"+jb.ID, new File(jb.inFileNames[i]).getName());
					c.sendFile(f);
				}
				
				// Without Received, the job goes back to READY so any station can take it again.
				if(!c.readString().equals("Received"))
				{
					System.out.println("nisam primio received od : " +
							((SocketCommunicator)c).getSocket().getInetAddress()+ c);
					synchronized (Server.jobs) {
						jb.status = Consts.Status.READY;
						Server.jobs.put(jb.ID, jb);
						Server.logJob(jb);
					}
					return;
				}
				
				// These fields are set outside the lock. The check below still answers Deleted if
				// the job was removed in the meantime.
				jb.status = Consts.Status.RUNNING;
				jb.runningOn = ipAddr;
				jb.lastResponseTime = System.currentTimeMillis();
				synchronized (Server.jobs) {
					//posao je mozda u medjuvremenu obrisan
					if (Server.jobs.get(jb.ID) == null) {
						c.writeString("Deleted");					
						return;
					}
					
					Server.jobs.put(jb.ID, jb);
				}
				Server.logJob(jb);			
				c.writeString("Bye");
				return;
			}
			

			//primam rezultate posla
			if (r.equals("JobResults")) {
				c.writeString("Ok");

				r = c.readString();
				long id = NumParser.toLong(r);
				// ID 0 ends the conversation without a reply.
				if (id == 0)
					return;

				JobDescriptor jb;
				synchronized (Server.jobs) {
					jb = (JobDescriptor) Server.jobs.get(id);
				}
				if (jb == null)
					return;

				jb.lastResponseTime = System.currentTimeMillis();
				
				r = c.readString();
				// The station's output count, names and sizes replace those given at submission.
				jb.outFilesCount = NumParser.toInt(r); //broj izlaznih fajlova

				//primam korisnička imena izlaznih fajlova
				for (int i = 0; i < jb.outFilesCount; i++) { 
					r = c.readString();
					jb.outFileNames[i] = r;
				}
				
				//primam velicine izlaznih fajlova
				for (int i = 0; i < jb.outFilesCount; i++) { 
					r = c.readString();
					jb.outFileSizes[i] = NumParser.toLong(r);
				}

				//primaj izlazne fajlove
				for (int i = 0; i < jb.outFilesCount; i++) { 

					File f = new File("job"+jb.ID, new File(jb.outFileNames[i]).getName());
					c.receiveFile(f, jb.outFileSizes[i]);
				}

				//primam send
				r = c.readString();  
				// The files are already written at this point. Without Sent, the job keeps its old
				// status.
				if (!r.equals("Sent"))
					return;

				jb.status = Consts.Status.DONE;
				jb.runningOn = InetAddress.getByAddress(new byte [4]);

				synchronized (Server.jobs) {
					Server.jobs.put(jb.ID, jb);
				}
				Server.logJob(jb);
				c.writeString("Bye");
				return;
			}

			//
			// Job failed message
			//

			if (r.equals("JobFailed")) { //Primam da je posao neuspesno okoncan
				c.writeString("Ok");

				r = c.readString();
				long id = NumParser.toLong(r);
				if (id == 0)
					return;

				JobDescriptor jb;
				synchronized (Server.jobs) {
					jb = (JobDescriptor) Server.jobs.get(id);
				}
				if (jb == null)
					return;

				r = c.readString();  
				if (!r.equals("Sent"))
					return;
				
			    jb.status = Consts.Status.FAILED;
			    jb.lastResponseTime = System.currentTimeMillis();
				jb.runningOn = InetAddress.getByAddress(new byte [4]);			    
			    synchronized (Server.jobs) {
			    	Server.jobs.put(jb.ID, jb);
			    }
			    Server.logJob(jb);
			    c.writeString("Bye");

			} else if (r.equals("JobStart")) { //Primam vreme pocetka izvrsavanja posla
				//
				// Job start message
				//
				c.writeString("Ok");

				r = c.readString();
				long id = NumParser.toLong(r);
				if (id == 0)
					return;

				JobDescriptor jb;
				synchronized (Server.jobs) {
					jb = (JobDescriptor) Server.jobs.get(id);
				}
				if (jb == null)
					return;

				r = c.readString();  
				if (!r.equals("Sent"))
					return;
				
			    // The stale-station check in Info compares this time with the station's arrival
			    // time.
			    jb.timeOfStart = System.currentTimeMillis();
			    synchronized (Server.jobs) {
			    	Server.jobs.put(jb.ID, jb);
			    }
			    c.writeString("Bye");
			}
		}
	}
}
