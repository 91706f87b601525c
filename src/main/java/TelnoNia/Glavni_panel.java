/*
 * The main menu. It has a status label and four buttons. Three of them each refresh a target panel
 * from Forma and make it the only content of the frame; the fourth re-reads Staticki_podaci.stanje
 * to update the label. The frame and its panels are reached through Staticki_podaci.f, so that
 * field must be set before any button is pressed.
 */
package TelnoNia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Glavni_panel extends JPanel {

    /**
     * This label is empty until refresh sets its text, so refresh must run before the panel is
     * first shown.
     */
    JLabel lab;

    public Glavni_panel(){

        this.setLayout(null);


        lab=new JLabel();
        lab.setBounds(100,20,300,40);
        this.add(lab);


        JButton but1=new JButton("Dodavanje zadatka");
        but1.setBounds(100,100,250,25);
        but1.addActionListener(new Osluskivac_dodavanje());
        this.add(but1);

        JButton but2=new JButton("Pregled zadataka");
        but2.setBounds(100,150,250,25);
        but2.addActionListener(new Osluskivac_pregled());
        this.add(but2);

        JButton but3=new JButton("Podesavanje parametara servera");
        but3.setBounds(100,200,250,25);
        but3.addActionListener(new Osluskivac_parametri());
        this.add(but3);

	JButton but4=new JButton("Refresh");
        but4.setBounds(100,250,250,25);
        but4.addActionListener(new Osluskivac_refresh());
        this.add(but4);
    }

    /**
     * State 0 shows a red "not connected" message; any other value shows a green "connected"
     * message.
     */
    public void refresh(){

        if(Staticki_podaci.stanje==0) {

            lab.setText("Veza sa serverom nije uspostavljena.");
            lab.setForeground(Color.red);
        }
        else {

            lab.setText("Veza sa serverom je uspostavljena.");
            lab.setForeground(new Color(0,170,30));
        }
    }

    private class Osluskivac_dodavanje implements ActionListener{

        public  void actionPerformed(ActionEvent e){

            Forma f=Staticki_podaci.f;
            // Refreshing before the swap makes the form reflect the current connection state and
            // free task room.
            f.dz.refresh();

            f.getContentPane().removeAll();
            f.getContentPane().add(f.dz);
	    
            // Hiding and showing the frame makes it display the newly added panel.
            f.setVisible(false);
            f.setVisible(true);

        }
    }

    private class Osluskivac_pregled implements ActionListener{

        public  void actionPerformed(ActionEvent e){

            Forma f=Staticki_podaci.f;
	    // Rebuilds the task list before it is shown.
	    f.pz.refresh();
            f.getContentPane().removeAll();
            f.getContentPane().add(f.pz);

            f.setVisible(false);
            f.setVisible(true);

        }
    }


    private class Osluskivac_parametri implements ActionListener{

        public  void actionPerformed(ActionEvent e){

            Forma f=Staticki_podaci.f;

            f.getContentPane().removeAll();
	    // The refresh decides which of the overlapping Submit and Stop buttons is visible.
	    Staticki_podaci.f.ps.refresh();
            f.getContentPane().add(Staticki_podaci.f.ps);

            f.setVisible(false);
            f.setVisible(true);
        }
    }

    private class Osluskivac_refresh implements ActionListener{

	@Override
	public void actionPerformed(ActionEvent e){

		// Only the status label changes; the buttons stay the same.
		Glavni_panel.this.refresh();
	}
    }



}
