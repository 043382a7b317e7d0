/*
 * Starts the demo web application once per JVM in Jetty, on the web.xml under src/main/webapp,
 * with an emptied database folder and TestRoot.Config as presentation config; the other web tests
 * call start too and share that server. Browser acts as a browser: get loads a page, click
 * rebuilds the form from the page's inputs, textareas and selects, overrides the given fields and
 * posts with the chosen button, while find and shows read the last page. Tests log on as admin
 * through logon and chain clicks, each posting to the root URL and replacing the page.
 */
package net.sf.elvono.demo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvono.crud.passport.PassportFonction;
import net.sf.elvono.extensions.servlet.PresentationConfigLookup;
import net.sf.elvono.laf.servlet.CacheFilter;

/**
 * The demo application in Jetty on the real web.xml, driven over HTTP as a browser does
 * (every field of the form posted, the pressed button by its label).
 */
class DemoWebTest {

	/**
	 * Null until start runs; it is set once and never stopped, so every test class shares it.
	 */
	private static Server server;
	/**
	 * Base URL ending with a slash, so paths are appended without one.
	 */
	static String root;

	/** Starts the application once per JVM (a stopped one cannot start again in the same JVM), with TestRoot as root. */
	@BeforeAll
	static synchronized void start() throws Exception {
		// Returns at once on later calls from other test classes; synchronized so two callers
		// cannot both start a server.
		if (server != null)
			return;
		// target/demo-test-db by default, beside the log folder.
		Path db = Paths.get(System.getProperty("log.dir.root", "target/logs")).resolveSibling("demo-test-db");
		if (Files.exists(db)) {
			try (var files = Files.walk(db)) {
				// Reverse order deletes files before the folders holding them, so each JVM starts
				// on an empty database folder.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		System.setProperty(DemoConfig.DB_DIR, db.toString());
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		// A failure while the webapp starts makes server.start throw instead of leaving an
		// unavailable context.
		webapp.setThrowUnavailableOnStartupException(true);
		// TestRoot.Config is handed to the application as this context attribute before start.
		webapp.setAttribute(PresentationConfigLookup.PRESENTATION_CONFIG_INSTANCE, new TestRoot.Config());
		server.setHandler(webapp);
		server.start();
		root = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	/** A browser session: cookies, the current page, the form it posts. */
	static class Browser {
		/**
		 * Each Browser has its own cookie store, so each is its own session; redirects such as
		 * logout's are followed.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NORMAL).build();
		/**
		 * The last page received; find, shows and click all read it.
		 */
		String page;

		/**
		 * Returns the status code; the body replaces page whatever the status.
		 */
		int get(String path) throws Exception {
			HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(root + path)).build(), HttpResponse.BodyHandlers.ofString());
			page = r.body();
			return r.statusCode();
		}

		/** Presses the button labelled label (the first one after the text after), fields given by label or name. */
		Browser click(String label, String after, String... fields) throws Exception {
			// Insertion order keeps fields in page order; a later put of the same name replaces
			// the value in place.
			Map<String, String> form = new LinkedHashMap<>();
			// find fails the test when the page has no pid or tid.
			form.put("pid", find("name=\"pid\" value=\"([^\"]*)\"", 0));
			form.put("tid", find("name=\"tid\" value=\"([^\"]*)\"", 0));
			for (Matcher m = Pattern.compile("<input type='(?:text|password)'[^>]*value=\"([^\"]*)\" name='(I\\w+)'").matcher(page); m.find();)
				form.put(m.group(2), m.group(1));
			for (Matcher m = Pattern.compile("<textarea[^>]*name='(I\\w+)'[^>]*>([^<]*)<").matcher(page); m.find();)
				form.put(m.group(1), m.group(2));
			// Each select posts its selected option, else its first option value, else an empty
			// string.
			for (Matcher m = Pattern.compile("<select name=\"(I\\w+)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(page); m.find();) {
				Matcher o = Pattern.compile("<option  value=\"([^\"]*)\" selected").matcher(m.group(2));
				Matcher first = Pattern.compile("value=\"([^\"]*)\"").matcher(m.group(2));
				form.put(m.group(1), o.find() ? o.group(1) : first.find() ? first.group(1) : "");
			}
			for (int i = 0; i < fields.length; i += 2)
				form.put(fields[i].matches("I\\w+") ? fields[i] : find("for='(I\\w+)'>" + Pattern.quote(fields[i]) + "</label>", 0), fields[i + 1]);
			// When after is not in the page, indexOf gives -1 and Matcher.find throws
			// IndexOutOfBoundsException.
			int from = after == null ? 0 : page.indexOf(after);
			// The first submit or image input at or after that point whose value is label; its
			// B-prefixed name is posted with an empty value, e.g. click("Choisir",
			// "passport.PassportCompte</td>") presses the Choisir after that table's name.
			form.put(find("<input type=\"(?:submit|image)\"[^>]*?name=\"(B\\w+)\"[^>]*value='" + Pattern.quote(label) + "'", from), "");
			String body = form.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
					.collect(Collectors.joining("&"));
			// Every click posts to the root, whatever page it came from.
			page = http.send(HttpRequest.newBuilder(URI.create(root)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
			return this;
		}

		/**
		 * Returns group 1 of the first match at or after from; no match fails the test with the
		 * whole page in the message.
		 */
		String find(String regex, int from) {
			Matcher m = Pattern.compile(regex).matcher(page);
			assertTrue(m.find(from), () -> regex + " not in " + page);
			return m.group(1);
		}

		boolean shows(String text) {
			// A plain substring test on the raw HTML, so markup such as >ada< can be part of the
			// text.
			return page.contains(text);
		}
	}

	static Browser logon() throws Exception {
		Browser b = new Browser();
		// The first GET gives the logon page whose pid and tid click needs.
		b.get("");
		return b.click("Se connecter", null, "Nom d'utilisateur", "admin", "Mot de passe", "elvono");
	}

	@Test
	void w1HomePageAndItsAssets() throws Exception {
		Browser b = logon();
		assertTrue(b.shows("Bienvenue admin"), b.page);
		// Every asset under cache/1 is fetched with a fresh Browser, without the session cookie,
		// and must answer 200.
		Matcher assets = Pattern.compile("(?:href|src)=\"(cache/1/[^\"]+)\"").matcher(b.page);
		int count = 0;
		for (Browser asset = new Browser(); assets.find(); count++)
			assertEquals(200, asset.get(assets.group(1)), assets.group(1));
		// More than 25 assets must be linked from the home page.
		assertTrue(count > 25, "assets: " + count);
	}

	@Test
	void assetsUnderAContextPath() throws Exception {
		Server app = new Server(0);
		// A context at /app with only CacheFilter and the default servlet, to check that cache/1
		// URLs resolve below a context path.
		ServletContextHandler context = new ServletContextHandler(app, "/app");
		context.setResourceBase("src/main/webapp");
		context.addFilter(CacheFilter.class, "/cache/*", EnumSet.of(javax.servlet.DispatcherType.REQUEST));
		context.addServlet(DefaultServlet.class, "/");
		app.start();
		try {
			String css = "http://localhost:" + ((ServerConnector) app.getConnectors()[0]).getLocalPort() + "/app/cache/1/styles/common.css";
			assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(css)).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
		} finally {
			// Stopped in finally as this server belongs to this test alone.
			app.stop();
		}
	}

	@Test
	void w2LogonLogoff() throws Exception {
		Browser b = new Browser();
		b.get("");
		b.click("Se connecter", null, "Nom d'utilisateur", "admin", "Mot de passe", "wrong");
		assertTrue(b.shows("Pseudonyme ou mot de passe incorrect") && b.shows("Veuillez vous identifier"), b.page);
		// The user name field still holds admin from the page, so only the password is given.
		b.click("Se connecter", null, "Mot de passe", "elvono");
		assertTrue(b.shows("Bienvenue admin"), b.page);
		b.get(""); // a plain reload goes on with the same process
		assertTrue(b.shows("Bienvenue admin"), b.page);
		b.click("Se deconnecter", null);
		assertTrue(b.shows("Veuillez vous identifier") && !b.shows("Bienvenue"), b.page);
		// the script's logout(): LogoutServlet ends the process and sends back to the root
		b.click("Se connecter", null, "Nom d'utilisateur", "admin", "Mot de passe", "elvono");
		b.get("logout?redirect=true");
		assertTrue(b.shows("Veuillez vous identifier"), b.page);
	}

	@Test
	void w3ListSearchSortPage() throws Exception {
		// 25 functions F00 to F24.
		DemoConfig.getFactory().execute(false, t -> {
			for (int i = 0; i < 25; i++)
				t.add(new PassportFonction(String.format("F%02d", i)));
		});
		Browser b = logon().click("Paramètres", null).click("Choisir", "passport.PassportFonction</td>").click("Afficher tout", null);
		// 20 per page, so page two holds records 21 to 25.
		assertTrue(b.shows("Enregistrements de 1 à 20 sur 25"), b.page);
		assertTrue(b.click(">", null).shows("Enregistrements de 21 à 25 sur 25"), b.page);
		// The button labelled o opens the sort form.
		b.click("o", null);
		// Sorts on src.reference descending, so F24 comes above F23.
		b.click("Lancer le tri", null, b.find("<select name=\"(I\\w+)\"", 0), "src.reference", b.find("<select name=\"(I\\w+)\" >\\s*<option  value=\"ASC\"", 0), "DESC");
		assertTrue(b.page.indexOf(">F24<") > 0 && b.page.indexOf(">F24<") < b.page.indexOf(">F23<"), b.page);
		// F1% matches F10 to F19, ten records.
		assertTrue(b.click("Rechercher", null, "Reference", "F1%").shows("10 enregistrement(s)"), b.page);
	}

	@Test
	void w4Record() throws Exception {
		Browser b = logon().click("Paramètres", null).click("Choisir", "passport.PassportCompte</td>").click("Nouveau", null);
		// Prenom and Etat are left out, so saving fails with Obligatoire.
		b.click("Enregistrer", null, "Login", "ada", "Nom", "Lovelace");
		assertTrue(b.shows("Veuillez contrôler ces erreurs") && b.shows("Obligatoire"), b.page);
		// Login and Nom are still in the form from the page, so only the missing fields are given.
		b.click("Enregistrer", null, "Prenom", "Ada", "Etat", "1");
		assertTrue(b.shows("Enregistrement Modifié") && b.shows(">ada<"), b.page);
		assertTrue(b.click("Voir", ">ada<").shows("Lovelace"), b.page);
		assertTrue(b.click("Modifier", null).click("Enregistrer", null, "Nom", "King").shows("King"), b.page);
		// Deleting from the edit form returns to the list, where ada is gone.
		b.click("Modifier", null).click("Supprimer", null);
		assertTrue(b.shows(">admin<") && !b.shows(">ada<"), b.page);
	}

	@Test
	void w5AccountLineProfile() throws Exception {
		// an account line takes the admin profile through "Choisir un profil": the account then logs on as administrator
		Browser b = logon().click("Paramètres", null).click("Choisir", "passport.PassportCompte</td>").click("Nouveau", null);
		// The line gets the Administrateurs profile and is saved before the account itself.
		b.click("Ajouter", null).click("Choisir un profil", null).click("Choisir", ">Administrateurs<").click("Enregistrer", null);
		// Changer le mot de passe sets the password bob logs on with below.
		b.click("Enregistrer", null, "Login", "bob", "Prenom", "Bob", "Nom", "Lenon", "Etat", "1", "Changer le mot de passe", "bob123");
		assertTrue(b.shows("Enregistrement Modifié") && b.shows(">bob<"), b.page);
		// A new Browser has no cookies, so bob logs on in a session of his own.
		b = new Browser();
		b.get("");
		// The Administration button shows that the admin profile took effect.
		assertTrue(b.click("Se connecter", null, "Nom d'utilisateur", "bob", "Mot de passe", "bob123").shows("value='Administration'"), b.page);
	}
}
