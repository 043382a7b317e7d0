/*
 * A resume transition that also carries the Principal who logged on, alongside the component that
 * the current conversation resumes from.
 */
package net.sf.elvono.conversation.transitions;

import java.security.Principal;

import net.sf.elvono.components.WComponent;

/**
 * Perform a logon to the current conversation
 * 
 * 
 */
public class LogonAction extends ResumeAction {
	private final Principal principal;

	public LogonAction(WComponent component, Principal principal) {
		super(component);
		this.principal = principal;
	}

	public Principal getPrincipal() {
		return principal;
	}
}
