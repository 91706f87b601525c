/*
 * Tracks connected workstations in an insertion-ordered set guarded by this object's monitor,
 * picks the one with the most free threads for job dispatch, and lists their addresses.
 */
package alroRix;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class KontrolerRadnihStanica 
{
	private static LinkedHashSet<KonekcijaRStanica> stanice;
	public static KontrolerRadnihStanica kontrolerRadnihStanica = null;	

	public KontrolerRadnihStanica()
	{
		stanice = new LinkedHashSet<KonekcijaRStanica>();
	}
	
	public static KontrolerRadnihStanica me()
	{
		return kontrolerRadnihStanica;
	}
	
	
	public void dodajRS(KonekcijaRStanica rs)
	{
		synchronized(this)
		{
			stanice.add(rs);
		}
	}
	
	public void brisiRS(KonekcijaRStanica rs)
	{
		synchronized(this)
		{
			stanice.remove(rs);
		}
	}
	
	/**
	 * Starts from zero and replaces only on a strictly greater count, so a station with no free
	 * threads is never returned and ties go to the earliest added: free counts 2, 5, 5 pick the
	 * second station, and all zeros give null.
	 */
	public KonekcijaRStanica nadjiRStanicuSaMaxBN()
	{
		synchronized(this)
		{
			Iterator<KonekcijaRStanica> it = stanice.iterator();
			int maxBN=0;
			KonekcijaRStanica ret=null;
			
		    while(it.hasNext()) 
		    {
		    	KonekcijaRStanica tmp = it.next(); 
		        if (tmp.brSlobNiti()>maxBN )
		        {
		        	ret = tmp;
	        		maxBN = ret.brSlobNiti();	        		
		        }
		    }
		    return ret;
		}
	}

	public String dajSpisakDostupnihRS()
	{
		String ret="";	
		synchronized(this)
		{
			Iterator<KonekcijaRStanica> it = stanice.iterator();
			
		    while(it.hasNext()) 
		    {
		    	KonekcijaRStanica tmp = it.next(); 
		        
		    	// Each entry is address:port followed by a semicolon.
		    	ret +=tmp.dajAdresu()+":"+tmp.dajPort()+";";
		    }			
		}
		return ret;
	}
}
