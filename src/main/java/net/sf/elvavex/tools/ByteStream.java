/*
 * Subclasses write into a fresh in-memory stream in run(output); run() collects and returns the
 * written bytes.
 */
package net.sf.elvavex.tools;

import java.io.ByteArrayOutputStream;

public abstract class ByteStream {
	public final byte[] run() throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		run(baos);

		byte[] toByteArray = baos.toByteArray();
		baos.close();
		return toByteArray;
	}

	public abstract void run(ByteArrayOutputStream output) throws Exception;
}
