/*
 * Appends timestamped lines to per-name log files in one fixed folder, and stores, locates and
 * reads job files in another. Every job-file method resolves its name through uFolderuPoslova,
 * which returns null for names that land outside the job folder; the caller then logs and returns
 * early or returns null. I/O errors are logged through Pisi, whose own I/O errors are dropped, so
 * no method here passes an IOException on.
 */
package alroRix;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Loger 
{
	/**
	 * dat names the log file (trimmed, with .txt added) and the file is opened in append mode; if
	 * the log folder is missing and cannot be made, the message is dropped without trace.
	 */
	public static void Pisi(String dat, String poruka)
	{
		BufferedWriter out = null;

		boolean exists = (new File("C:\\Temp\\DRSPodaci\\DokumentaServer")).exists();
		if (!exists) 
		{
		    boolean success = (new File("C:\\Temp\\DRSPodaci\\DokumentaServer")).mkdirs();
		    if (!success) 
		    {
		    	return;
		    }
		}
		
		try
		{
			out = new BufferedWriter(new FileWriter("C:\\Temp\\DRSPodaci\\DokumentaServer\\"+dat.toString().trim()+".txt", true));
			out.write(DajVreme()+" "+poruka.toString().trim());
			out.newLine();

			out.flush();
		}
		catch (IOException e) 
		{
		}
		finally
		{
			if(out!= null)
			{
				try 
				{
					out.close();
				}
				catch (IOException ioe2) 
				{
					// just ignore it
				}
			}
		}
	}
	
	/**
	 * Returns an open stream that the caller must close, or null when the name (with .txt added)
	 * is outside the job folder or the file does not exist.
	 */
	public static DataInputStream VratiFile(String file)
	{
        FileInputStream fis = null;  
        BufferedInputStream bis = null;  
        DataInputStream povratak=null;
        String imef = "C:\\Temp\\DRSPodaci\\PosloviServer\\".toString().trim()+file.toString().trim()+".txt";
        File f = uFolderuPoslova(file.toString().trim()+".txt");
        try
        {
        	if (f != null && f.exists() )
        	{          	          	                      
				fis = new FileInputStream(f);  
	            bis = new BufferedInputStream(fis);  
	            povratak = new DataInputStream(bis);  
        	}
        }
        catch(IOException e)
        {
        	Pisi("Logfile",e.toString().trim());
        }        
        
        return povratak;
	}
	
    public static String DajVreme()
    {
    	String pov="";
    	
    	// The pattern gives day.month.year, then 24-hour time with seconds, in the default time
    	// zone.
    	DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    	Date dat = new Date();
    	pov=df.format(dat);
    	
    	return pov;
    }
	
	/**
	 * Copies fil byte by byte into the job folder under dat as given, with no extension added; an
	 * existing file is overwritten, since the output stream truncates it.
	 */
	public static void KreirajFile(File fil, String dat)
	{		
		File zaUpis = null;		
		
		boolean exists = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).exists();
		if (!exists) 
		{
		    boolean success = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).mkdirs();
		    if (!success) 
		    {
		    	Pisi("Logfile","Nije uspeo da kreira direktorijum za upis poslova");
		    	return;
		    }
		}
		
        int b = 0;  
        
		zaUpis = uFolderuPoslova(dat);		
		if (zaUpis == null)
		{
			Pisi("Logfile","Neispravno ime fajla "+dat);
			return;
		}
        try 
        {  
        	zaUpis.createNewFile();
        	
        	FileInputStream fis = new FileInputStream(fil);         	
            FileOutputStream fos = new FileOutputStream(zaUpis);  
            
            while ((b = fis.read()) != -1)  
                fos.write(b);  
     
            fis.close();
            fos.close();            
        } 
        catch (FileNotFoundException e) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+e.toString().trim());			  
        } 
        catch (IOException ex) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+ex.toString().trim());			
        } 
	}
	
	public static void KreirajFile(byte[] fil, String dat)
	{		
		String zaUpis = null;		
		
		boolean exists = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).exists();
		if (!exists) 
		{
		    boolean success = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).mkdirs();
		    if (!success) 
		    {
		    	Pisi("Logfile","Nije uspeo da kreira direktorijum za upis poslova");
		    	return;
		    }
		}
		
		// zaUpis only feeds the log message below; the bytes are written to cilj.
		zaUpis = "C:\\Temp\\DRSPodaci\\PosloviServer\\"+dat;
		File cilj = uFolderuPoslova(dat);
		if (cilj == null)
		{
			Pisi("Logfile","Neispravno ime fajla "+zaUpis);
			return;
		}
        try 
        {  
        	
        	FileOutputStream fos = new FileOutputStream(cilj);  
        	
        	fos.write(fil);
            fos.close();            
        } 
        catch (FileNotFoundException e) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+e.toString().trim());			  
        } 
        catch (IOException ex) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+ex.toString().trim());			
        } 
	}	
	
	/**
	 * Adds .txt to dat, copies the stream to that file and closes fil after reaching end of
	 * stream, so the caller hands the stream over.
	 */
	public static void KreirajFile(DataInputStream fil, String dat)
	{				
		File zaUpis = null;		
		
		boolean exists = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).exists();
		if (!exists) 
		{
		    boolean success = (new File("C:\\Temp\\DRSPodaci\\PosloviServer")).mkdirs();
		    if (!success) 
		    {
		    	Pisi("Logfile","Nije uspeo da kreira direktorijum za upis poslova");
		    	return;
		    }
		}
		
        int b = 0;  
        
		
		zaUpis = uFolderuPoslova(dat+".txt");
		if (zaUpis == null)
		{
			Pisi("Logfile","Neispravno ime fajla "+dat);
			return;
		}
        try 
        {  
        	zaUpis.createNewFile();           

            FileOutputStream fos = new FileOutputStream(zaUpis);  
            
            while ((b = fil.read()) != -1)  
                fos.write(b);  
     
            fil.close();  
            fos.close();            
        } 
        catch (FileNotFoundException e) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+e.toString().trim());			  
        } 
        catch (IOException ex) 
        {  
        	Pisi("Logfile","greska u kreiranju fajla "+ex.toString().trim());			
        } 
	}
	
	/**
	 * Returns the file only if it resolves inside the job folder and exists, else null; unlike
	 * VratiFile, no .txt is added.
	 */
	public static File DajFile(String file)
	{
        File povratak=null;
        String imef = "C:\\Temp\\DRSPodaci\\PosloviServer\\".toString().trim()+file;
        File f = uFolderuPoslova(file);
       
        if (f != null && f.exists() )
        {
        	povratak=f;
        }       
        
        return povratak;
	}

	public static byte[] DajFile1(String file)
	{
		byte[] povratak=null;		
		
		try
		{
	        String imef = "C:\\Temp\\DRSPodaci\\PosloviServer\\".trim()+file;
	        
	        File f = uFolderuPoslova(file);
	        if (f != null && f.exists() )
	        {        
		        FileInputStream is = new FileInputStream(f);
				
				long br = f.length();
				
				povratak = new byte[(int)br];
				
				// Read in the bytes
				int offset = 0;
				int numRead = 0;
				// read may return fewer bytes than asked, so the loop advances offset until the
				// array is full or read returns -1; a 10-byte file read as 6 and then 4 bytes ends
				// with offset 10.
				while (offset < povratak.length
						&& (numRead=is.read(povratak, offset, povratak.length-offset)) >= 0) 
				{
				    offset += numRead;
				}
				
				// A short read is only logged; the array is still returned, with its unread tail
				// left as zeros.
				if (offset < povratak.length) 
				    Pisi("Logfile","Ne moze da kompletira citanje fajla "+f.getName());
				
				is.close();        
	        }
		} 
		catch(IOException ex)    
		{
		  	Pisi("Logfile","Greska u pretvaranju fajla u niz bajtova "+ex.getMessage());
		}
        
        return povratak;
	}

	/**
	 * Resolves both paths canonically so segments such as .. are collapsed, then accepts only
	 * paths under the base plus a separator. A name like ..\x.txt resolves to the parent folder
	 * and is rejected, and the separator stops a sibling folder whose name merely begins with
	 * PosloviServer from matching. An IOException while resolving also yields null.
	 */
	private static File uFolderuPoslova(String ime)
	{
		try
		{
			File baza = new File("C:\\Temp\\DRSPodaci\\PosloviServer").getCanonicalFile();
			File f = new File(baza, ime).getCanonicalFile();
			if (f.getPath().startsWith(baza.getPath()+File.separator))
				return f;
		}
		catch (IOException e)
		{
		}
		return null;
	}
}
