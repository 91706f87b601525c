/*
 * Starts the program by building the main window and storing it in Staticki_podaci.f, where the
 * close handler looks it up.
 */
package ralrevan;

public class Main{
    public static void main(String[]args)throws Exception{        
        Staticki_podaci.f=new Forma();
    }    
}
