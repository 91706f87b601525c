/*
 * Starts the client by creating and showing one shared GUIClient window.
 */
package rs.ac.bg.etf.kdp.client;

public class Client {
	
	static GUIClient gc;

	public static void main(String[] args) {
		gc = new GUIClient();
		gc.setVisible(true);
	}
	
	public static GUIClient getGUI() {
		return gc;
	}
	
	
	
}
