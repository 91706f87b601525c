/*
 * Entry point and shared state for a workstation. main turns key=value command line options into
 * the static settings, then either opens the GUI or starts the hello and worker threads directly.
 * The GUI and the protocol threads read and write these statics, and exeJobs counts running jobs
 * through the synchronized helpers.
 */
package rs.ac.bg.etf.kdp.workstation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.NumParser;
import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

/**
 Ovo je klasa radne stanice. Njena glavna dužnost je održavanje komunikacije sa serverom.
 <br>Može da primi poslove od servera radne stanice, zatim da ih izvrši
 i da na kraju rezultate izvršavanja vrati serveru.
 */
public class WorkStation implements Consts{
	static String serverAddr= "";
	static int serverPort= DEFAULT_SERVER_PORT;
	static int maxJobs= 0;
	static int maxJobTime= 86400; //dan dana
	static int exeJobs= 0;
	static HashMap jobs= new HashMap();
	static String stanice[];
	static Equations eq = Creator.createEquations();
	static Connector con = Creator.createConnector();
	public static void main(String[] args){
		// The job limit defaults to the processor count, and a --max_jobs option parsed below
		// overrides it.
		maxJobs= Runtime.getRuntime().availableProcessors(); //postavi na broj jezgara
		boolean startGUI= true;
		//Prvo obradi komandnu liniju.
		HashMap cmdLine= new HashMap();
		for(int i=0; i<args.length; i++){
			String key, val;
			// Splits at the first '=', so --port=5000 gives key --port and value 5000, while
			// --nogui gives an empty value; a repeated key keeps its last value.
			if(args[i].contains("=")){
				 key= args[i].substring(0, args[i].indexOf("="));
				 val= args[i].substring(args[i].indexOf("=")+1);
			}else{ key= args[i]; val= ""; }
			cmdLine.put(key, val);
		}
		//Poredi sa opisom.
		Set clOptions= new HashSet();
		clOptions.add("--address");
		clOptions.add("--port");
		clOptions.add("--max_jobs");
		clOptions.add("--max_job_time");
		clOptions.add("--nogui");
		Set st= cmdLine.keySet();
		Iterator it= st.iterator();
		while(it.hasNext()){
			Object hkey= it.next();
			// Any key outside the five known options ends the process with status -1 before any
			// option is applied.
			if(!clOptions.contains(hkey)){
				System.err.println("Nepoznata opcija: "+hkey);
				System.exit(-1);
			}
		}
		String v;
		if((v=(String)cmdLine.get("--address"))!=null)
			serverAddr= v;
		if((v=(String)cmdLine.get("--port"))!=null)
			serverPort= NumParser.toInt(v);
		if((v=(String)cmdLine.get("--max_jobs"))!=null)
			maxJobs= NumParser.toInt(v);
		if((v=(String)cmdLine.get("--max_job_time"))!=null)
			maxJobTime= NumParser.toInt(v);
		if(cmdLine.get("--nogui")!=null)
			startGUI= false;
		if(startGUI){
			GUIWorkStation gw= new GUIWorkStation();
			gw.setVisible(true);
		}else{
			WorkStationHello wsh= new WorkStationHello();
			WorkStationT ws= new WorkStationT();
			wsh.start();
			ws.start();
		}
	}
	
	/**
	 * Returns the count from before the increment: with exeJobs at 2 it returns 2 and leaves 3.
	 */
	public static synchronized int incExeJobs(){
		int j= exeJobs++;
		return j;
	}
	/**
	 * Returns the count from before the decrement; only if that earlier count is already negative
	 * are both the result and the counter reset to 0.
	 */
	public static synchronized int decExeJobs(){
		int j= exeJobs--;
		if(j<0){ j= 0; exeJobs= 0; }
		return j;
	}
}
