package TelnoNia;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class Main {

    public static void main(String[] args){

        // The empty file is created only when sistemski_fajl_1.txt is absent, and before the form
        // is built and sve_ok runs.
        if(!new java.io.File("sistemski_fajl_1.txt").exists()) Zadaci.formiraj_prazan_fajl();
        Staticki_podaci.f=new Forma();


        if(Zadaci.sve_ok()) {

            Staticki_podaci.f.glavni.refresh();
            Staticki_podaci.f.getContentPane().add(Staticki_podaci.f.glavni);//Ako nema problema, otvara se glavni panel.
        }
        else Staticki_podaci.f.getContentPane().add(Staticki_podaci.f.greska);//Ako je doslo do greske, otvara se panel sa porukom o gresci.

        Staticki_podaci.f.setVisible(true);
    }

    /**
     * Writes a 2000 x 2000 grid to aa1.txt, numbered from 1 to 4,000,000 row by row, so row i ends
     * with (i+1)*2000. Any exception is swallowed.
     */
    public static void f(){

        try{
		
		PrintStream ps=new PrintStream(new FileOutputStream("aa1.txt"));

		int br=0;
		for(int i=0; i<2000; i++){

			for(int j=0; j<2000; j++){

				br++;
				ps.print(br+".0000000000"+" ");
			}

			ps.println();
		}
        }catch(Exception e){}


    }
    

}
