/*
 * File helpers rooted in a fixed documents directory: they append timestamped log lines, read
 * config and job files as text, return files as raw, zlib-compressed or zipped bytes, and rebuild
 * a file from zlib-compressed bytes. When a helper fails, it logs through Pisi to Logfile.txt in
 * that directory and returns null, false, an empty string or an error-coded string instead of
 * throwing. DajFile2 and KreirajFile are paired: the bytes one deflates are the bytes the other
 * inflates.
 */
package Klase;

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
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Fun {

    /**
     * Appends one line (the DajVreme stamp, a space and the trimmed message) to <dat>.txt in the
     * documents directory, creating the directory first. If the directory cannot be created the
     * message is dropped, and write errors are ignored, so logging never throws.
     */
    public static void Pisi(String dat, String poruka){
           
            BufferedWriter out = null;
         
                        boolean exists = (new File("C:\\Temp\\DRSTanja\\Dokumenta")).exists();
            
                            if (!exists) { 
                               boolean success = (new File("C:\\Temp\\DRSTanja\\Dokumenta")).mkdirs(); 
                                if (!success) {  return;   
                                
                                          
                            }
                            }
                            
                            
             try{
                
                
                // The second FileWriter argument, true, opens the file in append mode, so earlier
                // lines are kept.
                out = new BufferedWriter(new FileWriter("C:\\Temp\\DRSTanja\\Dokumenta\\".toString().trim()+dat.toString().trim()+".txt".toString().trim(),true));
                out.write(DajVreme()+" "+poruka.toString().trim());
                out.newLine();
                out.flush();
            }catch (IOException e) {
            }finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException ioe2) {
                    }
                }
            }   
             
            }
      /**
       * Reads the file line by line and returns only the last trimmed line, so a config file's
       * values must all sit on its final line. An empty file yields an empty string; on error the
       * failure is logged and whatever was read so far is returned.
       */
      public static String CitajConfig (File fil){
          
          FileInputStream fis = null;
          BufferedInputStream bis = null;
          DataInputStream dis = null;
          String red = "";
          String povratak = "";
          int i = 1;
         
          try{   
               
              
              fis = new FileInputStream(fil);
              bis = new BufferedInputStream(fis);
              dis = new DataInputStream(bis);

              while (dis.available() != 0) {
                  red = dis.readLine().toString().trim();
                  povratak = red.toString().trim();
             }
              
             

              fis.close();
              bis.close();
              dis.close();

        }
        catch(FileNotFoundException e){
            
            Pisi("Logfile", "greska u citanju porta na koji se kaci klijent"+e.toString().trim());
            
            
        }
        catch(IOException ex){
            
             Pisi("Logfile", "greska u citanju porta na koji se kaci klijent"+ex.toString().trim());
        }
                
                 
          return povratak;
      }
      public static DataInputStream VratiFile (String file){
          
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream povratak = null;
        
                     
                    String imef = "C:\\Temp\\DRSTanja\\Dokumenta\\".toString().trim()+file.toString().trim()+".txt".toString().trim();
           
                     
                        File f = new File(imef);
                        if (f.exists()) {
                       try{
                            fis = new FileInputStream(imef);
                            bis = new BufferedInputStream(fis);
                            povratak = new DataInputStream(bis);
                               
                        }
                        catch(IOException e){
                               Pisi("Logfile", e.toString().trim());
                            
                        }                       
                }  
                         
            return povratak;
        
    }
      
      
      public static File DajFile (String file){
          
      
        File povratak = null;
        String imef="C:\\Temp\\DRSTanja\\Dokumenta\\".trim()+file.toString().trim()+".txt".trim();
        File f = new File(imef);
        if (f.exists()) {
            povratak = f;
            
        }
                
      return povratak;
    } 
      public static byte[] DajFile1(String file) {
           
				
	    	byte[] povratak = null;

	        try {
	        String imef="C:\\Temp\\DRSTanja\\Dokumenta\\".toString().trim()+file.toString().trim()+".txt";
                File f = new File(imef);
        	if(f.exists()){
	            FileInputStream is = new FileInputStream(f);
	            long br = f.length();
	            povratak = new byte[(int)br];
	            
	            int offset = 0;
	            int numRead = 0;
                   
	            // read may return fewer bytes than asked for, so the loop advances offset until
	            // the array is full or read returns -1 at end of file.
	            while (offset < povratak.length && ( numRead=is.read(povratak, offset, povratak.length-offset) ) >= 0) {
	                offset += numRead;
	            }
	            
	            // A file that comes up short leaves the tail of the array as zeros; this is
	            // logged, but the array is still returned.
	            if (offset < povratak.length) {
	            	Pisi("Logfile","Ne moze da kompletira citanje fajla " + f.getName());
	            }
	            is.close();
        	}
		} catch (IOException ex) {
			Pisi("Logfile", "Greska u pretvaranju fajla u niz bajtova "+ex.getMessage());
		}
	        return povratak;
			
        }   
   
      /**
       * Returns the file's contents compressed with Deflater's default zlib format, or null on any
       * exception, including a missing file.
       */
      public static byte[] DajFile2(String file){
           Deflater defl = null;
	 

	

	try
	{
            String imef="C:\\Temp\\DRSTanja\\Dokumenta\\"+file.trim()+".txt";
		File f = new File(imef);
		FileInputStream fis = new FileInputStream(f); 
		defl = new Deflater();
		byte [] input  = new byte[(int) f.length ()];
                byte [] povratak = input; 
                
                        
		fis.read(input);
	    fis.close();
	    defl.setInput(input);
	    defl.finish();
            

	    // Each deflate call fills at most this buffer. The loop copies each chunk into bos until
	    // the compressor reports it is finished, so output of any size is collected.
	    byte [] output = new byte [(int) f.length () + 64];
	    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
	    while (!defl.finished())
	        bos.write(output, 0, defl.deflate(output));
	   
	    povratak = bos.toByteArray();
	    return povratak;
	   
	}
	catch (Exception ex)
	{

		Pisi( "Logfile", "Greska u pretvaranju fajla u niz bajtova " + ex.getMessage());
	}
		    return null;
       
    
      } 

      public static byte[] DajFile3(String file){

             byte[] buffer = null;
             byte[] bufferZa = null;
      try{
                   buffer = new byte[1024];
		String imef="C:\\Temp\\DRSTanja\\Dokumenta\\"+file.trim()+".txt";                     
                File f = new File(imef);
                FileInputStream fis = new FileInputStream(f);
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream("C:\\Temp\\DRSTanja\\Dokumenta\\"+"tmp.zip"));
                // The entry name is the bare file name, for example job.txt, without the
                // directory.
                zos.putNextEntry(new ZipEntry(f.getName()));
                int len;
               while ((len = fis.read(buffer)) > 0) {
                      zos.write(buffer, 0, len);
                    }
               zos.closeEntry();
               fis.close();
               zos.close();
               f = new File("C:\\Temp\\DRSTanja\\Dokumenta\\"+"tmp.zip");
                 fis = new FileInputStream(f);
		 bufferZa = new byte[(int) f.length ()];
                fis.read(bufferZa);
                fis.close();
                return bufferZa;
                 
          }
          catch (Exception ex) {
                    Pisi( "Logfile", "Greska u pretvaranju fajla u niz bajtova " + ex.getMessage());
                    return null;
                }
    } 
      
  /**
   * Inflates zlib data such as DajFile2 returns and writes the result to <dat>.txt, replacing any
   * earlier file. Returns true on success, and false if the directory cannot be made or if
   * inflating or writing fails.
   */
  public static boolean KreirajFile (byte[] podaci, String dat) {
        
       
     boolean exists = (new File("C:\\Temp\\DRSTanja\\Dokumenta")).exists();

                  if (!exists) { 
                     boolean success = (new File("C:\\Temp\\DRSTanja\\Dokumenta")).mkdirs(); 
                      if (!success) {
                          Pisi("Logfile", "Nije uspeo da kreira direktorijum za upis poslova");
              return false;                                      
            }

        }    
        String zaUpis = "C:\\Temp\\DRSTanja\\Dokumenta\\"+dat+".txt";
        
        
        FileOutputStream fos = null;
 	    try {
    
            Inflater inf = new Inflater();
	    inf.setInput(podaci);
	    // This buffer, as large as the compressed input, only sets the chunk size. For example,
	    // 100 compressed bytes that expand to 1000 are written in about ten chunks of up to 100.
	    byte [] output = new byte [podaci.length];
	    
       
	    inf.finished();
	    fos = new FileOutputStream(zaUpis);
                       
	    do{
	        int zippedDataSize = inf.inflate(output);
	        
	        
                // inflate returns 0 when it needs more input or a dictionary; since all input was
                // given up front, the loop stops here instead of spinning.
                if(zippedDataSize == 0)
	            break;
	    
	        fos.write(output, 0, zippedDataSize);    
	    }while(!inf.finished());
	    fos.close();
	    
	   
	    
	    return true;
	    
	    }catch(Exception e) {
	       Pisi("Logfile", "greska u kreiranju fajla "+e.toString().trim());
	    }
                
        
        return false;
    }
  
  /**
   * Gives the current local time as day.month.year hour:minute:second on a 24-hour clock, used as
   * the prefix of each log line.
   */
  public static String DajVreme(){
      
      String pov = "";
      
      DateFormat df = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss");
     
      Date dat = new Date();
      pov = df.format(dat);

    return pov;
  }  
  
  /**
   * Returns "0" followed by every trimmed line, each ending in "?": lines a and b give "0a?b?",
   * and an empty file gives "0". On error it returns "1" plus the exception text, so the first
   * character tells success from failure.
   */
  public static String CitajFile (File f){
        
         String povratak = "0";
         int temp = 0;
         
     FileInputStream fis = null;
          BufferedInputStream bis = null;
          DataInputStream dis = null;
          String red = "";
          int i = 1;
      
        
                    try{   
               
              
              fis = new FileInputStream(f);
              bis = new BufferedInputStream(fis);
              dis = new DataInputStream(bis);
             
              
             

              while (dis.available() != 0) {
                  red = dis.readLine().toString().trim();
                  povratak = povratak.toString().trim() +  red.toString().trim()+"?".toString().trim();
                 
             }
              
             

              fis.close();
              bis.close();
              dis.close();
        }
        catch(FileNotFoundException e){
            
            Pisi("Logfile", "greska u citanju datoteke za zadavanje posla koju je izabrao klijent"+e.toString().trim());
            povratak = "1".toString().trim()+e.toString().trim();
            
            
        }
        catch(IOException ex){
            
             Pisi("Logfile", "greska u citanju datoteke za zadavanje posla koju je izabrao klijent"+ex.toString().trim());
              povratak = "1".toString().trim()+ex.toString().trim();
        }
                  
          return povratak;
                   
  }
}
