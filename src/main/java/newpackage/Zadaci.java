/*
 * Keeps, per client, a binary task list in klijent_<k>_zadaci.txt: a 4-byte count followed by that
 * many 8-byte entries, each a task id then a state int, all encoded with Buffer. Every method is
 * static and synchronized on the class, so within one process the reads and rewrites of these
 * files do not interleave. Each method reads the count first, then rereads the file into a buffer
 * sized from that count. zapocni_prijem appends a task in state 0 and upisi_status sets any other
 * state. svi_spremni_za_rs queues state-1 tasks, dohvati_gotov looks for state 2, and
 * ponisti_prijeme drops a trailing state-0 task.
 */
package newpackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Zadaci{
    
    /**
     * Cap on entries per client file: da_li_ima_mesta answers true while the count is below it, so
     * 9 entries gives true and 10 gives false.
     */
    private static int max_br_zad_po_klijentu=10;
    
    /**
     * Walks clients 1 through the count from Klijenti and adds one Opis_zadatka to Buffer_zadataka
     * for each entry whose state is 1; the files are only read, not changed.
     */
    public synchronized static void svi_spremni_za_rs() throws Exception{        
        int broj=Klijenti.dohvati_broj_klijenata();
        for(int k=1;k<=broj;k++){
            InputStream is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            byte[]buf=new byte[4];
            is.read(buf);
            int br=Buffer.procitaj_int(buf, 0);
            is.close();
            buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
            is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            is.read(buf);
            is.close();
            // i points at an entry's id and i+4 at its state; with br=3 the buffer is 28 bytes and
            // i takes 4, 12 and 20.
            for(int i=4;i < buf.length;i+=8){
                if(Buffer.procitaj_int(buf, i+4)==1){
                    Opis_zadatka opis=new Opis_zadatka();
                    opis.id_klijenta=k;
                    opis.id_zadatka=Buffer.procitaj_int(buf, i);
                    Buffer_zadataka.dodaj(opis);
                }
            }
        }
    }
    
    
    /**
     * Returns the id of the first entry in state 2, in file order, or -1 when no entry has that
     * state or the list is empty.
     */
    public synchronized static int dohvati_gotov(int id_kor) throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
        is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        is.read(buf);
        is.close();
        for(int i=4;i< 4+8*br;i+=8){
            if(2==Buffer.procitaj_int(buf, i+4))return Buffer.procitaj_int(buf, i);
        }
        return -1;
    }
    public synchronized static boolean da_li_ima_mesta(int id_kor)throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        return br < max_br_zad_po_klijentu;
    }
    /**
     * Removes the entry for id_zad by moving the last entry into its slot and lowering the count,
     * so order is not kept: deleting A from [A,B,C] leaves [C,B]. It then deletes the task's op,
     * izvoriste, dodatni and rezultat files where they exist.
     */
    public synchronized static void obrisi(int id_kor,int id_zad)throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
        is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        is.read(buf);
        is.close();
        boolean nadjen=false;
        int i=4;
        // The search has no end bound and stops only on a match, so id_zad must be in the list.
        while(!nadjen){
            if(id_zad != Buffer.procitaj_int(buf, i))i+=8;
            else nadjen=true;
        }
        // When the match is itself the last entry, it is copied onto itself and then cut off by
        // the shorter write below.
        Buffer.upisi_int(buf,i,Buffer.procitaj_int(buf, 4+8*br-8)); 
        Buffer.upisi_int(buf,i+4,Buffer.procitaj_int(buf, 4+8*br-4));          
        br-=1;
        Buffer.upisi_int(buf, 0, br);
        
        OutputStream os=new FileOutputStream("klijent_"+id_kor+"_zadaci.txt");
        // Writing 4+8*br bytes with the already lowered br leaves out the old last slot;
        // FileOutputStream replaces the previous file content.
        os.write(buf,0,4+8*br);
        os.close();
        
        File file=new File("klijent_"+id_kor+"_zad_"+id_zad+"_op.txt");
        if(file.exists())file.delete();
        file=new File("klijent_"+id_kor+"_zad_"+id_zad+"_izvoriste.txt");
        if(file.exists())file.delete();
        file=new File("klijent_"+id_kor+"_zad_"+id_zad+"_dodatni.txt");
        if(file.exists())file.delete();
        file=new File("klijent_"+id_kor+"_zad_"+id_zad+"_rezultat.txt");
        if(file.exists())file.delete();  
    }
    public synchronized static boolean da_li_se_vec_nalazi_zad(int id_kor,int id_zad)throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
        is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        is.read(buf);
        is.close();
        for(int i=4;i< 4+8*br;i+=8){
            if(id_zad == Buffer.procitaj_int(buf, i))return true;
        }
        return false;
    }
    /**
     * Appends id_zad with state 0 in the 8 extra bytes after the existing entries and raises the
     * count; the per-client cap is not checked here but reported by da_li_ima_mesta.
     */
    public synchronized static void zapocni_prijem(int id_kor,int id_zad) throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        buf=new byte[4+8*br+8]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
        is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        is.read(buf);
        is.close();
        Buffer.upisi_int(buf, 4+8*br, id_zad); 
        Buffer.upisi_int(buf, 4+8*br+4, 0);          
        br+=1;
        Buffer.upisi_int(buf, 0, br);
        
        OutputStream os=new FileOutputStream("klijent_"+id_kor+"_zadaci.txt");
        os.write(buf);
        os.close();
    }
    /**
     * Overwrites only the state of the entry for id_zad and rewrites the file at the same length;
     * as in obrisi, the entry must exist because the search is unbounded.
     */
    public synchronized static void upisi_status(int id_kor,int id_zad,int status) throws Exception{
        InputStream is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        byte[]buf=new byte[4];
        is.read(buf);
        int br=Buffer.procitaj_int(buf, 0);
        is.close();
        buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/ 
        is=new FileInputStream("klijent_"+id_kor+"_zadaci.txt");
        is.read(buf);
        is.close();
        boolean nadjen=false;
        int i=4;
        while(!nadjen){
            if(id_zad != Buffer.procitaj_int(buf, i))i+=8;
            else nadjen=true;
        }
        Buffer.upisi_int(buf, i+4, status);
        OutputStream os=new FileOutputStream("klijent_"+id_kor+"_zadaci.txt");
        os.write(buf);
        os.close();
    }
    /**
     * For each client, if the last entry is in state 0, it is dropped together with its op,
     * izvoriste and dodatni files. Only the last slot is examined, which is where zapocni_prijem
     * appends.
     */
    public synchronized static void ponisti_prijeme() throws Exception{        
        int broj=Klijenti.dohvati_broj_klijenata();
        for(int k=1;k<=broj;k++){
            InputStream is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            byte[]buf=new byte[4];
            is.read(buf);
            int br=Buffer.procitaj_int(buf, 0);
            is.close();
            // With br==0 the buffer would be just the 4-byte header, and the offsets below would
            // point at the header and before the array.
            if(br==0)continue;
            buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
            is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            is.read(buf);
            is.close();            
            // buf.length-8 and buf.length-4 are the id and state of the final entry, for example
            // 20 and 24 when br=3.
            if(Buffer.procitaj_int(buf, buf.length-4)==0){
                int zad=Buffer.procitaj_int(buf, buf.length-8);
                File file=new File("klijent_"+k+"_zad_"+zad+"_op.txt");
                if(file.exists())file.delete();
                file=new File("klijent_"+k+"_zad_"+zad+"_izvoriste.txt");
                if(file.exists())file.delete();
                file=new File("klijent_"+k+"_zad_"+zad+"_dodatni.txt");
                if(file.exists())file.delete();

                br-=1;
                Buffer.upisi_int(buf, 0, br);
                OutputStream os=new FileOutputStream("klijent_"+k+"_zadaci.txt");
                // Writing 4+8*br bytes after the decrement cuts off that final entry.
                os.write(buf,0,4+8*br);
                os.close();
            }
        }
    }
    /**
     * Prints each client's entries to standard output as id and state pairs, one per line, with a
     * separator after each client; nothing is written to the files.
     */
    public synchronized static void uvid() throws Exception{   
        System.out.println("uvid");
        int broj=Klijenti.dohvati_broj_klijenata();
        System.out.println("uvid "+broj);
        for(int k=1;k<=broj;k++){
            InputStream is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            byte[]buf=new byte[4];
            is.read(buf);
            int br=Buffer.procitaj_int(buf, 0);
            is.close();
            buf=new byte[4+8*br]; /*br broj zad, zatim za svaki zad int id_a pa int stanje*/        
            is=new FileInputStream("klijent_"+k+"_zadaci.txt");
            is.read(buf);
            is.close();
            System.out.println(k+"");
            for(int i=0;i < br;i++){
               System.out.println(Buffer.procitaj_int(buf, 4+i*8)+" "+Buffer.procitaj_int(buf, 4+i*8+4));
            }
            System.out.println("----------------");
        }
    }        
}
