/*
 * Keeps a list of remote host/port endpoints and brings them up on connect. connect first starts a
 * local Server that runs a MathServerProtocol over the shared Equations, then starts one daemon
 * MathClientThread for each listed host. setPort must be called before connect, or the server uses
 * the int default of 0. The characteristics value is only stored and returned.
 */
package rs.ac.bg.etf.kdp.math.remote;

import java.util.LinkedList;
import java.util.List;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.math.Equations;
import rs.ac.bg.etf.kdp.networking.Server;

public class ServerConnector implements Connector{

    List<CommunicationPoint> hosts;
    int port;
    Equations equations;
    Server server;
    int characteristics;

    public ServerConnector(Equations equations) {
        this.equations = equations;
        this.hosts = new LinkedList<>();
    }

    @Override
    public void addHost(String host, int port) {
        CommunicationPoint co = new CommunicationPoint(host, port);
        // CommunicationPoint.equals compares both host and port, so the same host on a different
        // port is kept as a separate entry.
        if(!hosts.contains(co)){
            hosts.add(co);
        }
    }

    @Override
    public void connect() {
        // A running server is reused, but each call to connect still starts a new client thread
        // for every host in the list.
        if(server == null || !server.isRunning()){
            server = new Server(new MathServerProtocol(equations), port);
            server.start();
        }
        for(CommunicationPoint co : hosts){
            connectToHost(co);
        }
    }

    private void connectToHost(CommunicationPoint co) {
        Thread client = new MathClientThread(co.getHost(), co.getPort());
        // As daemon threads, the clients do not keep the JVM alive once the other threads end.
        client.setDaemon(true);
        client.start();
    }

    @Override
    public void disconnect() {
        // Only the server is stopped here, and the client threads started by connect are left
        // alone.
        if(server != null) server.stop();
    }

    @Override
    public int getCharacteristics() {
        return characteristics;
    }

    @Override
    public List<String> getConnectedHostList() {
        // Only host names are returned, so one host added with two ports appears twice.
        List<String> chosts = new LinkedList<>();
        for(CommunicationPoint point : hosts){
            chosts.add(point.getHost());
        }
        return chosts;
    }

    @Override
    public boolean isConnected() {
        return server != null && server.isRunning();
    }

    @Override
    public void removeHost(String host, int port) {
        CommunicationPoint co = new CommunicationPoint(host, port);
        // remove matches through equals, so both host and port must be the same as the stored
        // entry.
        if(hosts.contains(co)){
            hosts.remove(co);
        }
    }

    @Override
    public void setCharacteristics(int characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    private class CommunicationPoint{
        private int port;
        private String host;

        public CommunicationPoint(){
            this("", 0);
        }
        public CommunicationPoint(String host, int port){
            this.host = host;
            this.port = port;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof CommunicationPoint){
                CommunicationPoint co = (CommunicationPoint) o;
                if(this.host.equals(co.getHost())){
                    if(this.port==co.getPort()){
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
    }
}
