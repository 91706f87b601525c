/*
 * Builds the server's control window: a row with start and stop buttons and a port field, and two
 * tables over the shared Server.workstations and Server.jobs maps. Each table reads through an
 * anonymous MapDataModel whose rows come from getRow, so row order follows the map's value
 * iteration order. Start parses the port, then creates and starts a ServerT and a
 * ServerUpdateState; stop shuts both down and empties the workstation map. A background thread
 * fires a full data-changed event on both models once per second, so the tables pick up changes
 * that other threads make to the maps.
 */
package rs.ac.bg.etf.kdp.server;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.MapDataModel;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.WorkStationDescriptor;

/****************************************************************************
*
* CLASS:             GUIServer
*
* DESCRIPTION:       Graficki impelemtnet servera u distribuiranom
                     racunarskom sistemu.
*
*****************************************************************************/
public class GUIServer extends JFrame implements Consts{

  /** Podpanel u kom se nalaze start i stop dugme i polje za ucitavanje porta*/
  JPanel jpa=new JPanel(), jpb=new JPanel();
  /** Dugme za startovanje servera */
  JButton jb1=new JButton("Pokreni"),
  /** Dugme za zaustavljanje rada servera */
  jb2=new JButton("Zaustavi");
  /** Oznaka u koju ide tekst "Port:"*/
  JLabel jl1=new JLabel("     Port:");
  /** Polje u koje unosimo port*/
  JTextField jtf1=new JTextField(Integer.toString(DEFAULT_SERVER_PORT));
  /** Objekat klase ServerUpdateState*/
  ServerUpdateState sus;

  /** Konstruktor GUIServer. Stvaranje permanentnog oblika grafickog interfejsa */
  public GUIServer() {
    super("Server");
    setResizable(false);

    // Four columns are enough for a four-digit port such as the default 4001.
    jtf1.setColumns(4);
    
    JLabel jlWorkStations = new JLabel("Dostupne radne stanice:                       ");
    JLabel jlJobs = new JLabel("Poslovi na serveru:                           ");

    // Stvaranje odgovarajuceg tabelarskog prikaza
    DateFormat dat=DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    // Two columns per workstation; getRow picks the descriptor at the row index among the map's
    // values, and returns null for an index at or beyond the count cached by the last getRowCount.
    MapDataModel
    workstationsDataModel = new MapDataModel(Server.workstations) {
          public int getColumnCount() { return 2; }
          public Object getValueAt(int row, int col) {
              WorkStationDescriptor ws = (WorkStationDescriptor)getRow(row);
              String rval;

              switch (col) {
                case 0:
                  rval = ws.ipAddr.toString().substring(1);
                  break;
                case 1:
                  // lastResponseTime holds epoch milliseconds, which are rendered with the medium
                  // date-time format created above.
                  rval = dat.format(new Date(ws.lastResponseTime));
                  break;
                default:
                  rval = "";
              }

              return rval;
          }
          public String getColumnName(int col) {
              String rval;

              switch (col) {
                case 0:
                  rval = "IP adresa";
                  break;
                case 1:
                  rval = "Poslednji kontakt";
                  break;
                default:
                  rval = "";
              }

              return rval;
          }
        },
    jobsDataModel = new MapDataModel(Server.jobs) {
          // Five columns per job: ID, short status, arrival time, last change and the workstation
          // address.
          public int getColumnCount() { return 5; }
          public Object getValueAt(int row, int col) {
              JobDescriptor jb = (JobDescriptor)getRow(row);
              String rval;

              switch (col) {
                 case 0:
                  rval = Long.toString(jb.ID); break;
                case 1:
                  // Maps the enum to its label by position, so the order of SHORT_STATUS_DESC must
                  // match Status: READY (ordinal 0) shows "Ready" and ABORTED (ordinal 5) shows
                  // "Aborted".
                  rval = SHORT_STATUS_DESC[jb.status.ordinal()]; break;
                case 2:
                  rval = dat.format(new Date(jb.timeOfArrival)); break;
                case 3:
                  rval = dat.format(new Date(jb.lastResponseTime)); break;
                case 4:
                  // Same leading-character strip as the workstation address column.
                  rval = jb.runningOn.toString().substring(1); break;
                default:
                  rval = "";
              }

              return rval;
          }
          public String getColumnName(int col) {
              String rval;

              switch (col) {
                 case 0:
                  rval = "Broj"; break;
                case 1:
                  rval = "Status"; break;
                case 2:
                  rval = "Vreme prijema"; break;
                case 3:
                  rval = "Poslednja promena"; break;
                case 4:
                  rval = "Izvršava se na"; break;
                default:
                  rval = "";
              }

              return rval;
          }
        };

    JTable workstationsTable = new JTable(workstationsDataModel); //stvara tabelu i puni je podacima iz modela podataka
    workstationsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); //iskljucuje automatsku promenu velicine kolona
    JScrollPane workstationsScrollPane = new JScrollPane(workstationsTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS); //stvara scrollPane koji sadrzi stvorenu tabelu
    workstationsScrollPane.setPreferredSize(new Dimension(470,100)); //postavlja zeljenu velicinu prikaza tabele

    JTable jobsTable = new JTable(jobsDataModel);
    jobsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JScrollPane jobsScrollPane = new JScrollPane(jobsTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                           JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jobsScrollPane.setPreferredSize(new Dimension(470,100));

    // The workstation widths sum to 451 and the job widths to 452, just under the 470-pixel pane
    // width set above.
    workstationsTable.getColumnModel().getColumn(0).setPreferredWidth(200);
    workstationsTable.getColumnModel().getColumn(1).setPreferredWidth(251);
    jobsTable.getColumnModel().getColumn(0).setPreferredWidth(30);
    jobsTable.getColumnModel().getColumn(1).setPreferredWidth(50);
    jobsTable.getColumnModel().getColumn(2).setPreferredWidth(125);
    jobsTable.getColumnModel().getColumn(3).setPreferredWidth(125);
    jobsTable.getColumnModel().getColumn(4).setPreferredWidth(122);


    //na pritisak dugmeta pokrece se server a dugme postaje nedostupno
    jb1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Disabling start keeps a second server thread from being started while one runs; the stop
        // handler re-enables it.
        jb1.setEnabled(false);
        try {
          // Server.port is updated before ServerT is built, so the static field holds the port the
          // new server was given.
          Server.port=NumParser.toInt(jtf1.getText());
          Server.serverT=new ServerT(Server.port);
        } catch(Exception e) {}
        Server.serverT.start();
        // A new ServerUpdateState is created on every start, paired with the ServerT just started.
        sus=new ServerUpdateState();
        sus.start();
      }
    });

    //na pritisak dugmeta zaustavlja se server i brise se lista radnih stanica
    jb2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // The update state is shut down before the server thread; any exception from either,
          // including pressing stop before start while sus is still null, is swallowed so the list
          // is still cleared and start re-enabled.
          sus.shutdown();
          Server.serverT.shutdown();
        } catch(Exception e) {}
        // Locks the map because the table models and the server's select methods synchronize on
        // the same object.
        synchronized(Server.workstations) {
          Server.workstations.clear();
        }
        jb1.setEnabled(true);
      }
    });

    //pozicioniranje komponenti
    setLayout(new FlowLayout(FlowLayout.LEADING));
    // Start, stop, the port label and the port field share one panel, so they stay on one row of
    // the flow layout.
    jpa.add(jb1); jpa.add(jb2); jpa.add(jl1); jpa.add(jtf1);
    add(jpa);
    add(jpb);
    add(jlWorkStations);
    add(workstationsScrollPane);
    add(jlJobs);
    add(jobsScrollPane);

    //podesavanje glavnog prozora
    setSize(480,330);
    // Closing the window exits the JVM, which also ends the refresh thread and any threads the
    // server started.
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    //azuriranje vrednosti podataka tabele u pozadini
    Thread t = new Thread() {
        public void run() {
          while (true) {
            // Each event makes the JTable re-query getRowCount and getValueAt, which is how added,
            // removed or changed entries reach the screen.
            workstationsDataModel.fireTableDataChanged();
            jobsDataModel.fireTableDataChanged();

            try {
              // An interrupt during the one-second pause breaks the loop and ends the refresh
              // thread.
              sleep(1000L);
            } catch (Exception e) {break;}
          }
        }
     };
     //pokretanje azuriranja
     t.start();
  }
}
