/*
 * Static file helpers. One reads a whole file into a byte array that starts with an extra byte set
 * to 1; the other two report whether one or two paths can be opened for reading.
 */
package TelnoNia;

import java.io.FileInputStream;
import java.io.InputStream;

//Klasa za rad sa datotekama.
public class Datoteke {

    public static byte[] procitaj_datoteku(String putanja) throws Exception{

        if(putanja.length()>0){

            InputStream is=new FileInputStream(putanja);
            // The array is one byte longer than the available count, so the file content starts at
            // index 1, after the leading 1.
            byte[] dat=new byte[1+is.available()];
            dat[0]=1;
            is.read(dat,1,dat.length-1);
            is.close();
            return dat;
        }

        else {

            // An empty path never opens a file and returns only the leading 1 followed by a 0
            // byte.
            byte[] dat=new byte[2];
            dat[0]=1;
            dat[1]=0;
            return dat;
        }
    }

    public static boolean proveri_postojanje_datoteke(String putanja){

        try{

            InputStream is=new FileInputStream(putanja);
            is.close();
            return true;

        }catch(Exception e){return false;}

    }

    /**
     * Both files must open; if the first fails, the second is never tried and the result is false.
     */
    public static boolean proveri_postojanje_datoteka(String putanja1,String putanja2){


        try{

            InputStream is=new FileInputStream(putanja1);
            is.close();
            is=new FileInputStream(putanja2);
            is.close();
            return true;

        }catch(Exception e){return false;}
    }
}
