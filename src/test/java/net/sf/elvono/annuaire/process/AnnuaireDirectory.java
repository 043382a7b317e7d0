package net.sf.elvono.annuaire.process;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory AnnuaireLDAPSource points at by default: an UnboundID in-memory LDAP server on
 * localhost:389 (LDAPSource's fixed port, so root is needed), schema checking off for the Active
 * Directory attributes, loaded from annuaire.ldif, bound by the source's user and password.
 * For runs, until stopped:
 * {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=net.sf.elvono.annuaire.process.AnnuaireDirectory}
 */
public class AnnuaireDirectory {

	private static InMemoryDirectoryServer server;

	/** Starts the directory once in this JVM; later calls return the same server. */
	public static synchronized InMemoryDirectoryServer start() throws Exception {
		if (server == null) {
			final AnnuaireLDAPSource source = new AnnuaireLDAPSource();
			final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=elvono,DC=local");
			config.setSchema(null);
			config.addAdditionalBindCredentials(source.getDefaultUser(), source.getDefaultPassword());
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 389, null));
			final InMemoryDirectoryServer s = new InMemoryDirectoryServer(config);
			s.importFromLDIF(true, new LDIFReader(AnnuaireDirectory.class.getResourceAsStream("annuaire.ldif")));
			s.startListening();
			server = s;
		}
		return server;
	}

	public static void main(final String[] args) throws Exception {
		start();
		System.out.println("Directory listening on " + new AnnuaireLDAPSource().getServerURL());
		Thread.currentThread().join();
	}
}
