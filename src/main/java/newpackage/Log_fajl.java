/*
 * Appends fixed-width text lines to Log_fajl.txt and numbers each new task from the current file
 * size. A record is vel = 10+2*40+10+20+2 = 122 characters: the number padded to 10, the current
 * date padded to 40, 40 blanks, the status padded to 10, 20 blanks and "# ". The numbering holds
 * only while each entry is exactly 122 bytes, so the date text must not pass 40 characters.
 */
package newpackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Date;

public class Log_fajl {
    private static int vreme_vel=40,status_vel=10,rs_ime_vel=20,rb_vel=10,vel=rb_vel+2*vreme_vel+status_vel+rs_ime_vel+2;
    
    public static synchronized int pristigao_novi_zadatak() {
        int rb=0;
        try {
            new File("Log_fajl.txt").createNewFile();
            InputStream is=new FileInputStream("Log_fajl.txt");
            System.out.println(vel+" "+is.available());
            // An empty file gives 0/122+1 = 1; after two entries (244 bytes) the next number is 3.
            rb=is.available()/vel+1;
            is.close();
            
            FileWriter writer=new FileWriter("Log_fajl.txt",true);
            String str=rb(rb)+vreme()+prazan_string(vreme_vel)+status("Ready")+prazan_string(rs_ime_vel)+"# ";
            writer.write(str);
            writer.close();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        // Returns 0 if creating, reading or writing the log fails.
        return rb;
    }
    
    private static String vreme() {
        Date date=new Date();
        String str=date.toString();
        int i;
        for (i=str.length();i<vreme_vel;i++)
            str+=" ";
        return str;
    }
    
    private static String status(String str) {
        int i;
        for (i=str.length();i<status_vel;i++)
            str+=" ";
        return str;
    }
    
    private static String rb(int br) {
        int i;
        String str=Integer.toString(br);
        for (i=str.length();i<rb_vel;i++)
            str+=" ";
        return str;
    }
    
    private static String prazan_string(int vel) {
        String str="";
        for (int i=0;i<vel;i++)
            str+=" ";
        return str;
    }
}
