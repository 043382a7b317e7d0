package net.sf.elvono.annuaire.process;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import net.sf.elvavex.ldap.LDAPSource;

/**
 * The directory (Active Directory or any LDAP server with the same attributes) read by
 * AnnuaireProcess and the directory screens. Every value comes from a system property; without
 * them the source points at a directory on this machine:
 * <ul>
 * <li>annuaire.ldap.server (localhost), annuaire.ldap.base (DC=elvono,DC=local),
 * annuaire.ldap.user (CN=admin,DC=elvono,DC=local), annuaire.ldap.password (admin);</li>
 * <li>annuaire.ldap.branch: the OU under OU=_Utilisateurs that holds the sites (Sites);
 * annuaire.ldap.siteFilter: sites read first, comma separated (none);</li>
 * <li>annuaire.ldap.sites and annuaire.ldap.societes: code=name pairs, comma separated, matched
 * against physicalDeliveryOfficeName and company;</li>
 * <li>annuaire.mail.server and annuaire.mail.base: the mail directory, read anonymously (this
 * machine, and the same base).</li>
 * </ul>
 * At start: {@code LDapFactory.setupInstance(new AnnuaireLDAPSource());}
 */
public class AnnuaireLDAPSource extends LDAPSource {

	@Override
	public String getServerName() {
		return System.getProperty("annuaire.ldap.server", "localhost");
	}

	@Override
	public String getDefaultUser() {
		return System.getProperty("annuaire.ldap.user", "CN=admin," + getSchema());
	}

	@Override
	public String getDefaultPassword() {
		return System.getProperty("annuaire.ldap.password", "admin");
	}

	@Override
	public String getName() {
		return "annuaire";
	}

	@Override
	public String getSchema() {
		return System.getProperty("annuaire.ldap.base", "DC=elvono,DC=local");
	}

	@Override
	public Set<String> getSiteFilter() {
		final String filter = System.getProperty("annuaire.ldap.siteFilter", "");
		return new TreeSet<String>(filter.isEmpty() ? Arrays.<String>asList() : Arrays.asList(filter.split("\\s*,\\s*")));
	}

	@Override
	public String getUserBranch() {
		return System.getProperty("annuaire.ldap.branch", "Sites");
	}

	@Override
	public String getUrlConnexion() {
		return System.getProperty("annuaire.mail.server", getServerName());
	}

	@Override
	public String getInitDirCtx() {
		return System.getProperty("annuaire.mail.base", getSchema());
	}

	@Override
	public String[][] getSites() {
		return table(System.getProperty("annuaire.ldap.sites", "PAR=Paris,LYO=Lyon"));
	}

	@Override
	public String[][] getSocietes() {
		return table(System.getProperty("annuaire.ldap.societes", "ELV=Elvono SA,ELS=Elvono Services"));
	}

	// "PAR=Paris,LYO=Lyon" gives {{"PAR","Paris"},{"LYO","Lyon"}}; an empty text gives no row.
	private static String[][] table(final String pairs) {
		if (pairs.trim().isEmpty())
			return new String[0][];
		final String[] rows = pairs.split(",");
		final String[][] table = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			table[i] = rows[i].split("=", 2);
		return table;
	}
}
