/*
 * Starts ServerT on a port already in use. The thread must end with status 1, its static worker
 * list must still be non-empty, and shutdown must stop every worker.
 */
package rs.ac.bg.etf.kdp.server;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerTTest {

	@Test
	void zauzetPortZavrsavaServerAGasenjeRadnike() throws Exception {
		// A static setting, so it must be set before the ServerT is built.
		ServerT.workers = 3;
		try (ServerSocket zauzet = new ServerSocket(0)) {
			ServerT t = new ServerT(zauzet.getLocalPort());
			t.start();
			t.join(5000);
			assertFalse(t.isAlive());
			assertEquals(1, t.status);
			// Copied so that later changes to ServerT.threads do not affect the join loop.
			List<Thread> radnici = new ArrayList<>(ServerT.threads);
			assertFalse(radnici.isEmpty());
			t.shutdown();
			for (Thread w : radnici) w.join(5000);
			assertTrue(radnici.stream().noneMatch(Thread::isAlive));
		}
	}
}
