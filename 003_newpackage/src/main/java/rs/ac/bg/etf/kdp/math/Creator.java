package rs.ac.bg.etf.kdp.math;

public class Creator {
	
	static Equations equations;
	static Connector connector;
	
	// no implementation is created here; the fields stay null unless assigned elsewhere in the package
	public static Equations createEquations() {
		if(equations == null) {
			equations = null;
		}
		return equations;
	}
	
	public static Connector createConnector() {
		if(connector == null) {
			connector = null;
		}
		return connector;
	}
}
