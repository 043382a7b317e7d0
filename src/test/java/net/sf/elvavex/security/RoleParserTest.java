/*
 * Checks how a patterned role matches a user's granted roles at exact level, exact-or-sub level or
 * sub level only, with placeholders filled from arguments, and how an array of patterned roles
 * matches when any one of them does. A second test shows that a role added after a failed check is
 * found by the same pattern.
 */
package net.sf.elvavex.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import net.sf.elvavex.security.PatternedRole.PatternType;
import net.sf.elvono.security.ApplicationRole;
import net.sf.elvono.security.UserRoles;

class RoleParserTest {

	@Test
	void patternedRolesMatchByLevel() {
		UserRoles roles = new UserRoles();
		roles.addRole(new ApplicationRole(new Date(), "M.E2.St82Deco", "vendeur", null));

		// The arguments fill {0} and {1} in order; with * for {0} and 82 for {1} the pattern
		// covers the granted M.E2.St82Deco, while 83 in the next line does not.
		assertTrue(roles.isInRole(new PatternedRole(PatternType.exactLevel, "M.E{0}.St{1}Deco", "*", "82")));
		assertFalse(roles.isInRole(new PatternedRole(PatternType.exactLevel, "M.E{0}.St{1}Deco", "*", "83")));
		assertFalse(roles.isInRole(new PatternedRole(PatternType.exactLevel, "M.*")));
		assertTrue(roles.isInRole(new PatternedRole(PatternType.exactOrSubLevel, "M.E2")));
		assertTrue(roles.isInRole(new PatternedRole(PatternType.onlySubLevel, "M.E2")));
		// onlySubLevel rejects the granted level itself, whereas M.E2 above matched because the
		// granted role lies below it.
		assertFalse(roles.isInRole(new PatternedRole(PatternType.onlySubLevel, "M.E2.St82Deco")));
		// M.E is a text prefix of M.E2 but not a whole level, so matching goes by level rather
		// than by characters.
		assertFalse(roles.isInRole(new PatternedRole(PatternType.exactOrSubLevel, "M.E")));

		PatternedRole[] either = PatternedRole.concat(new PatternedRole[] { new PatternedRole("ADM") },
				new PatternedRole[] { new PatternedRole("caissier", PatternType.exactOrSubLevel, "M") });
		// Neither alternative applies: no ADM role is held, and caissier is not the granted role
		// name, so the name is checked as well as the level.
		assertFalse(roles.isInRole(either));
		assertTrue(roles.isInRole(new PatternedRole[] { either[0], new PatternedRole("vendeur", PatternType.exactOrSubLevel, "M") }));
		assertTrue(RoleParser.matches("ADM", PatternType.exactLevel, "A*"));
	}

	@Test
	void roleAddedAfterAPatternCheckIsSeen() {
		UserRoles roles = new UserRoles();
		roles.addRole(new ApplicationRole(new Date(), "M.E2.St82Deco", "vendeur", null));
		PatternedRole store83 = new PatternedRole(PatternType.exactLevel, "M.E{0}.St{1}Deco", "*", "83");
		// The false result here must not carry over: once the St83 role is added, the same pattern
		// object has to match.
		assertFalse(roles.isInRole(store83));

		roles.addRole(new ApplicationRole(new Date(), "M.E2.St83Deco", "vendeur", null));
		assertTrue(roles.isInRole(store83));
	}
}
