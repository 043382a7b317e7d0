/*
 * Starts the in-memory LDAP directory from AnnuaireDirectory and points LDapFactory at an
 * AnnuaireLDAPSource before any test. The tests run AnnuaireProcess.main and read its output as
 * lines, look up users with their applications and manager chain, and check logon. The server is
 * shared by every test in the JVM. So tests that change it take a snapshot first and restore it in
 * finally.
 */
package net.sf.elvono.annuaire.process;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import net.sf.elvavex.tools.text.Message;

class AnnuaireProcessTest
{
	static InMemoryDirectoryServer directory;

	@BeforeAll
	static void startDirectory() throws Exception
	{
		// start returns the same server on later calls, so this class shares it with any other
		// user in the JVM.
		directory = AnnuaireDirectory.start();
		LDapFactory.setupInstance(new AnnuaireLDAPSource());
	}

	@Test
	void mainPrintsTheLoginsFoundAndReportsTheOthers() throws Exception
	{
		List<String> out = runMain();
		// Each login found is printed as one semicolon-separated line: login, last name, first
		// name, phone, mail, address, then the two OU levels, each prefixed with "N:".
		assertTrue(out.containsAll(List.of("Résultats OK",
				"xxx;Xu;Xavier;01 40 00 00 11;xavier.xu@elvono.local;1 rue de la Paix;N:Developpement;N:Informatique",
				"yyy;Yon;Yves;04 72 00 00 21;yves.yon@elvono.local;10 place Bellecour;N:Comptabilite;N:Lyon",
				"zzz;Zeller;Zoe;04 72 00 00 22;zoe.zeller@elvono.local;10 place Bellecour;N:Comptabilite;N:Lyon")), out.toString());
		assertFalse(out.contains("Résultats KO"));

		InMemoryDirectoryServerSnapshot snapshot = directory.createSnapshot();
		try
		{
			// Deleting the entry of login zzz leaves it unknown to the directory until the
			// snapshot is restored.
			directory.delete("CN=Zoe Zeller,OU=Comptabilite,OU=Lyon,OU=Sites,OU=_Utilisateurs,DC=elvono,DC=local");
			out = runMain();
			// Taking the list from the "Résultats KO" line to the end checks that zzz, with null
			// fields, is the only login reported.
			assertEquals(List.of("Résultats KO", "null null (null) : zzz"), out.subList(out.indexOf("Résultats KO"), out.size()));
		}
		finally
		{
			directory.restoreSnapshot(snapshot);
		}
	}

	@Test
	void usersCarryTheirApplicationsAndManagerChain() throws Exception
	{
		User toFind = new User();
		toFind.setLogin("xxx");
		User xxx = AnnuaireProcess.getInstance().findUsers(toFind, new Message(), false, true, -1, true).iterator().next();
		assertEquals("Paie", xxx.getApplications().iterator().next().getName());
		assertEquals("mmartin", xxx.getResponsableHierarchique().getLogin());
		// The manager's own manager comes back as a User with a null login rather than as null.
		assertNull(xxx.getResponsableHierarchique().getResponsableHierarchique().getLogin());
	}

	@Test
	void twoUsersManagingEachOtherAreFound() throws Exception
	{
		InMemoryDirectoryServerSnapshot snapshot = directory.createSnapshot();
		try
		{
			// After this replace, yyy and zzz each have the other as manager; the lookup of zzz
			// must still finish and return it.
			directory.modify("CN=Yves Yon,OU=Comptabilite,OU=Lyon,OU=Sites,OU=_Utilisateurs,DC=elvono,DC=local", new Modification(ModificationType.REPLACE,
					"manager", "CN=Zoe Zeller,OU=Comptabilite,OU=Lyon,OU=Sites,OU=_Utilisateurs,DC=elvono,DC=local"));
			User toFind = new User();
			toFind.setLogin("zzz");
			assertEquals("zzz", AnnuaireProcess.getInstance().findUsers(toFind, new Message(), false, false, -1, true).iterator().next().getLogin());
		}
		finally
		{
			directory.restoreSnapshot(snapshot);
		}
	}

	@Test
	void isLogonBindsAsTheUserFoundUnderTheConfiguredBase() throws Exception
	{
		assertTrue(AnnuaireProcess.getInstance().isLogon("yyy", "yves"));
		// A wrong password gives false rather than an exception.
		assertFalse(AnnuaireProcess.getInstance().isLogon("yyy", "wrong"));
	}

	private static List<String> runMain()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try
		{
			AnnuaireProcess.main(new String[0]);
		}
		finally
		{
			// System.out is restored in finally, so later output reaches the console even if main
			// throws.
			System.setOut(stdout);
		}
		// Decoded as UTF-8 to match the PrintStream, so accented text such as "Résultats" compares
		// equal.
		return bytes.toString(StandardCharsets.UTF_8).lines().toList();
	}
}
