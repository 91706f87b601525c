/*
 * Reads and writes the plain-text number files that tasks use: a matrix is rows of space-separated
 * numbers, one row per line, and a vector is a single space-separated line. The matrix reader
 * makes three passes over the file: it counts the columns on the first line, then counts the
 * lines, then parses the tokens into an array of that size. The writers put one row per line with
 * single spaces, the form the readers split on.
 */
package ralrevan;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

class Matrica{
    /**
     * Tokens are runs of characters other than space, \r and \n, and repeated spaces count once.
     * vel counts bytes from available() and one is spent per char read, so the passes assume one
     * byte per character.
     */
    public static double[][] dohvati_matricu(String str)throws Exception{        
        int n=0,m=0;
        InputStream is=new FileInputStream(str);
        int vel=is.available();
        byte[]buf=new byte[1];
        int br=0;
        vel=is.available();
        char[]cbuf=new char[1];
        Reader reader=new BufferedReader(new InputStreamReader(is));

        reader.read(cbuf);
        // Stops at the end of the first line, leaving m as the number of tokens on it, for example
        // 3 for "1 2 3".
        while(cbuf[0] != '\r' && cbuf[0] != '\n' && vel > 0){                       
            if(cbuf[0]==' '){
                if(br>0){
                    m++;
                    br=0;
                }
            }
            else br++;
            if(--vel > 0) reader.read(cbuf);                
        }
        if(br>0)m++;
        is.close();
        
        is=new FileInputStream(str);
        br=0;
        int broj=0;
        vel=is.available();
        cbuf=new char[1];
        reader=new BufferedReader(new InputStreamReader(is));
        while(vel > 0){
            reader.read(cbuf);
            vel--;
            if(cbuf[0]==' ' || cbuf[0]=='\r'){
                if(br>0){
                    br=0;
                }
            }
            else if(cbuf[0]=='\n'){
                n++;
                br=0;
            }
            else br++;            
        }
        // A last line without a trailing newline still counts as a row when it holds any
        // character.
        if(br>0)n++;
        is.close();
                                
        // For "1 2\n3 4\n" the passes give n=2 and m=2. A blank line also adds to n, so "1 2\n\n"
        // gives n=2 but only 2 values, and the final check rejects it.
        double[][]A=new double[n][m];
        
        int i=0,j=0,uk=0;
        
        is=new FileInputStream(str);
        br=0;
        String rec="";
        vel=is.available();
        cbuf=new char[1];
        reader=new BufferedReader(new InputStreamReader(is));
        while(vel > 0){
            reader.read(cbuf);
            vel--;
            if(cbuf[0]==' ' || cbuf[0]=='\r'){
                if(br > 0){
                    A[i][j]=Double.parseDouble(rec);
                    uk++;
                    j++;
                    // Values fill the array row by row: j wraps to 0 and i advances after every m
                    // values, wherever the line breaks fall.
                    if(j==m){
                        i++;
                        j=0;
                    }
                    br=0;
                    rec="";
                }
            }
            else if(cbuf[0]=='\n'){                
                if(br > 0){
                    uk++;
                    A[i][j]=Double.parseDouble(rec);
                    j++;
                    if(j==m){
                        i++;
                        j=0;
                    }
                    br=0;
                    rec="";
                }
            }
            else{
                br++;
                rec+=cbuf[0];
            }
        }
        // Stores a final token that has no space or line break after it.
        if(br > 0){
            System.out.println(i+" "+j+" "+" "+rec);
            uk++;
            A[i][j]=Double.parseDouble(rec);
            j++;
            if(j==m){
                i++;
                j=0;
            }
            br=0;
            rec="";
        }
        is.close();
        // Rejects files whose token count differs from rows times first-line columns; for example,
        // lines of 3 and 1 tokens give 4 values against 6.
        if(uk!=n*m)throw new Exception();
        return A;
    }
    /**
     * Reads raw bytes and stops at the first carriage return (byte 13) or at the end of the file,
     * using spaces (byte 32) as separators. Like the matrix reader, it counts the values first and
     * then parses them into an array of exactly that length.
     */
    public static double[] dohvati_niz(String str)throws Exception{
        int m=0;
        InputStream is=new FileInputStream(str);
        byte[]buf=new byte[1];
        int br=0;
        int vel=is.available();
        is.read(buf);        
        while(buf[0] != 13 && vel > 0){                       
            if(buf[0]==32){
                if(br>0){
                    m++;
                    br=0;
                }
            }
            else br++;            
            is.read(buf);
            vel--;
        }
        if(br>0)m++;
        is.close();
        double[]A=new double[m];
        int i=0;
        is=new FileInputStream(str);
        br=0;
        String rec="";
        vel=is.available();
        is.read(buf);
        while(buf[0] != 13 && vel > 0){
            if(buf[0]==32){
                if(br > 0 ){
                    A[i++]=Double.parseDouble(rec);
                    rec="";
                    br=0;                        
                }
            }
            else{
                br++;
                rec+=(char)buf[0];
            }
            is.read(buf);
            vel--;
        }
        
        if(br>0)A[i++]=Double.parseDouble(rec);
        is.close();
        return A;
    }        
    /**
     * Every row is written with A[0].length columns, so the rows are expected to have equal length
     * and at least one column.
     */
    public static void matrica_u_fajl(double[][]A,String str)throws Exception{
        PrintStream ps=new PrintStream(new FileOutputStream(str));        
        for(int i=0;i<A.length;i++){
            for(int j=0;j<A[0].length-1;j++)ps.print(Double.toString(A[i][j]) + " ");
            ps.println(Double.toString(A[i][A[0].length-1]));
        }                
        ps.close();
    }
    
    /**
     * Expects at least one element, since the last value is taken from index A.length-1 and
     * written on its own with the line ending.
     */
    public static void niz_u_fajl(double[]A,String str)throws Exception{
        PrintStream ps=new PrintStream(new FileOutputStream(str));        
        for(int i=0;i<A.length-1;i++)ps.print(Double.toString(A[i])+" ");
        ps.println(Double.toString(A[A.length-1]));        
        ps.close();
    }   
    public static void broj_u_fajl(double broj,String str)throws Exception{
        PrintStream ps=new PrintStream(new FileOutputStream(str));       
        ps.println(broj);   
        ps.close();
    }    
}
