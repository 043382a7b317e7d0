/*
 * Adapts a Writer and an HTTP session to TextWriter: text is written to the writer and counted,
 * files are stored as session attributes under their key, and the pid and tid are carried for
 * readers of the interface.
 */
package net.sf.elvono.laf.servlet;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpSession;

import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.laf.TextWriter;

public class HttpTextWriter implements TextWriter {

	private final HttpSession session;
	private final Writer out;
	private int				charcount	= 0;
	private String pid;
	private String tid;
	
	@Override
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	@Override
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public HttpTextWriter(Writer out, HttpSession session) {
		this.out = out;
		this.session = session;
	}
	@Override
	public void write(String text) {
		try {
			if (text != null) {
				out.write(text);
				// Counts only text the writer accepted, so a write that throws leaves the count
				// unchanged, and writeln adds one for its newline.
				charcount += text.length();
			}
		} catch (IOException e) {
			ElvoNoLogger.warn(e.getMessage());
		}
	}
	@Override
	public void addFile(String key, Object file) {
		session.setAttribute(key, file);
	}
	
	@Override
	public void writeln(String text) {
		write(text);
		write("\n");
	}
	@Override
	public int getWritedChars(){
		return charcount;
	}
	public void flush(){
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
