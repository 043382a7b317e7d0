/*
 * Runs a command line through /bin/sh -c and returns its standard output with each line followed
 * by "<br>". Every output line is also printed to the console and logged at debug level in
 * batches. Standard error goes straight to this JVM's standard error, so it is never part of the
 * returned text.
 */
package net.sf.elvavex.tools.system;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.sf.elvavex.log.Log;

public class LocalSystem {
	public static String execute(String command) throws Exception {
		StringBuilder message = new StringBuilder();
		Log.getCurrent().info("Run " + command);
		java.lang.Process p = new ProcessBuilder("/bin/sh", "-c", command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				p.getInputStream()));
		try {
		String line;
		int linecount = 0;
		StringBuilder buf = new StringBuilder();

		while ((line = in.readLine()) != null) {
			System.out.println(line);
			buf.append(line);
			buf.append("\n");
			message.append(line);
			message.append("<br>");

			linecount++;
			// The check comes after the increment, so a batch is flushed on the eleventh line.
			// Each batch therefore holds 11 lines.
			if (linecount > 10) {
				System.out.println(buf.toString());
				Log.getCurrent().debug(buf.toString());
				linecount = 0;
				buf = new StringBuilder();

			}
		}
		// Logs the last partial batch. This is an empty string when the number of lines was a
		// multiple of 11.
		Log.getCurrent().debug(buf.toString());

		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Log.getCurrent().error("", e);
		}
		} finally {
			in.close();
			p.getOutputStream().close();
		}

		return message.toString();
	}

}
