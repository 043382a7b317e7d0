/*
 * Walks screens reachable from the home page after logon: version and render settings, language
 * choice, the support form and its mail, the bug report, the SQL table browser and the directory
 * search. Each part starts from a fresh logon(), and the class setup only makes sure the shared
 * application is running. The support part starts its own GreenMail server and points the
 * demo.support.server property at it, clearing both in a finally block so later tests do not see
 * them.
 */
package net.sf.elvono.demo;

import static net.sf.elvono.demo.DemoWebTest.logon;
import static org.junit.jupiter.api.Assertions.*;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.sf.elvono.annuaire.process.AnnuaireDirectory;
import net.sf.elvono.crud.passport.PassportFonction;
import net.sf.elvono.demo.DemoWebTest.Browser;
import net.sf.elvono.laf.lang.EN;

/** The framework's screens the demo's home page leads to, over HTTP. */
class DemoScreensWebTest {

	@BeforeAll
	static void start() throws Exception {
		// Shares the one application and database that DemoWebTest starts.
		DemoWebTest.start();
	}

	@Test
	void w12VersionLanguageSupportBugReport() throws Exception {
		// The version page links each render level and theme as a query string, followed here with
		// plain GETs.
		Browser b = logon().click("version", null);
		b.get(b.find("href=\"(\\?rc=\\w+)\">LOW ", 0)); // render level without any script
		assertTrue(b.shows("Renderers") && !b.shows("<script"), b.page);
		// A theme link brings back scripts and the redmond jQuery UI stylesheet.
		b.get(b.find("href=\"(\\?tm=redmond[^\"]*)\"", 0));
		assertTrue(b.shows("jquery/themes/redmond/jquery-ui.css") && b.shows("<script"), b.page);

		// The language is chosen by posting the EN class name in the select labelled Choix de la
		// langue.
		b = logon().click("language", null).click("Choisir", null, "Choix de la langue", EN.class.getName());
		assertTrue(b.shows("Choose Language") && b.shows(">English<"), b.page);

		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		System.setProperty("demo.support.server", "127.0.0.1:" + smtp.getSmtp().getPort());
		try {
			String[] form = { "De la part de", "ada@site.test", "Téléphone", "0102", "Votre message", "Rien ne s'affiche" };
			// Message left empty: the form reports Obligatoire and no mail reaches the server.
			b = logon().click("Support", null).click("Envoyer", null, "De la part de", "ada@site.test", "Téléphone", "0102");
			assertTrue(b.shows("Obligatoire") && !b.shows("transmis") && smtp.getReceivedMessages().length == 0, b.page);
			b.click("Envoyer", null, form);
			assertTrue(b.shows("Votre message à été transmis"), b.page);
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Message support pour demo", mail.getSubject());
			assertEquals("support@localhost", mail.getAllRecipients()[0].toString());
			// The apostrophe arrives HTML-escaped in the mail body.
			assertTrue(GreenMailUtil.getBody(mail).contains("Rien ne s&#39;affiche"), GreenMailUtil.getBody(mail));
			// With the server stopped, the same form must end on the error message rather than the
			// confirmation.
			smtp.stop();
			b.click("Retour", null).click("Support", null).click("Envoyer", null, form);
			assertTrue(b.shows("Veuillez contrôler ces erreurs") && !b.shows("transmis"), b.page);
		} finally {
			// Runs even when an assertion fails, so neither the server nor the property outlives
			// this test.
			smtp.stop();
			System.clearProperty("demo.support.server");
		}

		b = logon().click("bugReport", null);
		// The report shows user admin, application demo and the support address.
		assertTrue(b.shows(">admin<") && b.shows(">demo<") && b.shows(">support@localhost<"), b.page);
		assertTrue(b.click("Annuler", null).shows("Bienvenue admin"), b.page);
	}

	@Test
	void w13SqlTableBrowser() throws Exception {
		// Twelve functions T01 to T12 with labels Tache 1 to Tache 12, committed before the
		// browser reads them.
		DemoConfig.getFactory().execute(false, t -> {
			for (int i = 1; i <= 12; i++) {
				PassportFonction f = new PassportFonction(String.format("T%02d", i));
				f.setLibelle("Tache " + i);
				t.add(f);
			}
		});
		Browser b = logon().click("tables", null).click("Rechercher", null, "PASSPORTFONCTION.REFERENCE", "T");
		// Pages hold 10 rows: the first page shows T10 but not T11.
		assertTrue(b.shows("0-10 sur 12 enregistrement(s)") && b.shows("<td>T10</td>") && !b.shows("<td>T11</td>"), b.page);
		b.click("Trier", null);
		// The first select gets the column and the select whose first option is ASC gets DESC.
		b.click("Lancer le tri", null, b.find("<select name=\"(I\\w+)\"", 0), "PASSPORTFONCTION.REFERENCE", b.find("<select name=\"(I\\w+)\" >\\s*<option  value=\"ASC\"", 0), "DESC");
		assertTrue(b.page.indexOf("<td>T12</td>") > 0 && b.page.indexOf("<td>T12</td>") < b.page.indexOf("<td>T11</td>"), b.page);
		// Sorted descending, the second page holds the last two of twelve, T02 and T01, so T03 is
		// absent.
		assertTrue(b.click(">", null).shows("10-12 sur 12") && b.shows("<td>T01</td>") && !b.shows("<td>T03</td>"), b.page);

		b.click("Modifier", ">T01<").click("Sauver", null, "PASSPORTFONCTION.LIBELLE", "Premiere").click("Retour", null);
		assertTrue(b.shows("<td>T01</td><td>Premiere</td>"), b.page);
		// A new row with id 900 and reference T99, found again by search and then deleted.
		b.click("Nouveau", null).click("Sauver", null, "PASSPORTFONCTION.ID", "900", "PASSPORTFONCTION.REFERENCE", "T99").click("Retour", null);
		assertTrue(b.click("Rechercher", null, "PASSPORTFONCTION.REFERENCE", "T99").shows("<td>900</td><td>T99</td>"), b.page);
		b.click("Modifier", ">T99<").click("Supprimer", null);
		assertTrue(b.shows("sur 0 enregistrement(s)") && !b.shows("T99</td>"), b.page);
	}

	@Test
	void w16DirectorySearch() throws Exception {
		// Starts the directory that the screen below searches.
		AnnuaireDirectory.start();
		Browser b = logon().click("directory", null).click("Rechercher", null, "Nom", "er");
		// Nom containing er must list xxx and zzz but not yyy.
		assertTrue(b.shows("<td>xxx</td>") && b.shows("<td>zzz</td>") && !b.shows("<td>yyy</td>"), b.page);
		b.click("Modif", ">zzz<");
		// The record page shows the name Zeller and two tabs of data.
		assertTrue(b.shows(">Zeller<") && b.page.matches("(?s).*class='tabs'.*Données\\s+Principales.*Données\\s+Secondaires.*"), b.page);
		// Both selects already hold the entry's city and company.
		assertTrue(b.shows("selected=\"selected\" >Lyon - LYO<") && b.shows("selected=\"selected\" >Elvono Services - ELS<"), b.page);
		// A name with no match gives the result page without the earlier rows.
		b.click("Retour", null).click("Rechercher", null, "Nom", "Personne");
		assertTrue(b.shows("Resultat Recherche") && !b.shows("<td>xxx</td>") && !b.shows("<td>zzz</td>"), b.page);
	}
}
