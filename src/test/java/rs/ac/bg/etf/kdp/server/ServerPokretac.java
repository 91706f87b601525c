package rs.ac.bg.etf.kdp.server;

import java.util.HashMap;

/** Pokrece ServerT kao dugme "Pokreni" u GUIServer-u, bez prozora. */
public class ServerPokretac {
	public static ServerT pokreni(int port) throws InterruptedException {
		// Replaces the static job map so jobs from earlier runs don't leak in.
		Server.jobs = new HashMap();
		ServerT t = new ServerT(port);
		// Returns only once ss is set, so callers can connect right away.
		t.start();
		while (t.ss == null) Thread.sleep(20);
		return t;
	}
}
