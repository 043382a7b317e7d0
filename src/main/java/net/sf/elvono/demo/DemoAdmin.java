package net.sf.elvono.demo;

import java.util.HashMap;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.crud.passapplication.PassUtils;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.extensions.conversation.AbstractAdminConversation;

/**
 * Console d'administration de la démonstration, sur la base passport : batchs de la factory,
 * profils d'accès de l'application (PassApplication de même nom que l'application).
 */
public class DemoAdmin extends AbstractAdminConversation {

	public DemoAdmin(ConversationListener exitListener) {
		super(exitListener, DemoConfig.getFactory());
	}

	@Override
	public HashMap<String, HashMap<String, PatternedRole>> getNewProfiles() {
		return PassUtils.getAdminProfiles(config.getApplicationName(), getProfilFactory());
	}

	@Override
	public EJBFactory getProfilFactory() {
		return DemoConfig.getFactory();
	}
}
