package net.sf.elvavex.tools.crypt;

import java.security.Security;

/**
 * Makes sure the JCE allows keys of any size (AES-256...). Java 9+ allows them by default; the
 * setting is only applied when a configuration has limited them and before the JCE first uses
 * it.
 */
public class UnlimitedKeyStrengthJurisdictionPolicy {

	public static void ensure() {
		if (!"unlimited".equals(Security.getProperty("crypto.policy"))) {
			Security.setProperty("crypto.policy", "unlimited");
		}
	}
}
