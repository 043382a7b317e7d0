/*
 * Runs a RemoteCommand over an exec channel of a JSch session that is already connected. The
 * channel's input stream is read line by line in a polling loop. Each line is appended to the
 * command's exit text and, unless quiet, goes to the command's Message or to stdout with batched
 * debug logging. Bytes written to the separately captured error and output streams are kept in
 * memory. After the channel disconnects they are stored on the command and reported as an error
 * and a warning.
 */
package net.sf.elvavex.tools.system;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;

public class RemoteSession {
	private final Session session;
	private final boolean quietMode;

	public RemoteSession(Session session, boolean quietMode) {
		this.session = session;
		this.quietMode = quietMode;
	}

	public RemoteSession(Session session) {
		this(session, false);
	}

	public void exec(RemoteCommand command) throws Exception {
		Message m = command.getMessage();
		Channel channel = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayOutputStream errStream = new ByteArrayOutputStream();
		InputStream is;
		int exitStatus = -1;
		channel = session.openChannel("exec");
		try {

			((ChannelExec) channel).setCommand(command.getCommand());
			channel.setOutputStream(outStream);
			((ChannelExec) channel).setErrStream(errStream);

			is = channel.getInputStream();
			// This must be set before connect, so the command's stdin is wired when the channel
			// starts.
			if (command.getInputStream() != null)
				((ChannelExec) channel).setInputStream(command.getInputStream());
			channel.connect();

			String line;

			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			int linecount = 0;
			StringBuilder buf = new StringBuilder();
			// While lines arrive they are handled at once. At end of input the loop breaks if the
			// channel has closed and otherwise sleeps one second before polling again.
			while (true) {
				if ((line = in.readLine()) != null) {

					if (!quietMode) {
						if (null != m) {
							m.addText(line);
						} else {
							System.out.println(line);
							buf.append(line);
							buf.append("\r\n");
						}
					}
					command.addExitMessage(line);
					command.addExitMessage("\r\n");
					linecount++;
					// With a Message set, the counter and buffer are only reset and nothing is
					// logged, since lines went to the Message instead.
					if (!quietMode && linecount > 10) {
						if (null == m)
							Log.getCurrent().debug(buf.toString());
						linecount = 0;
						buf.setLength(0);
					}
					continue;
				}

				if (channel.isClosed()) {
					if (!quietMode) {
						String status = "exit-status: "
								+ channel.getExitStatus();
						if (null != m) {
							m.addText(status);
						} else {
							Log.getCurrent().info(status);
						}
					}
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}
			if (!quietMode && null == m) {
				Log.getCurrent().debug(buf.toString());
			}
		} finally {
			// This runs even when connect or reading throws, so the channel's status is always
			// copied to the command and the channel is always disconnected.
			exitStatus = channel.getExitStatus();
			command.setExitStatus(exitStatus);
			channel.disconnect();

			// The captured bytes are decoded with the platform default charset.
			String err = new String(errStream.toByteArray());
			String out = new String(outStream.toByteArray());

			if (0 != err.length()) {
				command.addErrorMessage(err);
				if (null != m) {
					m.addError(err);
				} else {
					Log.getCurrent().error(err);
				}
			}
			if (0 != out.length()) {
				command.addOutputMessage(out);
				if (null != m) {
					// Text from the captured output stream is reported as a warning, not as plain
					// text.
					m.addWarning(out);
				} else {
					Log.getCurrent().warn(out);
				}
			}
		}
	}

}
