/*
 * Builds the form for adding a task, and rebuilds it on every refresh call. It shows the
 * connection status from Staticki_podaci.stanje. If Zadaci.ima_mesta reports no room, it shows
 * only a message and a back button; otherwise it shows an operation combo box, four text fields
 * and two ways to add a task. Both ways fill a Parametri_zadatka whose op is the 1-based operation
 * position, pass it to Zadaci.dodaj_zad, and on success replace the form with a confirmation. The
 * field index is shared between the combo box listener and the plain add action.
 */
package TelnoNia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
//Panel za dodavanje novog zadatka.
public class Dodavanje_zadatka_panel extends JPanel {

    /**
     * A new combo box is created on each refresh; the listeners read the current one.
     */
    private JComboBox op;
    /**
     * Holds the operation code (combo position plus one), so 1 means solve.
     */
    private byte index=1; // Promenljiva za pracenje izbora sa combo boxa.

    /**
     * Slots 0 to 2 hold source, extra values and destination for the plain add; slot 3 holds the
     * path of a task file.
     */
    private JTextField[] tf=new JTextField[4]; // Tabela sa text fildovima.

    private int leva_mar=100; // Leva margina.
    private int gornja_mar=100; // Gornja margina.

    private int odozgo_dokle; // Do koje linije je stigla gornja margina--zbog pozicioniranja komponenata.


    /**
     * The label order matches the tf slots.
     */
    private String[] nazivi={"Izvorište","Dodatne vrednosati","Odredište","Dodaj pomoću fajla"};

    private String[] poruke={"Nemoguce je da dodate jos jedan zadatak.","Morate najpre obrisati neki od zadataka."};

    private JLabel obavestenje=new JLabel(); // Labela u kojoj se iscrtava poruka o gresci pri dodavanju zadatka.




    public Dodavanje_zadatka_panel(){

        setLayout(null);//Bicemo rucno menjali poziciju elemenata.

    }

    public void refresh(){

        // Everything is rebuilt from scratch. Without removeAll, components from earlier calls or
        // from the success screen would stay stacked on the panel.
        this.removeAll();
        // Reset so that index matches the fresh combo box, which starts on its first item.
        index=1;


        JLabel lab=new JLabel();
        lab.setBounds(100,20,300,40);
        if(Staticki_podaci.stanje==0) {

            lab.setText("Veza sa serverom nije uspostavljena.");
            lab.setForeground(Color.red);
        }
        else {

            lab.setText("Veza sa serverom je uspostavljena.");
            lab.setForeground(new Color(0,170,30));
        }
        this.add(lab);


        odozgo_dokle=gornja_mar;

        // The early return means no combo box or text fields are created in this state.
        if(!Zadaci.ima_mesta()){/** Ako nema mesta za novi zadatak.*/

            for(int i=0; i<2; i++){

                JLabel lab1=new JLabel(poruke[i]);
                lab1.setBounds(leva_mar,odozgo_dokle,300,25);
                this.add(lab1);
                odozgo_dokle+=30;

            }

            odozgo_dokle+=30;

            JButton but=new JButton("Nazad");
            but.setBounds(leva_mar+50,odozgo_dokle,100,25);
            but.addActionListener(new Osluskivac_nazad());
            this.add(but);

            return;
        }

        // The list order defines the op codes, solve=1 through getMatrixDeterminant=6. It must
        // stay in the same order as komande in the file parser.
        op=new JComboBox(new String[]{"solve","calculate","getLUDecomposition","getEigenvalueDecomposition","getInverseMatrix","getMatrixDeterminant"});
        op.addItemListener(new Osluskivac_cb());
        op.setBounds(leva_mar+150,odozgo_dokle,200,25);
        odozgo_dokle+=40;
        this.add(op);

        // Each row moves down 40 px. The combo box sits at 100, the rows at 140, 180, 220 and 260,
        // and the cursor ends at 300; adding 30 puts the add buttons at 330 and Nazad at 380.
        for(int i=0; i<4; i++){


            JLabel lab1 = new JLabel(nazivi[i]);
            lab1.setBounds(leva_mar, odozgo_dokle, 150, 25);
            this.add(lab1);
            tf[i] = new JTextField();
            tf[i].setBounds(leva_mar + 150, odozgo_dokle, 200, 25);
            odozgo_dokle += 40;
            this.add(tf[i]);

        }

        odozgo_dokle+=30;

        JButton but1=new JButton("Dodaj obično");
        but1.setBounds(leva_mar+50,odozgo_dokle,150,25);
        but1.addActionListener(new Osluskivac_dodaj());
        this.add(but1);

        JButton but2=new JButton("Nazad");
        but2.setBounds(leva_mar+150,odozgo_dokle+50,100,25);
        but2.addActionListener(new Osluskivac_nazad());
        this.add(but2);

        JButton but3=new JButton("Dodaj pomoću fajla");
        but3.setBounds(leva_mar+200,odozgo_dokle,150,25);
        but3.addActionListener(new Osluskivac_dodaj_fajl());
        this.add(but3);



        odozgo_dokle+=90;


        // The error label is cleared on each rebuild and placed at 420, below all the buttons.
        obavestenje.setForeground(Color.RED);
        obavestenje.setText("");
        obavestenje.setBounds(leva_mar, odozgo_dokle, 300, 30);
        this.add(obavestenje);

    }


    private class Osluskivac_cb implements ItemListener{

        @Override
        public void itemStateChanged(ItemEvent e) {

            // getSelectedIndex is 0-based, so choosing getInverseMatrix (position 4) gives op 5.
            index=(byte)(op.getSelectedIndex()+1);

        }
    }

    private class Osluskivac_nazad implements ActionListener{

        public  void actionPerformed(ActionEvent e){

            // Swaps the frame back to the main menu panel; the form itself is left as it is until
            // the next refresh.
            Forma f=Staticki_podaci.f;
            f.getContentPane().removeAll();
            f.getContentPane().add(f.glavni);

            f.repaint();

        }

    }

    private class Osluskivac_dodaj implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {

            Forma f=Staticki_podaci.f;
            Parametri_zadatka p=new Parametri_zadatka();

            p.op=index;

            p.izvoriste=tf[0].getText();
            p.dodatne_vred=tf[1].getText();
            p.odrediste=tf[2].getText();

            // A '#' in any of the three fields rejects the input before Zadaci is called.
            if(p.izvoriste.indexOf("#")==-1 && p.dodatne_vred.indexOf("#")==-1 && p.odrediste.indexOf("#")==-1) {

                // On a false result the form stays in place and only the error text changes.
                if(!Zadaci.dodaj_zad(p)){//Ako zadatak nije dodat.


                    obavestenje.setText("Postoji problem sa podacima koje ste uneli");
                }
                else { /** Zadatak je uspesno dodat.*/


                    // On success the form is removed, so only the Nazad button is left; a new task
                    // needs a new refresh.
                    Dodavanje_zadatka_panel.this.removeAll();

                    JLabel lab=new JLabel("Uspesno dodat zadatak");
                    lab.setBounds(100,100,300,30);
                    Dodavanje_zadatka_panel.this.add(lab);

                    JButton but=new JButton("Nazad");
                    but.setBounds(130,160,100,25);
                    but.addActionListener(new Osluskivac_nazad()); // Na klik zeljen osluskivac.
                    Dodavanje_zadatka_panel.this.add(but);

                }
            }
            else obavestenje.setText("Postoji problem sa podacima koje ste uneli");/**Test za to da li je u nekom text polju
             korisnik zadao simbol #.*/


            f.repaint();/** Repaint, da bi se iscrtale promene.*/
        }
    }

    private class Osluskivac_dodaj_fajl implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {

            try{
                Parametri_zadatka p=new Parametri_zadatka();
                InputStream is;
                // The text in the fourth field is used directly as the file path.
                is=new FileInputStream(tf[3].getText());

                byte[] dat=new byte[is.available()];
                is.read(dat);
                is.close();
                // Turning CRLF into LF and then every LF into CRLF makes every line end in "\r\n".
                // That is why each value below is cut at newline-1, which drops the '\r'.
                String sadrzaj=new String(dat).replace("\r\n","\n").replace("\n","\r\n");

                // The file must have, in order, the lines command=, inMatrix=, data= (only for op
                // 1 or 2) and result=. The exception texts "1" to "12" only tell which check
                // failed; the user sees one generic message.
                int lok1=sadrzaj.indexOf("\n");

                if(lok1==-1) throw new Exception("1");

                int lok_j=sadrzaj.indexOf("=");

                // The '=' must come before the first newline; otherwise it belongs to a later
                // line.
                if(lok_j==-1 || lok_j>=lok1) throw new Exception("3");

                if(!sadrzaj.substring(0,lok_j).equals("command")) throw new Exception("2");

                // For "command=solve\r\n", '=' is at 7 and '\n' at 14, so substring(8,13) gives
                // "solve".
                String command=sadrzaj.substring(lok_j+1,lok1-1);

                boolean nadjen=false;

                String[] komande={"solve","calculate","getLUDecomposition","getEigenvalueDecomposition","getInverseMatrix","getMatrixDeterminant"};

                for(int i=0; i<komande.length; i++){

                    if(komande[i].equals(command)) {

                        // This uses the same position+1 code as the combo box; setting i to the
                        // length ends the loop at the first match.
                        p.op=(byte)(i+1);
                        nadjen=true;
                        i=komande.length;

                    }
                }

                if(!nadjen) throw new Exception("4");

                // The second line must be inMatrix, and its value becomes the source.
                int lok2=sadrzaj.indexOf("\n",lok1+1);

                if(lok2==-1) throw new Exception("5");

                lok_j=sadrzaj.indexOf("=",lok1+1);

                if(lok_j==-1 || lok_j>=lok2) throw new Exception("7");

                if(!sadrzaj.substring(lok1+1,lok_j).equals("inMatrix"))throw new Exception("6");

                p.izvoriste=sadrzaj.substring(lok_j+1,lok2-1);

                lok1=lok2;


                // Operations 3 to 6 have no data line, so their extra values stay empty.
                p.dodatne_vred="";

                if(p.op<=2) {//Ako je operacija solve ili calculate dolazi jos jedan parametar komande.

                    lok2=sadrzaj.indexOf("\n",lok1+1);

                    if(lok2==-1) throw new Exception("8");

                    lok_j=sadrzaj.indexOf("=",lok1+1);

                    if(lok_j==-1 || lok_j>=lok2) throw new Exception("10");

                    if(!sadrzaj.substring(lok1+1,lok_j).equals("data"))throw new Exception("9");

                    p.dodatne_vred=sadrzaj.substring(lok_j+1,lok2-1);

                    lok1=lok2;
                }

                lok2=sadrzaj.indexOf("\n",lok1+1);

                // The last line may lack a newline. Setting lok2 to length+1 makes lok2-1 equal
                // the length, so the value runs to the end of the text. Anything after the result
                // line is ignored.
                if(lok2==-1) lok2=sadrzaj.length()+1;

                lok_j=sadrzaj.indexOf("=",lok1+1);

                if(lok_j==-1 || lok_j>=lok2) throw new Exception("12");

                if(!sadrzaj.substring(lok1+1,lok_j).equals("result")) throw new Exception("11");

                p.odrediste=sadrzaj.substring(lok_j+1,lok2-1);

                // This follows the same success and failure handling as the plain add.
                if(!Zadaci.dodaj_zad(p)){//Ako zadatak nije dodat.


                    obavestenje.setText("Postoji problem sa podacima koje ste uneli");
                }
                else { /** Zadatak je uspesno dodat.*/


                    Dodavanje_zadatka_panel.this.removeAll();

                    JLabel lab=new JLabel("Uspesno dodat zadatak");
                    lab.setBounds(100,100,300,30);
                    Dodavanje_zadatka_panel.this.add(lab);

                    JButton but=new JButton("Nazad");
                    but.setBounds(130,160,100,25);
                    but.addActionListener(new Osluskivac_nazad()); // Na klik zeljen osluskivac.
                    Dodavanje_zadatka_panel.this.add(but);

                }
            }
            catch(Exception ee){
                // Any exception, from a missing file to a failed format check, ends up here and
                // shows the generic message.
                System.out.println(ee);
                obavestenje.setText("Postoji problem sa podacima koje ste uneli");
            }

            // Repaint runs on both paths so the new label text or success screen appears.
            Forma f=Staticki_podaci.f;
            f.repaint();
        }

    }
}
