package net.sf.elvono.demo;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.ParameterConversation;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.laf.lang.ElvoNoBundle;

/**
 * Page d'accueil, après connexion : mène aux écrans du framework.
 */
public class DemoRoot extends AbstractConversation implements RootConversation, SecureConversation {

	public Transition start(String... cmd) {
		WPage page = new WPage("home");
		page.addComment("Bienvenue " + getUser());
		page.addButton(new Button("parameters"));
		page.addButton(new Button(ElvoNoBundle.logout, BasicActions.Logout));
		return page;
	}

	/** Tables passport (comptes, profils, fonctions, applications). */
	public Transition parameters() {
		return new PushAction(new ParameterConversation(DemoConfig.getFactory(), BasicActions.Start), "start");
	}
}
