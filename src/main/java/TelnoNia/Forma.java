/*
 * The 900×500 main window creates one instance of each panel. Other classes swap these panels into
 * its content pane through Staticki_podaci.f.
 */
package TelnoNia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class Forma extends JFrame {

    Dodavanje_zadatka_panel dz=new Dodavanje_zadatka_panel();
    Pregled_zadataka_panel pz=new Pregled_zadataka_panel();
    Parametri_server_panel ps=new Parametri_server_panel();
    Glavni_panel glavni=new Glavni_panel();
    Greska_panel greska=new Greska_panel();


    public Forma(){

        this.setSize(900,500);
        this.addWindowListener(new Osluskivac());
    }

    private class Osluskivac extends WindowAdapter{

	    @Override
	    public void windowClosing(WindowEvent e){

		// Closing marks the connection state as 0 before the window is disposed.
		Staticki_podaci.stanje=0;

	        Staticki_podaci.f.dispose();

	    }
    }
}
