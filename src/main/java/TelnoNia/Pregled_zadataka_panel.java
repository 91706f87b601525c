/*
 * Shows a paged list of tasks from Zadaci, five rows per page, with a delete button and a text
 * line per row under a label showing the server connection state. The constructor lays out the
 * rows once at fixed positions. refresh rereads the task count and the current page, then moves
 * back into view only the buttons it needs. The shared index tren is changed by the paging and
 * delete listeners, and each of them ends by calling refresh.
 */
package TelnoNia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Pregled_zadataka_panel extends JPanel {
	/**
	 * tren is the absolute index of the first task on the page, uk is the task count from the last
	 * refresh, br is the number of rows per page, and odozgo_dokle is the y coordinate of the next
	 * row.
	 */
	private int tren=0, uk, br=5, odozgo_dokle=100;
	private JButton[] but=new JButton[br];
	private JLabel[] lab=new JLabel[br];
	private JLabel  lab1;
	//****************************************************************************************************************
	public Pregled_zadataka_panel() {
		odozgo_dokle=100;
		//****************************************************************************************************************
		lab1=new JLabel();lab1.setBounds(100, 20, 300, 40);
		add(lab1);
		// Rows start at y=100 and step by 40, so the five rows sit at 100, 140, 180, 220 and 260,
		// above the paging buttons at 350.
		for(int i=0; i<br; i++){
			but[i]=new JButton("Obrisi");
			but[i].setBounds(100, odozgo_dokle, 70, 25);
			// Each listener keeps its row number i, not a task index, so the same button deletes
			// whichever task is on that row of the current page.
			but[i].addActionListener(new Osluskivac_obrisi(i));
			add(but[i]);
			lab[i]=new JLabel();
			lab[i].setBounds(200, odozgo_dokle, 600, 25);
			add(lab[i]);
			
			odozgo_dokle+=40;
			}
		//****************************************************************************************************************
		JButton but1=new JButton("Previous");but1.setBounds(100, 350, 100, 25);
		but1.addActionListener(new Osluskivac_previous());
		add(but1);
		//****************************************************************************************************************
		JButton but2=new JButton("Next");but2.setBounds(200, 350, 100, 25);
		but2.addActionListener(new Osluskivac_next());
		add(but2);
		//****************************************************************************************************************
		JButton but3=new JButton("Refresh");but3.setBounds(100, 400, 100, 25);
		but3.addActionListener(new Osluskivac_refresh());
		add(but3);
		//****************************************************************************************************************
		JButton but4=new JButton("Back");but4.setBounds(200, 400, 100, 25);
		but4.addActionListener(new Osluskivac_back());
		add(but4);
		//****************************************************************************************************************
		this.setLayout(null);
	}//konstruktor
	//****************************************************************************************************************
	public void refresh(){
		if(Staticki_podaci.stanje==0){lab1.setText("Veza sa serverom nije uspostavljena.");lab1.setForeground(Color.red);}
		else {lab1.setText("Veza sa serverom je uspostavljena.");lab1.setForeground(new Color(0, 170, 30));}
		// Buttons are hidden by shrinking them to zero size rather than removed, so the listeners
		// added in the constructor stay attached for later pages.
		for(int i=0; i<br; i++){but[i].setBounds(0, 0, 0, 0);lab[i].setText("");}
		uk=Zadaci.broj_zadataka();
		odozgo_dokle=100;
		// The page holds min(br, uk-tren) tasks; with uk=12 and tren=10, only two rows are filled
		// and the other three stay blank and hidden.
		Sve_o_zadatku[] sve=new Sve_o_zadatku[min(br,uk-tren)];
		sve=Zadaci.dohvati_sve_o_zadataku(tren, min(br,uk-tren));
		for(int i=tren; i<min(tren+br,uk); i++){
			but[i-tren].setBounds(100, odozgo_dokle, 70, 25);
			//***********************************************************************************
			String stanje="zad. jos uvek nije poslat serveru";
			stanje=sve[i-tren].stanje;
			stanje=sve[i-tren].stanje;
			//***********************************************************************************
			String[] str_n={"solve","calculate","getLUDecomposition","getEigenvalueDecomposition"
					        ,"getInverseMatrix","getMatrixDeterminant"};

			// op is 1-based, so op 1 shows as solve and op 6 as getMatrixDeterminant.
			String str="op("+str_n[sve[i-tren].pz.op-1]+")"+" izv("+sve[i-tren].pz.izvoriste+") dod("+sve[i-tren].pz.dodatne_vred+")"
			+" od("+sve[i-tren].pz.odrediste+")          "+stanje;
			lab[i-tren].setText(str);
			odozgo_dokle+=40;
		}
	}
	//****************************************************************************************************************
	private int min(int br1, int br2){if(br1<br2) return br1; else return br2;}
	//****************************************************************************************************************
	private class Osluskivac_obrisi implements ActionListener{
		private int br;
		public Osluskivac_obrisi(int br){this.br=br;}
		public void actionPerformed(ActionEvent e){
			// tren+br turns the row number into the task's absolute index; here br is the
			// listener's own row field, which hides the panel's page size.
			Zadaci.obrisi(tren+br);
			refresh();
		}
	}
	//****************************************************************************************************************
	private class Osluskivac_previous implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(tren!=0) tren-=br;
			refresh();
		}
	}
	//****************************************************************************************************************
	private class Osluskivac_next implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Advances only if a task exists past this page: with uk=12, tren goes 0, 5, 10 and
			// stops there because 15 is not below 12.
			if(tren+br<uk) tren+=br;
			refresh();
		}
	}
	//****************************************************************************************************************
	private class Osluskivac_refresh implements ActionListener{
		public void actionPerformed(ActionEvent e){
			refresh();
		}
	}
	//****************************************************************************************************************
	private class Osluskivac_back implements ActionListener{
		public void actionPerformed(ActionEvent e){
			Forma f=Staticki_podaci.f;
			f.glavni.refresh();
			f.getContentPane().removeAll();
			f.getContentPane().add(f.glavni);
			f.repaint();
		}
	}
	//****************************************************************************************************************
	
	
}
