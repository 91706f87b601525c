/*
 * Swing window for a workstation that shows the server address, port, job limit and job time
 * limit, filled in from WorkStation's static fields, plus one button that toggles the connection.
 * Each press copies the edited values back into those shared statics first, so the threads it
 * starts read the new settings. Connecting starts a WorkStationHello and a WorkStationT, and
 * disconnecting calls shutdown on both.
 */
package rs.ac.bg.etf.kdp.workstation;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.NumParser;

@SuppressWarnings("serial")
public class GUIWorkStation extends JFrame implements Consts{
	JPanel jpa= new JPanel(); //za adresu i port, jb1 je stanje konekcije
	JPanel jpb= new JPanel(); //za maksimalni broj poslova
	JPanel jpc= new JPanel(); //za maksimalno vreme
	JLabel jl1= new JLabel("Adresa servera:");
	JTextField jtf1= new JTextField(WorkStation.serverAddr);
	JLabel jl2= new JLabel("port:");
	JTextField jtf2= new JTextField(Integer.toString(WorkStation.serverPort));
	JButton jb1= new JButton("Uspostavi vezu");
	JLabel jl3= new JLabel("Maks. br. poslova:");
	JTextField jtf3= new JTextField(Integer.toString(WorkStation.maxJobs));
	JLabel jl4= new JLabel("Maks. vreme izvršavanja posla:");
	JTextField jtf4= new JTextField(Integer.toString(WorkStation.maxJobTime));
	/**
	 * Button mode: 1 means disconnected, so the next press connects; 2 means connected, so the
	 * next press disconnects.
	 */
	int jb1State= 1;
	WorkStationT ws= null;
	WorkStationHello wsh= null;
	public GUIWorkStation(){
		super("Radna stanica");
		this.setResizable(false);
		jtf1.setColumns(9);
		jtf2.setColumns(4);
		jtf3.setColumns(3);
		jtf4.setColumns(5);
		jb1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				WorkStation.serverAddr= jtf1.getText().trim();
				WorkStation.serverPort= NumParser.toInt(jtf2.getText());
				WorkStation.maxJobs= NumParser.toInt(jtf3.getText());
				WorkStation.maxJobTime= NumParser.toInt(jtf4.getText());
				// Negative job limits become 0 and times under 60 become 60, and the clamped
				// values are written back into the fields, so an entered time of 30 shows as 60.
				if(WorkStation.maxJobs<0)
					WorkStation.maxJobs= 0;
				if(WorkStation.maxJobTime<60)
					WorkStation.maxJobTime= 60;
				jtf3.setText(Integer.toString(WorkStation.maxJobs));
				jtf4.setText(Integer.toString(WorkStation.maxJobTime));
				if(jb1State==1){
					jb1.setEnabled(false);
					wsh= new WorkStationHello();
					// New thread objects are built on every connect because a Java Thread can be
					// started only once.
					ws= new WorkStationT();
					wsh.start();
					ws.start();
					jb1.setText("Prekini vezu");
					jb1State= 2;
					jb1.setEnabled(true);
				}else{
					jb1.setEnabled(false);
					// Shutdown errors are dropped so the button still returns to the connect
					// state.
					if(wsh!=null)
						try { wsh.shutdown(); } catch (Exception e) { }
					if(ws!=null)
						try { ws.shutdown(); } catch (Exception e) { }
					jb1.setText("Uspostavi vezu");
					jb1State= 1;
					jb1.setEnabled(true);
				}
			}});
		setLayout(new FlowLayout(FlowLayout.LEADING));
		jpa.add(jl1);
		jpa.add(jtf1);
		jpa.add(jl2);
		jpa.add(jtf2);
		jpa.add(jb1);
		jpb.add(jl3);
		jpb.add(jtf3);
		jpc.add(jl4);
		jpc.add(jtf4);
		add(jpa);
		add(jpb);
		add(jpc);
		setSize(460, 120);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
