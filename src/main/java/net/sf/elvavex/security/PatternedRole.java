/*
 * Holds one role requirement: a pattern string, a PatternType choosing how it is matched, optional
 * params and an optional fonction. Objects are built directly or from a PatternedRoleAllowed
 * annotation through getRole, and PatternedRolesAllowed lets one method carry several such
 * annotations. concat joins role arrays into one.
 */
package net.sf.elvavex.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.google.common.collect.ObjectArrays;

public class PatternedRole {

	/**
	 * Matching modes a role pattern can use; exactLevel is the default in both the annotation and
	 * the two-argument constructor.
	 */
	public enum PatternType {
		exactOrSubLevel, exactLevel, onlySubLevel
	};

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.PARAMETER })
	@Documented
	public @interface PatternedRoleAllowed {
		PatternType type() default PatternType.exactLevel;

		String pattern();

		String[] params() default {};

		// An empty string means no fonction: getRole then uses the constructor that leaves the
		// field null.
		String fonction() default "";
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD })
	@Documented
	public @interface PatternedRolesAllowed {
		PatternedRoleAllowed[] roles();
	}

	private PatternType type;
	private String pattern;
	private String[] params;
	private String fonction;

	public PatternedRole(String pattern, String... params) {
		this(PatternType.exactLevel, pattern, params);
	}

	public PatternedRole(String fonction, PatternType type, String pattern,
			String... params) {
		this(type, pattern, params);
		setFonction(fonction);
	}

	public PatternedRole(PatternType type, String pattern, String... params) {
		super();
		// The varargs array is kept by reference, so a caller that passes its own array and later
		// changes it also changes this role's params.
		this.params = params;
		this.pattern = pattern;
		this.type = type;
	}

	public PatternType getType() {
		return type;
	}

	public void setType(PatternType type) {
		this.type = type;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String getFonction() {
		return fonction;
	}

	public void setFonction(String fonction) {
		this.fonction = fonction;
	}

	/**
	 * @return a new array holding the roles of first, then those of second
	 */
	public static PatternedRole[] concat(PatternedRole[] first, PatternedRole[] second) {
		return ObjectArrays.concat(first, second, PatternedRole.class);
	}

	public static PatternedRole getRole(PatternedRoleAllowed role) {
		if ("".equals(role.fonction())) {
			return new PatternedRole(role.type(), role.pattern(),
					role.params());
		}
		return new PatternedRole(role.fonction(), role.type(), role.pattern(),
				role.params());
	}
}
