package net.sf.elvavex.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.elvavex.security.PatternedRole.PatternType;

/**
 * Reads role names. A role name is a path of levels separated by '.', e.g. "M.E2.St82Deco". A
 * role pattern may hold placeholders {0}, {1}... filled with the given parameters, and '*'
 * standing for any text inside one level: "M.E{0}.St{1}Deco" with "*", "82" matches
 * "M.E2.St82Deco". The PatternType decides whether deeper levels match too.
 *
 * The site-specific reading of a role name (store, service, department...) is left to the
 * implementations.
 */
public interface RoleParser {

	/**
	 * @return the patterns (exactLevel) of the profiles that make a user administrator
	 */
	String[] getAdminProfiles();

	/** @return the store category (enseigne) read from the role name, or null */
	String parseStoreCategory(String roleName);

	/** @return the store (site) read from the role name, or null */
	String parseStore(String roleName);

	/** @return the service read from the role name, or null */
	String parseService(String roleName);

	/** @return the service of exactly the level of the role name, or null */
	String parseServiceExactLevel(String roleName);

	/** @return the department (rayon) read from the role name, or null */
	String parseDepartment(String roleName);

	/**
	 * Compiles a role pattern: exactLevel matches the level itself only, exactOrSubLevel the level
	 * and every level below it, onlySubLevel the levels below it only.
	 */
	static Pattern getPattern(PatternType type, String pattern, String... params) {
		String filled = null == pattern ? "" : pattern;
		if (null != params) {
			for (int i = 0; i < params.length; i++) {
				filled = filled.replace("{" + i + "}", String.valueOf(params[i]));
			}
		}
		// '*' is any text inside one level; everything else is literal
		StringBuilder regex = new StringBuilder();
		String[] parts = filled.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append("[^.]*");
			}
			if (!parts[i].isEmpty()) {
				regex.append(Pattern.quote(parts[i]));
			}
		}
		String subLevels = "\\..+";
		switch (null == type ? PatternType.exactLevel : type) {
		case exactOrSubLevel:
			regex.append("(?:").append(subLevels).append(")?");
			break;
		case onlySubLevel:
			regex.append(subLevels);
			break;
		default:
			break;
		}
		return Pattern.compile(regex.toString());
	}

	/**
	 * @return true when the whole role name matches the pattern (without parameters)
	 */
	static boolean matches(String roleName, PatternType type, String pattern) {
		if (null == roleName) {
			return false;
		}
		Matcher matcher = getPattern(type, pattern).matcher(roleName);
		return matcher.matches();
	}
}
