/*
 * Shows a Swing form with absolute layout that asks for the server IP, the port and the maximum
 * number of jobs. On OK it validates the input, stores it in Staticki_podaci, starts a
 * Thread_za_server on a new thread and swaps the frame's content to f.rp.
 */
package ralrevan;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Unos_ip_i_porta_servera_panel  extends JPanel{
	
	JLabel ip;
	JLabel port;
	JLabel br;
	JLabel obavestenje;
	
	JTextField tf_ip;
	JTextField tf_port;
	JTextField tf_br;
	
	public Unos_ip_i_porta_servera_panel(){

		setLayout(null);

		ip=new JLabel("ip adresa servera");
		ip.setBounds(50,100,150,25);
		add(ip);
		
		port=new JLabel("port na serveru");
		port.setBounds(50,140,200,25);
		add(port);
		
		br=new JLabel("max broj poslova");
		br.setBounds(50,180,200,25);
		add(br);
		
		tf_ip=new JTextField();
		tf_ip.setBounds(200,100,200,25);
		add(tf_ip);
		
		tf_port=new JTextField();
		tf_port.setBounds(200,140,100,25);
		add(tf_port);
	
		tf_br=new JTextField();
		tf_br.setBounds(200,180,100,25);
		add(tf_br);
	
		JButton but=new JButton("OK");
		but.setBounds(150,250,100,25);
		but.addActionListener(new Osluskivac());
		add(but);
		
		obavestenje=new JLabel();
		obavestenje.setBounds(100,300,300,25);
		obavestenje.setForeground(Color.RED);
		add(obavestenje);
	}
	
	private class Osluskivac implements ActionListener{
		
		public void actionPerformed(ActionEvent e){

			try
			{
				String str=tf_ip.getText();
				int br1=str.indexOf(".");
				if(br1==-1)	throw new Exception();
				int br2=str.indexOf(".",br1+1);
				if(br2==-1)	throw new Exception();
				int br3=str.indexOf(".",br2+1);
				if(br3==-1)	throw new Exception();
				Integer.parseInt(str.substring(0,br1));
				Integer.parseInt(str.substring(br1+1,br2));
				Integer.parseInt(str.substring(br2+1,br3));
				Integer.parseInt(str.substring(br3+1,str.length()));
				int port=Integer.parseInt(tf_port.getText());
				int br_poslova=Integer.parseInt(tf_br.getText());
				if(br_poslova>1000)	throw new Exception();
				
				Staticki_podaci.ip_servera=str;
				Staticki_podaci.port_servera=port;
				Staticki_podaci.br_poslova=br_poslova;
				
				// The runnable is kept in Staticki_podaci.t_s before its thread starts.
				new Thread(Staticki_podaci.t_s=new Thread_za_server(str,port,br_poslova)).start();
		
				Forma f=Staticki_podaci.f;
				f.getContentPane().removeAll();
				f.rp.refresh();
				f.getContentPane().add(f.rp);
		
				// Hiding and reshowing the frame makes the swapped content appear.
				f.setVisible(false);
				f.setVisible(true);
				
			}
			catch(Exception ex)
			{
				obavestenje.setText("Nekorektni uneti podaci");
			}
		}
	}
}
