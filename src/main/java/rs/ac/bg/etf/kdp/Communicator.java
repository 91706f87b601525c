/*
 * Contract for a two-way channel that, between init and close, exchanges text strings and whole
 * files.
 */
package rs.ac.bg.etf.kdp;

import java.io.File;

public interface Communicator {
    public boolean init();
    public boolean close();
    public void receiveFile(File f, long length);
    public void sendFile(File f);
    public String readString();
    public void writeString(String s);
    public void flush();
}
