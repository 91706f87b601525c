/*
 * Runs as its own thread, making a pass every second over an insertion-ordered set of jobs and
 * driving each job by its status string: Ready jobs are sent to the workstation with the most free
 * threads, and other jobs are queried, have their results fetched, are stopped or are removed.
 * Every method that touches the set locks this controller, except vratiPoslove.
 */
package alroRix;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class KontrolerPoslova extends Thread
{
	private static LinkedHashSet<PosaoInfo> poslovi;
	/**
	 * Assigned from outside this class; me() returns null until then.
	 */
	public static KontrolerPoslova kontrolerPoslova = null;	

	KontrolerPoslova()
	{		
		poslovi = new LinkedHashSet<PosaoInfo>();
	}
	
	public static KontrolerPoslova me()
	{
		return kontrolerPoslova;
	}
	
	public PosaoInfo kreirajPosao( String k, String op, String o1, String r)
	{
		synchronized(this)
		{
			PosaoInfo p = new PosaoInfo(k,op,o1,r);	
			dodajPosao(p);
		
			return p;
		}
	}
	
		
	private void dodajPosao(PosaoInfo p)
	{
		synchronized(this)
		{
			//proveriti da li postoji
			poslovi.add(p);
		}
	}
	
	public void brisiPosao(PosaoInfo p)
	{
		synchronized(this)
		{
			poslovi.remove(p);
		}
	}
	
	public LinkedList<PosaoInfo> nadjiPoslove(String klijent)
	{
		int cnt=0;
		LinkedList<PosaoInfo> ret = new LinkedList<PosaoInfo>();
		synchronized(this)
		{
			Iterator<PosaoInfo> it = poslovi.iterator();
		
	        while(it.hasNext()) 
	        {
	        	PosaoInfo tmp = it.next(); 
	    
	            if ( tmp.getKlijent().contentEquals(klijent)  )
	            	ret.add(tmp);
	        }
	        return ret;
		}
	}
	

	public PosaoInfo nadjiPosao(long idPosla)
	{
		int cnt=0;

		synchronized(this)
		{
			Iterator<PosaoInfo> it = poslovi.iterator();
	        while(it.hasNext()) 
	        {
	        	PosaoInfo tmp = it.next();
	            if ( tmp.getJobID() == idPosla)
					return tmp;
	        }
	        return null;
		}
	}
	
	/**
	 * Returns the live set without locking; iterate it only while holding this controller's
	 * monitor, or a pass may change it meanwhile.
	 */
	public LinkedHashSet<PosaoInfo> vratiPoslove()
	{
		return poslovi;
	}
	
	public void run()
	{
		while( true)	
		{
			try 
			{
					synchronized(this)
					{
						Iterator<PosaoInfo> it = poslovi.iterator();
						while(it.hasNext()) 
				        {
							PosaoInfo p = it.next();
							
							//ako je posao u statusu spreman tad trazi radnu stanicu sa najvise slobodnih niti
							if (p.getStatus().contentEquals("Ready"))
							{
								KonekcijaRStanica rs = KontrolerRadnihStanica.me().nadjiRStanicuSaMaxBN();
								if (rs!=null && rs.brSlobNiti()>0 )
									rs.ciklusPosaljiPosao(p);
								// Skips the later checks, so a Ready job waits for the next pass
								// if no workstation has a free thread.
								continue;
							}
							else if (p.getStatus().contentEquals("Scheduled") || p.getStatus().contentEquals("Running"))
							{
								//pita prvu radnu stanicu u lancu za status
								KonekcijaRStanica rs = p.getGlStanica();
								if (rs==null)
									p.setStatus("Ready");
								else
									rs.ciklusTraziStatusePoslova(p);
							}
							// Not an else branch, so a Done job is handled in the same pass, and a
							// job with no head station goes back to Ready for redispatch.
							if (p.getStatus().contentEquals("Done"))
							{
								KonekcijaRStanica rs = p.getGlStanica();
								
								//trazi rezultat od radne stanice ako jos nije preuzet
								if (rs==null)
									p.setStatus("Ready");
								else
								{
									if(!p.getPreuzetRez())
										rs.ciklusTraziRezultat(p);
								}
							}
							if (p.getStatus().contentEquals("Aborting"))
							{
								KonekcijaRStanica rs = p.getGlStanica();
								if (rs!=null)
								{
									rs.ciklusZaustaviPosao(p);									
									// If the status is still Aborting, clearing the station makes
									// the next pass take the else path and set Aborted, and the
									// pass after that logs and removes the job.
									p.setGlStanica(null);
								}
								else
									p.setStatus("Aborted");
							}
							else if (p.getStatus().contentEquals("Failed"))
							{
								KonekcijaRStanica rs = p.getGlStanica();
								if (rs!=null)
								{
									p.setGlStanica(null);
								}
							}
							else if (p.getStatus().contentEquals("Aborted"))
							{
								Loger.Pisi("Posao", " Posao: "+p.getJobID()+"; Status - "+p.getStatus()+"; Klijent koji je zadao posao: "+p.getKlijent());								
								brisiPosao(p);
								// brisiPosao removes from the set directly, so the iterator would
								// throw ConcurrentModificationException on its next element; the
								// pass stops here, and later jobs wait one second.
								break;							
							}
				        }
					}
					// Sleeps outside the lock so other threads can add or remove jobs between
					// passes.
					sleep(1*1000);				
			}
           catch (InterruptedException ex) 
           {
        	   Loger.Pisi("Logfile", "Prekid izvrsenja"+ex.getMessage());
           }
		}
	}
	
}
