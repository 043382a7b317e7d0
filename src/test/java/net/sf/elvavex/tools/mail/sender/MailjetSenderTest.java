/*
 * Checks MailjetSender against the MailjetApi server from the stubs package, whose URL goes into
 * the mailjet.url system property for the whole class. The receiver and content maps are built
 * once and shared by both tests. The first test reads back the JSON message the API recorded and
 * checks each field, including the base64 attachment. The second uses a wrong secret and expects a
 * MessageException with no message recorded.
 */
package net.sf.elvavex.tools.mail.sender;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvavex.stubs.MailjetApi;
import net.sf.elvavex.tools.mail.Email;
import net.sf.elvavex.tools.mail.IMailTemplate;
import net.sf.elvavex.tools.mail.MessageException;
import net.sf.elvavex.tools.mail.MessageFile;
import net.sf.elvavex.tools.mail.SendMail.EContentType;
import net.sf.elvavex.tools.mail.SendMail.EReceiverType;
import net.sf.elvavex.tools.mail.template.NoTemplate;

/** MailjetSender sends through the Mailjet v3.1 API stand-in, found by the setting mailjet.url. */
class MailjetSenderTest {

	static MailjetApi api;
	/**
	 * Keyed by receiver type: TO holds one address with a display name, BCC one plain address.
	 */
	static final Map<EReceiverType, Set<Email>> RECEIVERS = new EnumMap<>(EReceiverType.class);
	/**
	 * The subject and the HTML body are each a NoTemplate holding fixed text.
	 */
	static final Map<EContentType, IMailTemplate> CONTENTS = new EnumMap<>(EContentType.class);

	@BeforeAll
	static void start() throws Exception {
		// The server is built with the key and secret that getInstance uses in the first test;
		// refusedKeyIsThrown relies on a different secret being rejected.
		api = new MailjetApi(0, "key", "secret");
		System.setProperty("mailjet.url", api.getUrl());
		RECEIVERS.put(EReceiverType.TO, Collections.singleton(new Email("Anne <a@site.test>")));
		RECEIVERS.put(EReceiverType.BCC, Collections.singleton(new Email("archive@site.test")));
		CONTENTS.put(EContentType.SUBJECT, new NoTemplate("Facture"));
		CONTENTS.put(EContentType.HTML, new NoTemplate("<b>Bonjour</b>"));
	}

	@AfterAll
	static void stop() {
		api.close();
		// The property is cleared so later test classes do not inherit this server's URL.
		System.clearProperty("mailjet.url");
	}

	@Test
	void mailSentThroughTheApi() throws Exception {
		MessageFile csv = new MessageFile("facture.csv", "text/csv", "a;b".getBytes(StandardCharsets.UTF_8));
		// The reply-to Optional and the true flag come out as ReplyTo and as a
		// Disposition-Notification-To header holding the reply-to address, as the asserts below
		// check.
		MailjetSender.getInstance("key", "secret").send(new Email("app@app.test"), Optional.of(new Email("support@app.test")), RECEIVERS,
				CONTENTS, Collections.singleton(csv), true, Collections.emptyMap());

		JSONObject sent = api.getMessages().get(0);
		assertEquals("app@app.test", sent.getJSONObject("From").getString("Email"));
		assertEquals("support@app.test", sent.getJSONObject("ReplyTo").getString("Email"));
		// The display name of the TO address is sent in its own Name field.
		assertEquals("Anne", sent.getJSONArray("To").getJSONObject(0).getString("Name"));
		assertEquals("archive@site.test", sent.getJSONArray("Bcc").getJSONObject(0).getString("Email"));
		assertEquals("Facture", sent.getString("Subject"));
		assertEquals("<b>Bonjour</b>", sent.getString("HTMLPart"));
		assertEquals("support@app.test", sent.getJSONObject("Headers").getString("Disposition-Notification-To"));
		JSONObject attachment = sent.getJSONArray("Attachments").getJSONObject(0);
		assertEquals("facture.csv", attachment.getString("Filename"));
		// Attachment content travels base64-encoded; decoding must give back the original "a;b"
		// bytes.
		assertEquals("a;b", new String(Base64.getDecoder().decode(attachment.getString("Base64Content")), StandardCharsets.UTF_8));
	}

	@Test
	void refusedKeyIsThrown() throws Exception {
		// The server's message list is shared with the other test and test order is not fixed, so
		// the size is taken before the call.
		int before = api.getMessages().size();
		assertThrows(MessageException.class, () -> MailjetSender.getInstance("key", "wrong").send(new Email("app@app.test"),
				Optional.empty(), RECEIVERS, CONTENTS, Collections.emptySet(), false, Collections.emptyMap()));
		// An unchanged count shows the refused request recorded no message.
		assertEquals(before, api.getMessages().size());
	}
}
