/*
 * Drives the demo application over HTTP using DemoWebTest's Browser helper, where each click
 * returns the browser on its new page. Setup installs the test factory and stores two stock lines
 * in warehouse E2, a second account, marie, and an access profile whose line matches admin. The
 * tests run a batch from the home page and from the console, and use the console's memory, trace,
 * cache, pool, message, access lock and profile pages. They also log on through UserProcess2 and
 * check that marie sees neither the console button nor its action. w11AdminConsole lifts the
 * access lock it sets, so marie can still log on elsewhere.
 */
package net.sf.elvono.demo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvavex.security.PatternedRole.PatternType;
import net.sf.elvono.crud.passapplication.PassApplication;
import net.sf.elvono.crud.passapplication.PassApplicationRole;
import net.sf.elvono.crud.passapplication.PassApplicationRoleLine;
import net.sf.elvono.crud.passport.PassportCompte;
import net.sf.elvono.demo.DemoWebTest.Browser;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.passport.UserProcess2;

/**
 * The batch launchers and the admin console of the demo over HTTP.
 */
class DemoAdminWebTest {

	@BeforeAll
	static void start() throws Exception {
		// Installed before getFactory is called, so the stored data goes to the test factory.
		DemoTestFactory.install();
		DemoConfig.getFactory().execute(false, t -> {
			// Two lines in E2, which is why both launchers later report "Entrepot E2 : 2
			// ligne(s)".
			t.add(new Stock("A1", 5, "E2"));
			t.add(new Stock("A2", 7, "E2"));
			PassportCompte marie = new PassportCompte(PassportCompte.Etat.Actif);
			marie.setLogin("marie");
			marie.setMotDePasse("marie1");
			t.add(marie);
			// the demo's access profiles: one group whose line takes the administrators
			PassApplication app = new PassApplication("demo");
			PassApplicationRole role = new PassApplicationRole(app, "GESTION");
			app.addPassApplicationRoles(role);
			PassApplicationRoleLine line = new PassApplicationRoleLine();
			line.setReference("ADMINS");
			line.setLibelle("Administrateurs");
			// Matches the admin login at exact level, so admin is listed under this line's Users.
			line.setPassPattern("admin");
			line.setPatternType(PatternType.exactLevel);
			role.addPassApplicationRoleLines(line);
			t.add(app);
		});
	}

	@Test
	void w9Batches() throws Exception {
		// the batch menu of the home page opens the batch's form and runs it
		Browser b = DemoWebTest.logon().click("Lancer des batchs", null);
		assertTrue(b.shows(">Inventaire<") && b.shows(">stocks<"), b.page);
		// Opens the Inventaire batch and launches it with Entrepot set to E2.
		assertTrue(b.click("Ouvrir", null).click("Lancer", null, "Entrepot", "E2").shows("Entrepot E2 : 2 ligne(s)"), b.page);
		// the launcher of the admin console
		b = DemoWebTest.logon().click("Administration", null).click("Lancer des batchs", null);
		// Finds the select by its generated name through the regex group, chooses the Inventory
		// class and refreshes. The next check expects the Lancer button to be enabled.
		b.click("Rafraichir", null, b.find("<select name=\"(I\\w+)\" onchange", 0), Inventory.class.getName());
		assertFalse(b.page.matches("(?s).*disabled=\"disabled\"[^>]*value='Lancer'.*"), b.page);
		b.click("Lancer", null, "Entrepot", "E2").click("Ok", null);
		assertTrue(b.shows("Entrepot E2 : 2 ligne(s)"), b.page);
		// Returning leads back to the console, recognised by its free-memory line.
		assertTrue(b.click("Retour", null).shows("Mémoire disponible"), b.page);
	}

	@Test
	void w11AdminConsole() throws Exception {
		Browser a = DemoWebTest.logon().click("Administration", null);
		assertTrue(a.click("gc", null).shows("Mémoire libérée"), a.page);
		assertTrue(a.click("showAllTraces", null).shows("DemoAdmin") && a.shows("showOnlyActiveTraces"), a.page);
		assertTrue(a.click("Libérer le cache", null).shows("Pool de connections"), a.page);
		// pool statistics, and the SQL sources
		a.click("Voir", "Pool de connections");
		assertTrue(a.shows("DemoSource") && a.shows("Clear connection pool"), a.page);
		a.click("Retour", null);
		// a message on every page
		a.click("Valider", null, a.find("<textarea[^>]*name='(I\\w+)'", 0), "Maintenance a 18h");
		assertTrue(DemoWebTest.logon().shows("<span class='messenger'>Maintenance a 18h</span>"));
		a.click("Effacer", null);
		// access lock: other users are refused, the administrator is not
		a.click("Activer", "Désactiver les accés");
		Browser marie = new Browser();
		marie.get("");
		marie.click("Se connecter", null, "Nom d'utilisateur", "marie", "Mot de passe", "marie1");
		assertTrue(marie.shows("Vous n'avez pas les droits d'accés") && !marie.shows("Bienvenue"), marie.page);
		a.click("Désactiver", "Désactiver les accés");
		marie = new Browser();
		marie.get("");
		assertTrue(marie.click("Se connecter", null, "Nom d'utilisateur", "marie", "Mot de passe", "marie1").shows("Bienvenue marie"), marie.page);
		// access profiles from the passport tables, and the users of a profile line
		a.click("showProfile", null);
		assertTrue(a.shows(">GESTION<") && a.shows(">ADMINS<"), a.page);
		assertTrue(a.click("Users", null).shows(">admin<"), a.page);
	}

	@Test
	@SuppressWarnings("deprecation")
	void userProcessOnAFinderLogsOnAndReadsTheUser() throws Exception {
		DemoConfig.getFactory().execute(true, t -> {
			// Runs inside a factory transaction with the GESTION role; the admin account logs on,
			// and its user is then read back by login.
			UserProcess2 up = new UserProcess2(t, null, "GESTION");
			assertTrue(up.login("admin", "elvono"));
			assertEquals("admin", up.getUser("admin").getName());
			up.clearCache();
		});
	}

	@Test
	void w11NoConsoleForOthers() throws Exception {
		Browser marie = new Browser();
		marie.get("");
		marie.click("Se connecter", null, "Nom d'utilisateur", "marie", "Mot de passe", "marie1");
		assertTrue(marie.shows("Bienvenue marie") && !marie.shows("value='Administration'"), marie.page);
		// the console's action itself, reached another way, is refused
		TestRoot.screen = () -> ((DemoRoot) ProcessManager.getCurrentProcess().getCurrentConversation()).showAdmin();
		assertTrue(marie.click("Test", null).shows("Vous n'avez pas les droits d") && !marie.shows("Mémoire"), marie.page);
	}
}
