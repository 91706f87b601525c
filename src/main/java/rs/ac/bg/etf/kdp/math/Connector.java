/*
 * Declares connection control: port, connect, disconnect, adding and removing hosts, connection
 * state and a characteristics value.
 */
package rs.ac.bg.etf.kdp.math;

import java.util.List;

public interface Connector {

	void setPort(int port);

	void connect();

	void disconnect();

	void addHost(String host, int port);

	void removeHost(String host, int port);

	List<String> getConnectedHostList();

	boolean isConnected();

	void setCharacteristics(int characteristics);

	int getCharacteristics();
}
