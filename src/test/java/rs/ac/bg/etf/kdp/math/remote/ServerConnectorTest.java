/*
 * Starts two ServerConnectors on free ports, each listing the other as a host, and checks that
 * both connect and that a MathClientThread gets an answer. It also checks that the host list
 * handed out is a copy, that a held port leaves the connector unconnected, and that connect and
 * disconnect can repeat.
 */
package rs.ac.bg.etf.kdp.math.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import rs.ac.bg.etf.kdp.math.Creator;

class ServerConnectorTest {

	/**
	 * The port is released on return, so another process could take it before it is used.
	 */
	static int slobodanPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void twoConnectorsReachEachOther() throws Exception {
		ServerConnector a = new ServerConnector(Creator.createEquations());
		ServerConnector b = new ServerConnector(Creator.createEquations());
		int pa = slobodanPort(), pb = slobodanPort();
		a.setPort(pa);
		b.setPort(pb);
		a.addHost("127.0.0.1", pb);
		b.addHost("127.0.0.1", pa);
		try {
			a.connect();
			b.connect();
			assertTrue(a.isConnected() && b.isConnected());
			// The test needs odgovorio set within 5 s of joining.
			MathClientThread t = new MathClientThread("127.0.0.1", pa);
			t.start();
			t.join(5000);
			assertTrue(t.odgovorio);
			// Clearing the returned list must not touch the connector's own list; only removeHost
			// empties it.
			a.getConnectedHostList().clear();
			assertEquals(1, a.getConnectedHostList().size());
			a.removeHost("127.0.0.1", pb);
			assertTrue(a.getConnectedHostList().isEmpty());
		} finally {
			a.disconnect();
			b.disconnect();
		}
	}

	@Test
	void heldPortAndReconnect() throws Exception {
		ServerConnector c = new ServerConnector(Creator.createEquations());
		c.disconnect();
		// While the port is held, connect must not throw, and isConnected stays false.
		try (ServerSocket zauzet = new ServerSocket(0)) {
			c.setPort(zauzet.getLocalPort());
			c.connect();
			assertFalse(c.isConnected());
		}
		c.setPort(slobodanPort());
		// Twenty cycles on one port need disconnect to release the listening port each time.
		for (int i = 0; i < 20; i++) {
			c.connect();
			assertTrue(c.isConnected());
			c.disconnect();
			assertFalse(c.isConnected());
		}
	}
}
