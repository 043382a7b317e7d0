/*
 * Stores a Tache record and its parent once, then shows it through TestRoot.screen, which
 * logon().click("Test") opens. open picks a read-only view or an edit form; send asks a servlet as
 * the page's scripts do, posting pid, tid and the given fields, or getting the path when none are
 * given. Later parts of w14 set TestRoot.screen to a screen that sleeps six seconds and to one
 * that throws, so each test sets the screen it needs before pressing Test.
 */
package net.sf.elvono.demo;

import static net.sf.elvono.demo.DemoWebTest.logon;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.demo.DemoWebTest.Browser;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.laf.helpers.FaqApplicationParameter;

/**
 * Over HTTP on the test's own task screen (Tache): tooltip, ajax field change, pending
 * and error pages, chart image and file download, FAQ tour off and on. The servlets are asked as the
 * page's scripts ask them (scripts/navigation.js for tooltips, scripts/ajaxscript.js for ajax).
 */
class DemoServletsWebTest {

	/**
	 * Static and shared: start stores it, and every screen open builds shows it.
	 */
	private static final Tache tache = new Tache();

	@BeforeAll
	static void start() throws Exception {
		DemoWebTest.start();
		// The parent whose Libelle, Projet, must appear in the tooltip.
		Tache projet = new Tache();
		projet.setLibelle("Projet");
		tache.setLibelle("Devis");
		// Quantity 3 at price 4 gives the stored total 12; w14 posts 5 and 4 and expects 20.
		tache.setQuantite(3);
		tache.setPrix(4.0);
		tache.setTotal(12.0);
		tache.setParent(projet);
		Tache.Factory.INSTANCE.execute(false, t -> {
			t.add(projet);
			t.add(tache);
		});
	}

	/**
	 * Sets TestRoot.screen to a conversation on tache, in edit mode or read-only, then logs on and
	 * presses Test to show it.
	 */
	private static Browser open(boolean edit) throws Exception {
		// read-only view: its FAQ switch is committed at once
		TestRoot.screen = () -> ViewParamerters.create(Tache.Factory.INSTANCE, tache).setStartInEditMode(edit).setReadonly(!edit).createConversation();
		return logon().click("Test", null);
	}

	private static HttpResponse<byte[]> send(Browser b, String path, String... form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(DemoWebTest.root + path));
		// With form fields the request becomes a POST; without them it is a GET of the path.
		if (form.length > 0) {
			// pid and tid are copied from the current page, as the page's own forms carry them.
			StringBuilder body = new StringBuilder("pid=" + b.find("name=\"pid\" value=\"([^\"]*)\"", 0) + "&tid=" + b.find("name=\"tid\" value=\"([^\"]*)\"", 0));
			for (int i = 0; i < form.length; i += 2)
				body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		}
		// The browser's client sends its session cookie with the request.
		return b.http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	@Test
	void w14TooltipAjaxPendingAndErrorPages() throws Exception {
		Browser b = open(false);
		// The tooltip URL is the rel attribute of the rttp element.
		String tooltip = text(send(b, b.find("class=\"rttp\" rel=\"([^\"]+)\"", 0)));
		assertTrue(tooltip.matches("(?s).*>Parent</legend>.*>Libelle</label>.*>Projet<.*"), tooltip);

		b = open(true); // quantity changed to 5: the total is recomputed and sent back
		// The handler call names two field ids and the ajax button id, captured as groups 1, 2 and
		// 3.
		Matcher call = Pattern.compile("handleAjaxScript\\(new Array\\('(\\w+)','(\\w+)'\\), '(\\w+)'").matcher(b.page);
		assertTrue(call.find(), b.page);
		// Posts 5 and 4 for the two fields; 5 times 4 gives the 20 expected in the returned
		// script.
		String script = text(send(b, "ajax", "ajax_button_oid", call.group(3), call.group(1), "5", call.group(2), "4"));
		// The answer is a script that replaces a span's html with 20, then calls initReadyServlet.
		assertTrue(script.matches("(?s).*\\$\\('#\\w+'\\)\\.html\\('<span id=\\\\'\\w+\\\\' >20</span>'\\);initReadyServlet\\(\\[.*"), script);

		// A screen taking six seconds, so the first answer is the pending page with its status
		// message.
		TestRoot.screen = () -> {
			ProcessManager.addStatusMessage("Calcul en cours");
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			WPage done = new WPage("fin");
			done.addComment("Calcul fini");
			return done;
		};
		b = logon().click("Test", null);
		assertTrue(b.shows("Votre travail est en cours de traitement") && b.shows("Calcul en cours"), b.page);
		// Presses Reprendre once a second, at most ten times, until the finished page shows.
		for (int i = 0; i < 10 && !b.shows("Calcul fini"); i++) {
			Thread.sleep(1000);
			b.click("Reprendre", null);
		}
		assertTrue(b.shows("Calcul fini"), b.page);

		// A screen that throws: its message must show as an error above the home page.
		TestRoot.screen = () -> {
			throw new IllegalStateException("Panne voulue");
		};
		b = logon().click("Test", null);
		assertTrue(b.shows("class='error_msg'") && b.shows("Panne voulue") && b.shows("Bienvenue admin"), b.page);
	}

	@Test
	void w15ChartImageAndFileDownload() throws Exception {
		Browser b = open(false);
		// The chart image's src is a toByte URL with a name parameter.
		HttpResponse<byte[]> chart = send(b, b.find("src='(toByte\\?name=[^']+)'", 0));
		assertTrue(chart.headers().firstValue("Content-Type").orElse("").startsWith("image/png"));
		// The first four bytes must be the PNG signature, read as ISO-8859-1 so each byte maps to
		// one char.
		assertEquals("\u0089PNG", new String(chart.body(), 0, 4, StandardCharsets.ISO_8859_1));
		HttpResponse<byte[]> file = send(b, b.find("href='(toByte/[^']+)'", 0));
		assertTrue(file.headers().firstValue("Content-Type").orElse("").startsWith("text/csv"));
		// The CSV file holds the task's label and quantity.
		assertEquals("Devis;3", text(file));
	}

	@Test
	void w18FaqTourOffAndOn() throws Exception {
		Browser b = open(false);
		// The page carries the FAQ tour entries for this screen.
		assertTrue(b.shows("'name'      : 'context1_faq_1'") && b.shows("Le nom de la tâche"), b.page);
		b.click("Désactiver aide", null);
		assertTrue(!b.shows("context1_faq_1") && b.shows("return null;"), b.page);
		// Turning help off stores a FaqApplicationParameter for admin, screen tache, version V1.0,
		// with faq off.
		FaqApplicationParameter off = Tache.Factory.INSTANCE.executeAndReturn(true, t -> t.findUnique(new FaqApplicationParameter()));
		assertEquals("admin tache V1.0 false", off.getLogin() + " " + off.getScreen() + " " + off.getVersion() + " " + off.isFaqOn());
		b.click("Activer l&rsquo;aide", null);
		assertTrue(b.shows("'name'      : 'context1_faq_1'"), b.page);
		// Turning help back on leaves no FaqApplicationParameter stored.
		assertEquals(0, (int) Tache.Factory.INSTANCE.executeAndReturn(true, t -> t.size(FaqApplicationParameter.class)));
	}
}
