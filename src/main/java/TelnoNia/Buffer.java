/*
 * Writes and reads a 32-bit int as four big-endian bytes at offset lok. upisi_int puts the lowest
 * byte at lok+3, and procitaj_int shifts the bytes back in that same order.
 */
package TelnoNia;

public class Buffer {

    public static void  upisi_int(byte[] buf, int lok, int br){

        buf[lok+3]= (byte)(br%256);
        br=br/256;
        buf[lok+2]=(byte)(br%256);
        br=br/256;
        buf[lok+1]=(byte)(br%256);
        br=br/256;
        buf[lok]=(byte)(br%256);

    }

    public static int procitaj_int(byte[] buf,int lok){

        int broj=0;
        for(int i=lok;i<lok+4;i++){

            byte b=buf[i];
            broj=broj<<8;
            broj|=(0xff & b);
        }
        return broj;
    }
}
