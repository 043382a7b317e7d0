package net.sf.elvavex.tools.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sf.elvavex.log.Log;

/**
 * Reads an output stream of a process to its end, logging each line tagged with the given type
 * (e.g. STDO, STDE) in the log of the thread that built it, so that the process never blocks
 * on a full pipe.
 */
public class CommandStreamThread extends Thread {

	private final InputStream stream;
	private final String type;
	private final Log log;

	public CommandStreamThread(InputStream stream, String type) {
		super("CommandStream-" + type);
		setDaemon(true);
		this.stream = stream;
		this.type = type;
		this.log = Log.getCurrent();
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				log.info(type + "> " + line);
			}
		} catch (IOException e) {
			log.debug(type + " closed: " + e);
		}
	}
}
