package newpackage;

public class Main {
    public static void main(String args[]) throws Exception
    {   
        try{
            Zadaci.ponisti_prijeme();
            Zadaci.svi_spremni_za_rs();
            
            Zadaci.uvid();
            
            Staticki_podaci.f=new Forma();
        }
        catch (Exception e) {System.out.println(e);}
    }
}
