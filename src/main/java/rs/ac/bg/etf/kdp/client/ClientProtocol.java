/*
 * Runs the client side of a line-based request exchange over the inherited communicator c. The
 * state number passed to startConversation picks one of four requests, and endConversation returns
 * what that request stored. Job data is read from the window held by Client, so Client.main must
 * have created it first. Each request opens with a "Client" greeting and needs "Ok" back; any
 * other reply ends the exchange early and leaves retMsg as it was. A new job uploads its input
 * files, and fetching results downloads the output files into the working directory.
 */
package rs.ac.bg.etf.kdp.client;

import java.io.File;
import java.io.IOException;

import rs.ac.bg.etf.kdp.Communicator;
import rs.ac.bg.etf.kdp.CommunicatorProtocol;
import rs.ac.bg.etf.kdp.Consts;
import rs.ac.bg.etf.kdp.JobDescriptor;
import rs.ac.bg.etf.kdp.NumParser;

public class ClientProtocol extends CommunicatorProtocol implements Consts {
	private String retMsg;
	private int state; //tekuce stanje => za koji zahtev ce se koristiti
	// 0-ne slati nishta, prekinuti komunikaciju
	// 1-newjob
	// 2-jobstatus
	// 3-jobresults
	// 4-cancel job
	
	public ClientProtocol() {
		super();
	}

	public ClientProtocol(Communicator c) {
		this.c = c;
	}
	
	@Override
	public void startConversation(Object o) {
		// The cast unboxes an Integer, so any other object throws ClassCastException.
		state = (int) o;
	}

	@Override
	public Object endConversation() {
		// Null until some request stores a reply, and stale from an earlier run if this one
		// stopped early.
		return retMsg;
	}

	@Override
	public void conversation() {
		GUIClient jf = Client.getGUI();
		String r;
		c.writeString("Client");
		r=c.readString();
		if(!r.equals("Ok")) return;
		if(state == 1) {
			c.writeString("NewJob");
			r=c.readString();
			if(!r.equals("Ok")) return;
			c.writeString(jf.jtfCommands.getText());
			// Only non-empty path fields count; output rows are scanned up to MAX_FILES - 1.
			int inFilesNum=0, outFilesNum=0;
			for(int i=0;i<MAX_FILES;i++){
				if(jf.jtfFiles[i][0].getText()!=null && !jf.jtfFiles[i][0].getText().equals(""))
					inFilesNum++;
			}
			for(int i=0;i<MAX_FILES - 1;i++){
				if(jf.jtfFiles[i][1].getText()!=null && !jf.jtfFiles[i][1].getText().equals(""))
					outFilesNum++;
			}
			// The server reads the counts, then all names, then all sizes, then the input file
			// bytes, so these loops must keep this order.
			c.writeString(Integer.toString(inFilesNum));
			c.writeString(Integer.toString(outFilesNum));
			for(int i=0;i<MAX_FILES;i++){
				if(jf.jtfFiles[i][0].getText()!=null && !jf.jtfFiles[i][0].getText().equals(""))
					c.writeString(new File(jf.jtfFiles[i][0].getText()).getName());
			}
			for(int i=0;i<MAX_FILES - 1;i++){
				if(jf.jtfFiles[i][1].getText()!=null && !jf.jtfFiles[i][1].getText().equals(""))
					c.writeString(new File(jf.jtfFiles[i][1].getText()).getName());
			}
			for(int i=0;i<MAX_FILES;i++){
				if(jf.jtfFiles[i][0].getText()!=null && !jf.jtfFiles[i][0].getText().equals(""))
					c.writeString(Long.toString(new File(jf.jtfFiles[i][0].getText()).length()));
			}
			for(int i=0;i<MAX_FILES - 1;i++){
				if(jf.jtfFiles[i][1].getText()!=null && !jf.jtfFiles[i][1].getText().equals(""))
					c.writeString(Long.toString(new File(jf.jtfFiles[i][1].getText()).length()));
			}
			for(int i=0;i<MAX_FILES;i++){
				if(jf.jtfFiles[i][0].getText()!=null && !jf.jtfFiles[i][0].getText().equals(""))
					c.sendFile(new File(jf.jtfFiles[i][0].getText()));
			}
			// The server replies "JobID" followed by the id, which becomes the result.
			r=c.readString();
			if(!r.equals("JobID")) return;
			r=c.readString();
			c.writeString("Bye");
			retMsg=r;
		}
		else if(state == 2) {
			c.writeString("JobStatus");
			r=c.readString();
			if(!r.equals("Ok")) return;
			c.writeString(jf.jtfJobNumber.getText());
			r=c.readString();
			retMsg=r;
		}
		else if(state==3) {
			c.writeString("JobResults");
			r=c.readString();
			if(!r.equals("Ok")) return;
			c.writeString(jf.jtfJobNumber.getText());
			r=c.readString();
			// Any reply other than "Ok" is passed back as the result.
			if(!r.equals("Ok")) {
				retMsg=r;
				return;
			}
			c.writeString("Ready");
			JobDescriptor jb = new JobDescriptor();
			r=c.readString();
			jb.outFilesCount=NumParser.toInt(r);
			for(int i=0;i<jb.outFilesCount;i++)
				jb.outFileNames[i]=c.readString();
			// Every size is read before any file bytes, because receiveFile needs each size to
			// know how many bytes to take.
			for(int i=0;i<jb.outFilesCount;i++){
				r=c.readString();
				jb.outFileSizes[i]=NumParser.toLong(r);
			}
			for(int i=0;i<jb.outFilesCount;i++){
				c.receiveFile(localOutputFile(jb.outFileNames[i]),jb.outFileSizes[i]);
			}
			c.writeString("Bye");
			retMsg="Ok";
		}
		else if(state == 4) {
			c.writeString("CancelJob");
			r=c.readString();
			if(!r.equals("Ok")) return;
			c.writeString(jf.jtfJobNumber.getText());
			r=c.readString();
			retMsg=r;
		}
	}
	
	/**
	 * Resolves a received name against the working directory and keeps it only if its canonical
	 * path stays under that directory.
	 */
	private static File localOutputFile(String name) {
		File base = new File("").getAbsoluteFile();
		File f = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			if (f.getCanonicalPath().startsWith(basePath))
				return f;
		} catch (IOException e) {
		}
		// If the check fails or throws, only the last path component is kept, e.g. "../x.txt"
		// becomes x.txt in the working directory.
		return new File(base, new File(name).getName());
	}
}
