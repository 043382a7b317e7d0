// Stand-in (stubs/): replaces the Mailjet Send API v3.1 that MailjetSender calls; see the class comment.
package net.sf.elvavex.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Mailjet Send API v3.1 (POST https://api.mailjet.com/v3.1/send) that
 * net.sf.elvavex.tools.mail.sender.MailjetSender calls: point the system property mailjet.url at it.
 * It checks the Basic credentials (the key pair it was made with; else 401 mj-0015) and each message
 * of the request (From, at least one receiver, Subject, TextPart or HTMLPart, attachments in Base64;
 * else 400 with the message's Errors), keeps the messages of accepted requests and answers as Mailjet
 * does, with new ids for each receiver.
 * Run alone: java net.sf.elvavex.stubs.MailjetApi [port [apiKey secretKey]] (default 8975 key secret).
 */
public class MailjetApi implements Closeable {

	private final HttpServer server;
	private final String authorization;
	private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
	private final AtomicLong ids = new AtomicLong(1152921500000000000L);

	/** Listens on the loopback address; port 0 takes a free port. */
	public MailjetApi(int port, String apiKey, String secretKey) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((apiKey + ":" + secretKey).getBytes(StandardCharsets.ISO_8859_1));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v3.1/send", this::send);
		server.start();
	}

	/** The base URL to give MailjetSender (system property mailjet.url). */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** The messages accepted so far, as sent. */
	public List<JSONObject> getMessages() {
		return messages;
	}

	private void send(HttpExchange exchange) throws IOException {
		JSONObject answer;
		int status;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = HttpURLConnection.HTTP_BAD_METHOD;
			answer = error(HttpURLConnection.HTTP_BAD_METHOD, "mj-0002", "Method not allowed", null);
		} else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			status = HttpURLConnection.HTTP_UNAUTHORIZED;
			answer = error(HttpURLConnection.HTTP_UNAUTHORIZED, "mj-0015", "API key authentication/authorization failure", null);
		} else {
			try {
				JSONArray sent = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.getJSONArray("Messages");
				JSONArray results = new JSONArray();
				List<JSONObject> accepted = new ArrayList<>();
				for (int i = 0; i < sent.length(); i++) {
					JSONObject message = sent.getJSONObject(i);
					String fault = check(message);
					if (null == fault) {
						accepted.add(message);
						results.put(success(message));
					} else {
						results.put(new JSONObject().put("Status", "error")
								.put("Errors", new JSONArray().put(error(HttpURLConnection.HTTP_BAD_REQUEST, "send-0003", fault, fault))));
					}
				}
				status = accepted.size() == sent.length() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST;
				if (HttpURLConnection.HTTP_OK == status) {
					messages.addAll(accepted);
				}
				answer = new JSONObject().put("Messages", results);
			} catch (JSONException e) {
				status = HttpURLConnection.HTTP_BAD_REQUEST;
				answer = error(HttpURLConnection.HTTP_BAD_REQUEST, "mj-0031", "Invalid JSON: " + e.getMessage(), null);
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** @return what is wrong with the message, null if it can be sent */
	private static String check(JSONObject message) {
		if (!message.has("From") || message.getJSONObject("From").optString("Email").indexOf('@') < 1) {
			return "From";
		}
		int receivers = 0;
		for (String type : new String[] { "To", "Cc", "Bcc" }) {
			JSONArray list = message.optJSONArray(type);
			for (int i = 0; null != list && i < list.length(); i++, receivers++) {
				if (list.getJSONObject(i).optString("Email").indexOf('@') < 1) {
					return type;
				}
			}
		}
		if (0 == receivers) {
			return "To";
		}
		if (message.optString("Subject").isEmpty()) {
			return "Subject";
		}
		if (!message.has("TextPart") && !message.has("HTMLPart")) {
			return "TextPart";
		}
		JSONArray attachments = message.optJSONArray("Attachments");
		for (int i = 0; null != attachments && i < attachments.length(); i++) {
			JSONObject attachment = attachments.getJSONObject(i);
			try {
				Base64.getDecoder().decode(attachment.getString("Base64Content"));
			} catch (IllegalArgumentException | JSONException e) {
				return "Attachments";
			}
			if (attachment.optString("Filename").isEmpty() || attachment.optString("ContentType").isEmpty()) {
				return "Attachments";
			}
		}
		return null;
	}

	private JSONObject success(JSONObject message) {
		JSONObject result = new JSONObject().put("Status", "success").put("CustomID", message.optString("CustomID"));
		for (String type : new String[] { "To", "Cc", "Bcc" }) {
			JSONArray list = message.optJSONArray(type);
			JSONArray sent = new JSONArray();
			for (int i = 0; null != list && i < list.length(); i++) {
				long id = ids.incrementAndGet();
				sent.put(new JSONObject().put("Email", list.getJSONObject(i).getString("Email")).put("MessageUUID", UUID.randomUUID().toString())
						.put("MessageID", id).put("MessageHref", getUrl() + "/v3/REST/message/" + id));
			}
			result.put(type, sent);
		}
		return result;
	}

	private static JSONObject error(int status, String code, String message, String relatedTo) {
		JSONObject error = new JSONObject().put("ErrorIdentifier", UUID.randomUUID().toString()).put("ErrorCode", code)
				.put("StatusCode", status).put("ErrorMessage", message);
		return null == relatedTo ? error : error.put("ErrorRelatedTo", new JSONArray().put(relatedTo));
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MailjetApi api = new MailjetApi(args.length > 0 ? Integer.parseInt(args[0]) : 8975, args.length > 2 ? args[1] : "key",
				args.length > 2 ? args[2] : "secret");
		System.out.println("Mailjet API stand-in at " + api.getUrl() + "/v3.1/send");
	}
}
