/*
 * Reads and writes text files in the fixed directory C:\Temp\DRSRadnik\DokumentaRS, where a name
 * passed in becomes "<name>.txt". The Pisi overloads first create that directory if it is missing,
 * then either append a timestamped line or overwrite the file with numbers. DajFile1 reads such a
 * file and returns it compressed with Deflater, and KreirajFile takes those compressed bytes,
 * inflates them and writes them back, so the two form a round trip. Most methods report IO errors
 * by writing a line to "Logfile" through the string Pisi rather than throwing. CitajConfig and
 * FormirajString read any given File line by line.
 */
package DorneNor;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class LogerR
{
	
	

	
	/**
	 * Appends one line of the form "dd.MM.yyyy HH:mm:ss message" to <dat>.txt; the true flag to
	 * FileWriter keeps earlier lines. Both dat and poruka are trimmed, so surrounding spaces never
	 * reach the file name or the text.
	 */
	public static void Pisi ( String dat, String poruka )
	{
		BufferedWriter out = null;
		// prvo proverava da li postoji direktorijum za upis, ako ne, onda ga pravi
		boolean exists = ( new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).exists();
		if ( exists == false  )
		{
			boolean success = (new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).mkdirs();
			if ( success == false )
			{
				// If the directory cannot be made, nothing is written and the caller gets no sign
				// of it.
				return;
			}
		}
		
		try 
		{
			out = new BufferedWriter( new FileWriter("C:\\Temp\\DRSRadnik\\DokumentaRS\\"+dat.toString().trim() + ".txt",true)); 
			out.write( DajVreme() + " "+ poruka.toString().trim() );
			out.newLine();
			out.flush();
		}
		catch (IOException  e) 
		{
		}
		finally 
		{
			if ( out != null ) 
			{
				try 
				{ 
					out.close(); 
				}
				catch ( IOException ioe ) 
				{ 
				}
			}
		}   		
	}
	
	/**
	 * Overwrites <dat>.txt with one line per row and values separated by single spaces; for
	 * example {{1.0, 2.5}, {3.0}} gives the lines "1.0 2.5" and "3.0".
	 */
	public static void Pisi ( String dat, double[][] poruka )
	{
		BufferedWriter out = null;
		// prvo proverava da li postoji direktorijum za upis, ako ne, onda ga pravi
		boolean exists = ( new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).exists();
		if ( exists == false  )
		{
			boolean success = (new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).mkdirs();
			if ( success == false )
			{
				return;
			}
		}

		String temp = "";
		try 
		{
			// No append flag here, unlike the string overload, so each call replaces the file.
			out = new BufferedWriter( new FileWriter("C:\\Temp\\DRSRadnik\\DokumentaRS\\"+dat.toString().trim() + ".txt")); 
			for ( int i = 0; i < poruka.length; i++ )
			{
				temp = "";
				for ( int ii = 0; ii < poruka[i].length; ii++ )
				{
					temp = temp + poruka[i][ii] + " ";
				}
				// The trim drops the space left after the last value of the row.
				out.write( temp.toString().trim() );
				out.newLine();
			}
			out.flush();
		}
		catch (IOException  e) 
		{
		}
		finally 
		{
			if ( out != null ) 
			{
				try 
				{ 
					out.close(); 
				}
				catch ( IOException ioe ) 
				{ 
				}
			}
		}   		
	}	

	/**
	 * Overwrites <dat>.txt with one value per line; for example {1.5, 2.0} gives "1.5" then "2.0".
	 */
	public static void Pisi ( String dat, double[] poruka )
	{
		BufferedWriter out = null;
		// prvo proverava da li postoji direktorijum za upis, ako ne, onda ga pravi
		boolean exists = ( new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).exists();
		if ( exists == false  )
		{
			boolean success = (new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).mkdirs();
			if ( success == false )
			{
				return;
			}
		}

		String temp = "";
		try 
		{
			out = new BufferedWriter( new FileWriter("C:\\Temp\\DRSRadnik\\DokumentaRS\\"+dat.toString().trim() + ".txt")); 
			for ( int i = 0; i < poruka.length; i++ )
			{
				temp = "";
				temp = temp + poruka[i];
				out.write( temp.toString().trim() );
				out.newLine();
			}
			out.flush();
		}
		catch (IOException  e) 
		{
		}
		finally 
		{
			if ( out != null ) 
			{
				try 
				{ 
					out.close(); 
				}
				catch ( IOException ioe ) 
				{ 
				}
			}
		}   		
	}	
	
	
	/**
	 * Overwrites the given file with poruka exactly as passed, with no timestamp and no directory
	 * check, and lets IOException reach the caller.
	 */
	public static void Pisi ( File dat, String poruka ) throws IOException
	{
			BufferedWriter out = new BufferedWriter(new FileWriter(dat));
		    out.write(poruka);
		    out.close();
	}
	
	public static DataInputStream VratiFile(String file)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream povratak = null;
		String imef = "C:\\Temp\\DRSRadnik\\DokumentaRS\\"+file.toString().trim()+".txt";
		File f = new File (imef);
		try
		{
			if ( f.exists() )
			{
				fis = new FileInputStream(imef);
				bis = new BufferedInputStream(fis);
				povratak = new DataInputStream(bis);	
			}
		}
		catch(IOException e)
		{
			LogerR.Pisi("Logfile",e.toString().trim());			
		}
		return povratak;
	}	
	
	public static String DajVreme()
	{
		String pov="";
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// calls.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date dat = new Date();
		pov = df.format(dat);
		return pov;
	}
	
	/**
	 * Returns the last line of the file, trimmed, or an empty string if the file is empty or
	 * cannot be read.
	 */
	public static String CitajConfig(File fil)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;	
		String red = "";
		String povratak = "";
		int i=1;
		try
		{
			fis = new FileInputStream(fil);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);	
			// vraca poslednji red fajla
			while ( dis.available() != 0) 
			{
				// Each pass overwrites povratak, so only the final line survives the loop.
				red = dis.readLine().toString().trim();
				povratak = red.toString().trim();	
			}
			fis.close();
			bis.close();
			dis.close();
		}
		catch (FileNotFoundException e)
		{
			LogerR.Pisi("Logfile",e.toString().trim());
		}
		catch (IOException ex)
		{
			LogerR.Pisi("Logfile",ex.toString().trim());
		}
		return povratak;
	}	
	
	/**
	 * Joins all trimmed lines, each followed by ";", behind a status digit: lines "a" and "b" give
	 * "0a;b;", while a read error gives "1" followed by the exception text. A null file gives an
	 * empty string with no status digit.
	 */
	public static String FormirajString(File fil)
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;	
		String red = "";
		String povratak = "";
		if ( fil == null )
		{
		return povratak;	
		}
		try
		{
			fis = new FileInputStream(fil);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);	
			while ( dis.available() != 0) 
			{
				red = dis.readLine().toString().trim();
				povratak = povratak.toString().trim()+red.toString().trim()+";";
			}
			fis.close();
			bis.close();
			dis.close();
			povratak = "0".toString().trim()+povratak.toString().trim();
		}
		catch (FileNotFoundException e)
		{
			povratak = "1".toString().trim()+e.toString().trim();
		}
		catch (IOException ex)
		{
			povratak = "1".toString().trim()+ex.toString().trim();
		}
		return povratak;
	}


	public static byte[] DajFile1(String file)
	{
		byte[] procitano = null;
		byte[] izlaz = null;
		try
		{
			String imef = "C:\\Temp\\DRSRadnik\\DokumentaRS\\".trim()+file.toString().trim()+".txt";
			// kreirali smo deflater i to ce da puni sa podacima
			Deflater defl = new Deflater();
			File f = new File (imef);
			if(f.exists())
			{
				FileInputStream is = new FileInputStream ( f );
				long br = f.length();
				// The array is sized from the file length cast to int, and a single read call
				// fills it.
				procitano = new byte[(int) br ];
				is.read (procitano);
				defl.setInput(procitano);
				defl.finish();				
				// kompresuje u delovima dok deflater ne zavrsi
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Sized at the file length plus 64; the loop drains deflate chunk by chunk until
				// finished, so this size only sets how many passes are needed.
				izlaz = new byte[(int) br + 64 ];
				while ( !defl.finished() )
				{
					int len = defl.deflate(izlaz);
					bos.write(izlaz, 0, len);
				}
				// procitano is reused to hold the compressed result that is returned.
				procitano = bos.toByteArray();
				
				is.close();
			}
		}
		catch  (IOException  ex)
		{
			LogerR.Pisi("Logfile", "Greska u pretvaranju fajla u niz bajtova " + ex.getMessage());
		}
		
		return procitano;
	}
	
	
	public static byte[] DajFile1OLD(String file)
	{
		byte[] povratak = null;
		try
		{
			String imef = "C:\\Temp\\DRSRadnik\\DokumentaRS\\".trim()+file.toString().trim()+".txt";			
			File f = new File (imef);
			if(f.exists())
			{
				FileInputStream is = new FileInputStream ( f );
				long br = f.length();
				povratak = new byte[(int) br  ];
				int offset = 0;
				int numRead = 0;
				// cita dok ne popuni ceo niz ili ne dodje do kraja fajla
				while (offset < povratak.length  && (numRead=is.read(povratak, offset, povratak.length-offset)) >= 0)
				{
				        offset += numRead;
				}				
				// A short read is logged, but the partly filled array is still returned.
				if ( offset < povratak.length )
				{
					LogerR.Pisi("Logfile", "Ne moze da kompletira citanje fajla " + f.getName() );
				}
				is.close();
			}
		}
		catch  (IOException  ex)
		{
			LogerR.Pisi("Logfile", "Greska u pretvaranju fajla u niz bajtova " + ex.getMessage());
		}
		
		return povratak;
	}	
	
	/**
	 * Writes fil unchanged to <dat>.txt, replacing any earlier content, and logs failures instead
	 * of throwing.
	 */
	public static void KreirajFileOLD (byte[] fil, String dat )
	{
		boolean exists = ( new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).exists();
		if ( exists == false  )
		{
			boolean success = (new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).mkdirs();
			if ( success == false )
			{
				LogerR.Pisi("Logfile", "Nije uspeo da kreira direktorijum za upis poslova" );
				return;
			}			
		}
		String zaUpis = "C:\\Temp\\DRSRadnik\\DokumentaRS\\"+dat+".txt";
		try
		{
			// Create an output stream
			FileOutputStream fos = new FileOutputStream ( zaUpis );
			
			// Write the bytes to the stream
			fos.write( fil );
			fos.close();	
		}
		catch ( FileNotFoundException e )
		{			
			LogerR.Pisi("Logfile", "greska u kreiranju fajla " + e.toString().trim() );
		}
		catch ( IOException ex )
		{
			LogerR.Pisi("Logfile", "greska u kreiranju fajla " + ex.toString().trim() );
		}
	}
	
	/**
	 * Inflates podaci, expected in the form DajFile1 returns, and writes the result to <dat>.txt;
	 * any exception, including bad compressed data, is only logged.
	 */
	public static void KreirajFile (byte[] podaci, String dat )
	{
		boolean exists = ( new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).exists();
		if ( exists == false  )
		{
			boolean success = (new File("C:\\Temp\\DRSRadnik\\DokumentaRS")).mkdirs();
			if ( success == false )
			{
				LogerR.Pisi("Logfile", "Nije uspeo da kreira direktorijum za upis poslova" );
				return;
			}			
		}
		String zaUpis = "C:\\Temp\\DRSRadnik\\DokumentaRS\\"+dat+".txt";
		try
		{
			Inflater inf = new Inflater();
			inf.setInput(podaci);
			// The buffer is only as large as the compressed input, so larger output is written
			// over several passes.
			byte[] out = new byte[podaci.length];
			boolean jeste = inf.finished();
			FileOutputStream fos = new FileOutputStream ( zaUpis );
			while ( true )
			{
				int len = inf.inflate(out);
				// Zero means the inflater produced nothing, because it needs more input or a
				// dictionary, so the loop stops rather than spinning.
				if ( len == 0 )
					break;
				fos.write( out,0,len );
				if ( inf.finished() )
					break;
			}
			fos.close();
		}
		catch ( Exception e )
		{			
			LogerR.Pisi("Logfile", "greska u kreiranju fajla " + e.toString().trim() );
		}
	}	

}
