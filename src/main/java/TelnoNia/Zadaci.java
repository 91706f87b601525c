/*
 * Keeps a fixed table of at most bz task records in a byte buffer mirrored to the file named by
 * str, and lets callers add, find, update and delete tasks by walking linked lists of record
 * offsets. The first n/2 bytes hold the data: a 20-byte header (own id at 0, head of the task list
 * at 4, head of the free list at 8, last issued task id at 12, task count at 16), then bz records
 * of vel bytes each. The second half stores a check byte for every data byte, written by
 * upisi_bajt and tested by sve_ok. A record holds id (4), status (1), op (1), three 21-byte
 * '#'-terminated names and a 4-byte next offset where 0 ends a list. Every public mutator ends
 * with upisi_buffer, so the file follows each change.
 */
package TelnoNia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Zadaci {
    /**
     * With bz=10 and max_duz_naziva_fajla=20, vel is 6+3*21+4 = 73 and n is (20+10*73)*2 = 1500,
     * so data fills bytes 0..749 and check bytes fill 750..1499.
     */
    private static int bz=10,max_duz_naziva_fajla=20,vel=6+3*(max_duz_naziva_fajla+1)+4,n=(20+bz*vel)*2;
    private static byte buffer[]=new byte[n];
    private static String str="sistemski_fajl_1.txt";
    
    public static boolean sve_ok() {
        try{
            // Reads the file straight into the shared buffer; a false result can leave the buffer
            // partly overwritten, so formiraj_prazan_fajl can rebuild it.
            InputStream is=new FileInputStream(str);
            is.read(buffer);
            if (!proveri_korektnost(buffer))
                throw new Exception();
            is.close();
            return true;
        }
        catch(Exception e) {return false;}
    }
    
    public static int broj_zadataka() {return procitaj_int(16);}
    
    /**
     * Walks the task list from its head and returns the first record with status 0, or null if
     * there is none; odrediste is left unset in the result.
     */
    public static synchronized Sve_o_zadatku dohvati_zad_koji_ceka() {
        int kol=0,lok=procitaj_int(4);
        
        while (lok!=0) {
            byte b=procitaj_bajt(lok+4);
            if (b==0) {
                Sve_o_zadatku sve=new Sve_o_zadatku();
                
                sve.id=procitaj_int(lok); // prvo id_zadatka
                sve.pz=new Parametri_zadatka();
                sve.pz.op=procitaj_bajt(lok+5);
                sve.pz.izvoriste=procitaj_naziv_fajla(lok+6);
                sve.pz.dodatne_vred=procitaj_naziv_fajla(lok+6+max_duz_naziva_fajla+1);
                return sve;
                
            }
            // The next offset sits in the last 4 bytes of a record, at lok+vel-4.
            lok=procitaj_int(lok+vel-4);
        }
        return null;
    }
    
    /**
     * Looks up the record by id, writes everything in buf except its first byte into the file
     * named by the record's third name, then sets status 2 and saves; an unknown id does nothing,
     * and any I/O error is swallowed, leaving the status unchanged.
     */
    public static synchronized void upisi_odgovor_servera1(int id_zad,byte[] buf) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            try {
                String str=procitaj_naziv_fajla(lok+6+2*(max_duz_naziva_fajla+1));
                OutputStream os=new FileOutputStream(str);
                os.write(buf,1,buf.length-1);
                os.close();
                upisi_bajt(lok+4,(byte)2);
                upisi_buffer();
            }
            catch (Exception e) {}
        }
    }
    
    public static synchronized OutputStream zapocni_prijem(int id_zad) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            try {
                String str=procitaj_naziv_fajla(lok+6+2*(max_duz_naziva_fajla+1));
                OutputStream os=new FileOutputStream(str);
                return os;
            }
            catch (Exception e) {return null;}
        }
        else return null;
    }
    
    /**
     * koj picks which stored name to open: 0 is the source, 1 the extra values, 2 the destination;
     * null is returned for an unknown id or a file that cannot be opened.
     */
    public static synchronized InputStream zapocni_slanje(int id_zad,int koj) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            try {
                String str=procitaj_naziv_fajla(lok+6+koj*(max_duz_naziva_fajla+1));
                InputStream is=new FileInputStream(str);
                return is;
            }
            catch (Exception e) {return null;}
        }
        else return null;
    }
    
    /**
     * Appends buf without its first byte to a stream from zapocni_prijem; only when status is 1 is
     * the stream closed and the task marked 2 and saved, so earlier chunks leave it open.
     */
    public static synchronized void upisi_odgovor_servera(int id_zad,byte[] buf,OutputStream os,byte status) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            try {
                os.write(buf,1,buf.length-1);                
                if (status==1) {
                    os.close();
                    upisi_bajt(lok+4,(byte)2);
                    upisi_buffer();
                }
            }
            catch (Exception e) {}
        }
    }
    
    public static synchronized void upisi_status_zadatka(int id_zad,byte status) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            upisi_bajt(lok+4,status);
            upisi_buffer();
        }
    }
    
    /**
     * Returns true for statuses 0, 1 and 3, and false for status 2 or an id not in the list.
     */
    public static synchronized boolean da_li_se_ceka_na_odgovor(int id_zad) {
        int lok=procitaj_int(4);
        while (lok!=0&&procitaj_int(lok)!=id_zad)
            lok=procitaj_int(lok+vel-4);
        if (lok!=0) {
            byte b=procitaj_bajt(lok+4);
            if (b==1||b==0||b==3)
                return true;
            else return false;
        }
        else return false;
    }
    
    /**
     * Starts at the koj-th task in list order and follows next offsets for kol records; the caller
     * must keep koj+kol within the task count, because past the end the offset becomes 0 and the
     * header bytes would be read as a record. The id field is not filled in.
     */
    public static synchronized Sve_o_zadatku[] dohvati_sve_o_zadataku(int koj,int kol) {
        Sve_o_zadatku[] sve=new Sve_o_zadatku[kol];
        int lok_tren_zad=nadji_i_ti_po_redu_zad(koj),tren_zad=koj;
        
        for (int k=0;k<kol;k++) {
            byte[] buf=new byte[max_duz_naziva_fajla+1];
            // Skips the 4-byte id, the status byte and the op byte to reach the first name.
            int br=lok_tren_zad+4+1+1; // id_zad pa status
            String[] str=new String[3];
            
            for (int j=0;j<3;j++) {
                for (int i=0;i<max_duz_naziva_fajla+1;i++) 
                    buf[i]=procitaj_bajt(br++);
            
                str[j]=new String(buf);
                str[j]=str[j].substring(0,str[j].indexOf("#"));
            }
            
            sve[k]=new Sve_o_zadatku();
            sve[k].pz=new Parametri_zadatka();
            sve[k].pz.izvoriste=str[0];
            sve[k].pz.dodatne_vred=str[1];
            sve[k].pz.odrediste=str[2];
            sve[k].pz.op=procitaj_bajt(lok_tren_zad+5);
            int st=procitaj_bajt(lok_tren_zad+4);
            if (st==0)
                sve[k].stanje="jos nije poslat serveru";
            if (st==1)
                sve[k].stanje="poslat serveru";
            if (st==2)
                sve[k].stanje="resenje spremno";
            if (st==3)
                sve[k].stanje="ulaz nevalidan";
            
            // 6+3*21 = 69 equals vel-4, so this lands on the next offset, which is then followed.
            lok_tren_zad+=6+3*(max_duz_naziva_fajla+1);
            lok_tren_zad=procitaj_int(lok_tren_zad);
            tren_zad++;
        }
        
        return sve;
    }
    
    /**
     * Removes the br-th task (counting from 0) from the task list and pushes its record onto the
     * free list. lok starts at the header head pointer and after each step points at the next
     * field of the previous record, so it always holds the link that points to the target. For
     * br=0 lok stays 4 and the head is replaced by the removed record's successor.
     */
    public static synchronized void obrisi(int br) {
        int lok=4,koj=0;
        while (koj<br) {
            lok=procitaj_int(lok)+vel-4;
            koj++;
        }
        int pom=procitaj_int(lok);
        upisi_int(lok,procitaj_int(pom+vel-4));
        upisi_int(pom+vel-4,procitaj_int(8));
        upisi_int(8,pom);
        int next=procitaj_int(16);
        next--;
        upisi_int(16,next);
        upisi_buffer();
    }
    
    public static synchronized boolean ima_mesta() {return procitaj_int(16)<bz;}
    
    public static synchronized int moj_id() {return procitaj_int(0);}
    
    public static synchronized void upisi_moj_id(int id) {
        upisi_int(0,id);
        upisi_buffer();
    }
    
    /**
     * Rejects bad parameters, otherwise takes the first free record, links it at the tail of the
     * task list, gives it the next id from the counter at 12 (ids start at 1) and status 0, and
     * increments the count. A free record must exist, which ima_mesta reports.
     */
    public static synchronized boolean dodaj_zad(Parametri_zadatka p) {
        if (!parametri_ok(p)) return false;
        
        int br=procitaj_int(4);
        int lok=4;
        // Ends with lok on the tail's next field, or on the header head pointer (4) when the list
        // is empty.
        while (br!=0) {
            lok=br+vel-4;
            br=procitaj_int(br+vel-4);
        }
        // Links the free head onto the tail and then advances the free head to that record's
        // successor; the order matters because the successor is read from the record just taken.
        upisi_int(lok,br=procitaj_int(8));
        upisi_int(8,procitaj_int(br+vel-4));
        lok=procitaj_int(lok);
        int next=procitaj_int(12);
        next++;
        upisi_int(12,next);
        upisi_int(lok,next); // idjevi su od 1
        
        upisi_bajt(lok+4,(byte)0);
        upisi_bajt(lok+5,p.op);
        upisi_naziv_fajla(lok+6, p.izvoriste);
        upisi_naziv_fajla(lok+6+max_duz_naziva_fajla+1, p.dodatne_vred);
        upisi_naziv_fajla(lok+6+2*(max_duz_naziva_fajla+1), p.odrediste);
        
        // The new record becomes the tail, so its next offset must be 0 even if it held a
        // free-list link.
        upisi_int(lok+vel-4,0);
        next=procitaj_int(16);
        next++;
        upisi_int(16,next);
        
        upisi_buffer();
        return true;
    }
    
    /**
     * Writes exactly 21 bytes: for "a.txt" the bytes 0..4 hold the name, byte 5 holds '#', bytes
     * 6..20 hold 0. Characters are cut to their low byte.
     */
    private static void upisi_naziv_fajla(int lok,String str) { // naziv fajla ima max duzinu max_duz_naziva_fajla. Upisuje se naziv_fajla#00
        int i;
        for (i=0;i<str.length();i++) 
            upisi_bajt(lok++,(byte)str.charAt(i));
        upisi_bajt(lok++,(byte)'#');
        for (i=str.length()+1;i<=max_duz_naziva_fajla;i++)
            upisi_bajt(lok++,(byte)0);
    }
    
    /**
     * Reads 21 bytes and keeps the text before the first '#'; a field with no '#' throws from
     * substring.
     */
    private static String procitaj_naziv_fajla(int lok) {
        byte[] buf=new byte[max_duz_naziva_fajla+1];
        
        for (int i=0;i<max_duz_naziva_fajla+1;i++) 
            buf[i]=procitaj_bajt(lok++);
            
        String str=new String(buf);
        str=str.substring(0,str.indexOf("#"));
        return str;
    }
    
    private static byte procitaj_bajt(int poz) {
        return f1_komplement(buffer[poz],poz);
    }
    
    /**
     * Stores the encoded byte and, at the mirror position n/2+poz, a check value derived from that
     * encoded byte, so both halves stay consistent for proveri_korektnost.
     */
    private static void upisi_bajt(int poz, byte vred)
    {
        buffer[poz]=f1(vred,poz);
        buffer[n/2+poz]=f2(buffer[poz],poz);
    }
    
    /**
     * Big-endian: the byte at lok is most significant.
     */
    private static int procitaj_int(int lok) {
        int broj=0;
        for (int i=lok;i<lok+4;i++) {
            byte b=procitaj_bajt(i);
            broj<<=8;
            broj|=(0xff&b); // potrebno zbog negativnih
        }
        return broj;
    }
    
    /**
     * Fills from the last byte backward, so for 300 the bytes at lok..lok+3 become 0, 0, 1, 44;
     * meant for non-negative values.
     */
    private static void upisi_int(int lok,int broj) {
        for (int i=lok+3;i>=lok;i--) {
            upisi_bajt(i,(byte)(broj%256));
            broj/=256;
        }
    }
    
    /**
     * Rewrites the whole file from the buffer; write errors are ignored, so the file can lag the
     * buffer.
     */
    private static void upisi_buffer() {
        try {
            OutputStream os=new FileOutputStream(str);
            os.write(buffer);
            os.close();
        }
        catch (Exception e) {}
    }

    /**
     * Returns the offset of the br-th task in list order, or 0 once the list runs out.
     */
    private static int nadji_i_ti_po_redu_zad(int br) {
        int lok=procitaj_int(4),koj=0;
        while (koj<br) {
            lok+=6+3*(max_duz_naziva_fajla+1);
            lok=procitaj_int(lok);
            koj++;
        }
        return lok;
    }
    
    /**
     * Names must fit in 20 characters and the destination must not be empty. For op up to 2 both
     * the source and extra names go to Datoteke.proveri_postojanje_datoteka; for larger op the
     * extra name must be empty and only the source is checked.
     */
    private static boolean parametri_ok(Parametri_zadatka p) {
        if (p.izvoriste.length()>max_duz_naziva_fajla||p.dodatne_vred.length()>max_duz_naziva_fajla||
                p.odrediste.length()>max_duz_naziva_fajla||p.odrediste.length()<=0) return false;
        if (p.op<=2) {
            if (Datoteke.proveri_postojanje_datoteka(p.izvoriste, p.dodatne_vred))
                return true;
            else return false;
        }
        else {
            if (p.dodatne_vred.length()>0) return false;
            if (Datoteke.proveri_postojanje_datoteke(p.izvoriste))
                return true;
            else return false;
        }
    }
    
    /**
     * Checks every data position and does not stop at the first mismatch.
     */
    private static boolean proveri_korektnost(byte[] buffer) {
        boolean ok=true;
        for (int i=0;i<n/2;i++) {
            if (f2(buffer[i],i)!=buffer[n/2+i]) {
                ok=false;
            }
        }
        return ok;
    }
    
    /**
     * Byte addition wraps modulo 256, so f1_komplement undoes it exactly: at position 10, value 5
     * becomes (5+370) mod 256 = 119, and 119-370 wraps back to 5.
     */
    private static byte f1(byte b1,int br) {
        b1+=br*37;
        return b1;
    }
    
    private static byte f1_komplement(byte b1,int br) {
        b1-=br*37;
        return b1;
    }
    
    private static byte f2(byte b1,int br) {
        b1+=br*43;
        return b1;
    }
    
    /**
     * Zeroes all data bytes through upisi_bajt so the check half matches, then chains every record
     * into the free list: record i starts at 20+i*vel, and the link of record i-1 at 20+i*vel-4
     * points to it, for example record 0's link at 89 points to 93; the last link is 0.
     */
    public static void formiraj_prazan_fajl() {
        buffer=new byte[n];
        
        for (int i=0;i<n/2;i++) {
            upisi_bajt(i,(byte)0);
        }
        // next je niz od 4 bajta
        
        upisi_int(0,0); // moj_id
        upisi_int(4,0); // next_zad
        upisi_int(8,20); // next_slob
        upisi_int(12,0); // brojac
        upisi_int(16,0); // br_trenutno

        for (int i=1;i<bz;i++) 
            upisi_int(20+i*vel-4,20+i*vel);
        
        upisi_int(20+bz*vel-4,0);
        
        upisi_buffer();
    }
}
