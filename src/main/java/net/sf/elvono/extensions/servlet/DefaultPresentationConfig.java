/*
 * Supplies a presentation configuration from just an application name and a bundle class. The name
 * is passed to the parent constructor and also kept here, and the title reuses it. Every other
 * hook answers null or false, so a subclass only overrides what its application needs.
 */
package net.sf.elvono.extensions.servlet;

import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.laf.PageDecoder;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.security.UserManager;

/**
 * A presentationsConfig default implementation. Concrete implementation should
 * extend this class or directly its parent {@link AbstractPresentationConfig}.
 */

public class DefaultPresentationConfig extends AbstractPresentationConfig{
	private final String appName;
	/**
	 * Bundle class returned unchanged by getBundle; it is not instantiated here.
	 */
	private final Class<? extends LBundle> bundle;
	public DefaultPresentationConfig(String applicationName, Class<? extends LBundle> bundle) {
		super(applicationName);
		this.bundle = bundle;
		this.appName = applicationName;
	}

	public String getApplicationName() {
		return appName;
	}

	public Class<? extends LBundle> getBundle() {
		return bundle;
	}

	public Class<? extends Conversation> getLogonConversation() {
		return null;
	}

	public PageDecoder getPageDecoder() {
		return null;
	}

	protected String getProductionServerURL() {
		return null;
	}

	public Class<? extends RootConversation> getRootConversation() {
		return null;
	}

	/**
	 * The title is the application name, so overriding getApplicationName also changes the title.
	 */
	public String getTitle() {
		return getApplicationName();
	}

	/**
	 * Returns null, so any user manager must come from a subclass override.
	 */
	protected UserManager newUserManager() {
		return null;
	}
	public boolean increasePrintSize() {
		return false;
	}
	
	public boolean isLogoPrintable() {
		return false;
	}

	public String getHelpURL() {
		return null;
	}
	public String getHomeURL() {
		return null;
	}

	public String getSupportMel() {
		return null;
	}

	public String getSupportSender() {
		return null;
	}

	public String getSupportServer() {
		return null;
	}
	
	public String[] getHostsToExcludeFromCritical() {
		return null;
	}	
}
