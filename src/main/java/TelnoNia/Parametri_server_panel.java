/*
 * The server connection form, with ip and port fields. Submit and Stop share one position, and
 * refresh shows one and hides the other based on Staticki_podaci.stanje. Submit passes the raw
 * field texts to Staticki_podaci.povezi_se_sa_serverom, and Stop calls prekini_vezu; both then
 * refresh so the label and buttons follow the new state. The components are built once in the
 * constructor, so refresh must run before the panel is shown, or both buttons and an empty label
 * would appear.
 */
package TelnoNia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")

public class Parametri_server_panel extends JPanel {

    private JTextField[] tf=new JTextField[2];

    JButton but1;
    JButton but2;
    JButton but3;
    JButton but4;

    JLabel lab;

    private int leva_mar=100; // Leva margina.
    private int gornja_mar=100; // Gornja margina.

    private int odozgo_dokle; // Do koje linije je stigla gornja margina--zbog pozicioniranja komponenata.

    private String[] nazivi={"ip","port"};

    private String[] poruke={"Nemoguce je da dodate jos jedan zadatak.","Morate najpre obrisati neki od zadataka."};


    public Parametri_server_panel(){

        setLayout(null);

        // Both branches create the same empty label, and its text is set only in refresh.
        if(Staticki_podaci.stanje==0) {//Ako nema uspostavljene veze sa serverom.

            lab=new JLabel();
            lab.setBounds(100,20,300,40);
            this.add(lab);

        }
        else{//Ako je uspostavljena komunikacija sa serverom.

            lab=new JLabel();
            lab.setBounds(100,20,300,40);
            this.add(lab);

        }

        odozgo_dokle=gornja_mar;

        // The ip row is at 100 and the port row at 140. The cursor ends at 180, and adding 50 puts
        // Submit and Stop at 230.
        for(int i=0; i<2; i++){

            JLabel tek1=new JLabel(nazivi[i]);
            tek1.setBounds(leva_mar, odozgo_dokle, 150, 25);
            this.add(tek1);
            tf[i]=new JTextField();
            tf[i].setBounds(leva_mar+150,odozgo_dokle,200,25);
            this.add(tf[i]);
            odozgo_dokle+=40;
        }

        odozgo_dokle+=50;

        but1=new JButton("Submit");
        but1.setBounds(leva_mar+110,odozgo_dokle,100,25);
        but1.addActionListener(new Osluskivac_submit());
        this.add(but1);

        // This has the same bounds as Submit, so only the one left visible by refresh can be seen
        // and clicked.
        but2=new JButton("Stop");
        but2.setBounds(leva_mar+110,odozgo_dokle,100,25);
        but2.addActionListener(new Osluskivac_stop());
        this.add(but2);

        but3=new JButton("Refresh");
        but3.setBounds(leva_mar+110,odozgo_dokle+50,100,25);
        but3.addActionListener(new Osluskivac_refresh());
        this.add(but3);

        but4=new JButton("Back");
        but4.setBounds(leva_mar+110,odozgo_dokle+100,100,25);
        but4.addActionListener(new Osluskivac_back());
        this.add(but4);
    }

    public void refresh(){

        // With no connection, Submit is shown so the user can connect.
        if(Staticki_podaci.stanje==0){

            lab.setText("Veza sa serverom nije uspostavljena");
            lab.setForeground(Color.red);
            but2.hide();
            but1.show();
        }

        else {

            // With a connection, Stop replaces Submit in the same place.
            lab.setText("Veza sa serverom je uspostavljena");
            lab.setForeground(new Color(0,170,30));
            but1.hide();
            but2.show();
            
        }

    }

    private class Osluskivac_submit implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {

            // The port is passed as typed text, with no parsing or checking on this panel.
            Staticki_podaci.povezi_se_sa_serverom(tf[0].getText(),tf[1].getText());

            // Refreshing right after the call shows whether the connection state changed.
            Parametri_server_panel.this.refresh();

        }
    }

    private class Osluskivac_stop implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {

            // The refresh afterwards switches the visible button back once the state returns to 0.
            Staticki_podaci.prekini_vezu();

            Parametri_server_panel.this.refresh();
        }
    }

    private class Osluskivac_refresh implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {

            Parametri_server_panel.this.refresh();
        }
    }
    
    
    private class Osluskivac_back implements ActionListener{

	@Override
	public void actionPerformed(ActionEvent e){

		Forma f=Staticki_podaci.f;
		// The main menu label is refreshed first so it matches any connect or stop done on this
		// panel.
		f.glavni.refresh();
            	f.getContentPane().removeAll();
            	f.getContentPane().add(f.glavni);

            	f.repaint();
	}
    }
    
}
