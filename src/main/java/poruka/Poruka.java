/*
 * A serializable message that carries an operation request and its result: ids, an operation
 * string, two operands held as File or byte arrays, the result as String, File or byte array, and
 * client, status, group and description text. Its fields are package-private, so classes in this
 * package can read them without the accessors.
 */
package poruka;

import java.io.File;
import java.io.Serializable;

public class Poruka implements Serializable {

	long opId;
	/**
	 * poId starts at -1, while opId is 0 when the no-arg constructor is used.
	 */
	long poId=-1;
	String op = "";
	File op1 = null;
	File op2 = null;
        /**
         * The byte-array setters and getters pass the same array reference, so the caller and this
         * message share one array.
         */
        byte [] op11 = null;
        byte [] op22 = null;
	String rez = "";
	File rezultat = null;
        byte [] rezultat1 = null;
	String gr = "";
	int brNit = 0;
        String klijent="";
	String status = "";
	String temp="";
        String opis="";
	
	public Poruka (){
		this(0);
	}


	public Poruka(long id) {
	opId=id;
	}

	public void setOpId(long id){
		opId=id;
	}

	public long getOpId(){
		return opId;
	}
	
	public void setPoId(long id){
		poId=id;
	}

	public long getPoId(){
		return poId;
	}

	public void setOp (String opp){
		op = opp;
	}
	
	public String getOp (){
		return op;
	}

	public void setOp1(File opp){
		op1 = opp;
	}

	public File getOp1(){
		return op1;
	}

	public void setOp2(File opp){
		op2 = opp;
	}

	public File getOp2(){
		return op2;
	}

  public void setOp11(byte [] opp){
		op11 = opp;
	}

	public byte [] getOp11(){
		return op11;
	}

	public void setOp22(byte [] opp){
		op22 = opp;
	}

	public byte [] getOp22(){
		return op22;
	}

	public void setRez (String opp){
		rez = opp;
	}
	
	public String getRez (){
		return rez;
	}

	public void setRezultat(File opp){
		rezultat = opp;
	}

	public File getRezultat(){
		return rezultat;
	}

  public void setRezultat1(byte [] opp){
		rezultat1 = opp;
	}

	public byte [] getRezultat1(){
		return rezultat1;
	}
        
        
	
	/**
	 * Appends rather than replaces: from "", setGr("a") then setGr("b") leaves gr as "ab".
	 */
	public void setGr (String opp){
		gr =gr+opp;
	}
	
	public String getGr (){
		return gr;
	}
	
	public void setBrNit (int id){
		brNit=id;
	}

	public int getBrNit (){
		return brNit;
	}
        
        public String getKlijent(){
            return klijent;
        }
        
        public void setKlijent(String k){
            klijent=k;
        }
         
	public void setStatus (String opp){
		status = opp;
	}
	
	public String getStatus (){
		return status;
	}

	public void setTemp (String opp){
		temp = opp;
	}
	
	public String getTemp (){
		return temp;
	}
        public void setOpis(String opp){
            opis=opp;
        }
        public String getOpis(){
            return opis;
        }
}
