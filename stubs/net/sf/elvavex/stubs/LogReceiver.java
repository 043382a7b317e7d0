// Stand-in (stubs/): replaces the HTTP log receiver that Log ships its lines to; see the class comment.
package net.sf.elvavex.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the HTTP log receiver (the outside "log server") that net.sf.elvavex.log.Log ships its
 * log lines to when log.server is on: point log.server.host / log.server.port at it.
 * It takes POSTs of JSON log lines (Content-Type application/json, one JSON object a line, blank
 * lines skipped: HttpSendLogTask / CustomFormatter), checks each line, keeps the lines of accepted
 * posts and answers 204; a post with a line that is not a log line is refused whole with 400.
 * Run alone: java net.sf.elvavex.stubs.LogReceiver [port] (default 8974) prints the lines it keeps.
 */
public class LogReceiver implements Closeable {

	private final HttpServer server;
	private final List<JSONObject> lines = new CopyOnWriteArrayList<>();
	private boolean echo;

	/** Listens on the loopback address; port 0 takes a free port. */
	public LogReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::receive);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The log lines received so far, in order. */
	public List<JSONObject> getLines() {
		return lines;
	}

	private void receive(HttpExchange exchange) throws IOException {
		int status = HttpURLConnection.HTTP_NO_CONTENT;
		List<JSONObject> received = new ArrayList<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = HttpURLConnection.HTTP_BAD_METHOD;
		} else if (null == type || !type.startsWith("application/json")) {
			status = HttpURLConnection.HTTP_UNSUPPORTED_TYPE;
		} else {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				for (String line : body.split("\n")) {
					if (!line.isBlank()) {
						JSONObject log = new JSONObject(line);
						// the fields every line carries (CustomFormatter)
						log.getString("appID");
						log.getString("logDate");
						log.getString("logLevel");
						log.getJSONObject("logDetail").getString("message");
						received.add(log);
					}
				}
			} catch (JSONException e) {
				status = HttpURLConnection.HTTP_BAD_REQUEST;
			}
		}
		if (HttpURLConnection.HTTP_NO_CONTENT == status) {
			lines.addAll(received);
			if (echo) {
				received.forEach(System.out::println);
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LogReceiver receiver = new LogReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8974);
		receiver.echo = true;
		System.out.println("Log receiver on port " + receiver.getPort());
	}
}
