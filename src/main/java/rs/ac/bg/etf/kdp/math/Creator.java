/*
 * Lazily creates one shared JamaEquations and one ServerConnector built on that same Equations.
 * Synchronization stops concurrent first calls from creating duplicates.
 */
package rs.ac.bg.etf.kdp.math;

import rs.ac.bg.etf.kdp.math.remote.ServerConnector;

public class Creator {
	
	static Equations equations;
	static Connector connector;
	
	// jedna instanca svake, ista pri svakom pozivu
	public static synchronized Equations createEquations() {
		if(equations == null) {
			equations = new JamaEquations();
		}
		return equations;
	}
	
	public static synchronized Connector createConnector() {
		if(connector == null) {
			connector = new ServerConnector(createEquations());
		}
		return connector;
	}
}
