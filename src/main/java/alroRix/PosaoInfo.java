/*
 * Holds one job's request data and the mutable state the job controller drives: status, head
 * workstation, whether the result has been fetched, and extra text fields; accessors do no locking
 * or validation.
 */
package alroRix;

public class PosaoInfo 
{	
	private long jobID;
	private static long nextJobID = 1;
	private String klijent;
	private String status;
	private KonekcijaRStanica glStanica;
	private String operacija;
	private String rez;
	private String op1;
	private String op2="";
	private boolean preuzetRez = false;
	
	private String porukaR="";
	private String gr = "";
	public PosaoInfo(String k, String op, String o1, String r)
	{
		// IDs come from a shared counter that wraps: after ID 199999 is given out the counter
		// reaches 200000 and resets to 1, so IDs repeat once 199999 jobs have been created.
		jobID = nextJobID;
		nextJobID++;
		if (nextJobID == 200000)
			nextJobID=1;

		klijent = k;
		// Every new job starts Ready, which the controller's next pass dispatches.
		status = "Ready";
		
		operacija = op;
		op1 = o1;
		rez = r;
	}
	
	public void setStatus(String s)
	{
		status = s;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public void setGlStanica(KonekcijaRStanica rs)
	{
		glStanica = rs;
	}
	
	public KonekcijaRStanica getGlStanica()
	{
		return glStanica;
	}
	
	public long getJobID()
	{
		return jobID;
	}
	
	public String getKlijent()
	{
		return klijent;
	}
	
	public String getOperacija()
	{
		return operacija;
	}
	
	public String getRezultat()
	{
		return rez;
	}
	
	public String getOperand1()
	{
		return op1;
	}
	
	public String getOperand2()
	{
		return op2;
	}
	
	public void setOperand2(String o2)
	{
		op2=o2;
	}
	
	public void setPreuzetRez(boolean s)
	{
		preuzetRez=s;
	}
	
	public boolean getPreuzetRez()
	{
		return preuzetRez;
	}
	

	
	
	public String getPorukaR()
	{
		return porukaR;
	}
	
	
	public void setPorukaR(String o2)
	{
		porukaR=o2;
	}

	public String getGr()
	{
		return gr;
	}
	
	
	public void setGr(String o2)
	{
		gr=o2;
	}
}
