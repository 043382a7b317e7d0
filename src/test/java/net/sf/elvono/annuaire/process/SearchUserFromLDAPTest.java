/*
 * Tests the LDAP user search screen against an in-memory directory. The class setup starts the
 * directory, points LDapFactory at it and sets a current process for all tests, and the class
 * teardown clears that process. The single test searches by name and checks the users found with
 * their linked site, company, site list and manager. It then builds a view panel for one user and
 * checks that panel's layout, and finally checks that a name with no match gives an empty list.
 */
package net.sf.elvono.annuaire.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.builder.Builders;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.EmptyFinder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.engine.Process;
import net.sf.elvono.engine.ProcessManager;

class SearchUserFromLDAPTest
{
	/**
	 * Runs once before the tests, in this order: the directory is started before the LDAP source
	 * that reads it is installed, and a process with a null argument becomes current until
	 * leaveProcess resets it.
	 */
	@BeforeAll
	static void startDirectory() throws Exception
	{
		AnnuaireDirectory.start();
		LDapFactory.setupInstance(new AnnuaireLDAPSource());
		ProcessManager.setCurrentProcess(new Process(null));
	}

	@AfterAll
	static void leaveProcess()
	{
		ProcessManager.setCurrentProcess(null);
	}

	@Test
	void searchListsTheUsersMatchingANameAndOpensOneWithItsViewsSiteAndCompany() throws Exception
	{
		// "er" matches exactly two logins, and they come back in the order xxx then zzz, so index
		// 1 below is zzz.
		List<User> found = search("er");
		assertEquals(List.of("xxx", "zzz"), found.stream().map(User::getLogin).toList());
		User zzz = found.get(1);
		assertEquals("Lyon", zzz.getSite().getName());
		assertEquals("Elvono Services", zzz.getSociete().getName());
		assertEquals(List.of("Paris", "Lyon"), zzz.getListeSites().stream().map(Site::getName).toList());
		assertEquals("yyy", zzz.getResponsableHierarchique().getLogin());

		// Builds zzz in VIEW mode. The panel nests Entete, then Données, which is tabbed; Mel sits
		// in the Données Principales tab and Societe in the Données Secondaires tab.
		IPanel view = new Builders().getBaseBuilder().build(new EmptyFinder(), "User", zzz, DisplayMode.VIEW, new DisplayProperties());
		IPanel donnees = (IPanel) ((IPanel) view.get("Entete")).get("Données");
		assertEquals(Layout.Tabbed, donnees.getLayout());
		assertNotNull(((IPanel) donnees.get("Données Principales")).get("Mel"));
		assertNotNull(((IPanel) donnees.get("Données Secondaires")).get("Societe"));

		// A name that matches no entry yields an empty list, not null.
		assertEquals(List.of(), search("Personne"));
	}

	// Runs the screen's Rechercher action on a name, as the web screen does.
	private static List<User> search(String nom) throws Exception
	{
		SearchUserFromLDAP screen = new SearchUserFromLDAP();
		screen.setNom(nom);
		Hints hints = new Hints();
		// In EDITION mode the screen's constraints put its actions into the hints. get() throws if
		// none is named Rechercher. The command runs with a null event, and its results are copied
		// into a new list.
		screen.setupConstraints(hints, DisplayMode.EDITION, new EmptyFinder());
		Action rechercher = hints.getBaseAction().stream().filter(a -> "Rechercher".equals(a.getName())).findFirst().get();
		((CrudCommand) rechercher.getActionListener()).run(null);
		return new ArrayList<User>(screen.getResultatRecherche());
	}
}
