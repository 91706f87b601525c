/*
 * Creates the client counter file if it does not exist, runs Zadaci startup steps, then opens the
 * main window; any exception is printed and ends startup.
 */
package newpackage;

public class Main {
    public static void main(String args[]) throws Exception
    {   
        try{
            if(!new java.io.File("sistemski_fajl_broj_klijenata.txt").exists()) Klijenti.formiraj_pocetno();
            Zadaci.ponisti_prijeme();
            Zadaci.svi_spremni_za_rs();
            
            Zadaci.uvid();
            
            Staticki_podaci.f=new Forma();
        }
        catch (Exception e) {System.out.println(e);}
    }
}
