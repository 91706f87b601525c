package rs.ac.bg.etf.kdp.server;

import java.util.HashMap;

/** Pokrece ServerT kao dugme "Pokreni" u GUIServer-u, bez prozora. */
public class ServerPokretac {
	public static ServerT pokreni(int port) {
		Server.jobs = new HashMap();
		ServerT t = new ServerT(port);
		t.start();
		return t;
	}
}
