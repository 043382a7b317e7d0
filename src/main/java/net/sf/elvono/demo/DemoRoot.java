package net.sf.elvono.demo;

import net.sf.elvono.annuaire.process.SearchUserFromLDAP;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.ParameterConversation;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.builder.EmptyFactory;
import net.sf.elvono.crud.tools.batchmenu.BatchMenu;
import net.sf.elvono.crud.tools.batchmenu.BatchStore;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.conversation.BugReportConversation;
import net.sf.elvono.extensions.conversation.LanguageConversation;
import net.sf.elvono.extensions.conversation.RootConversation;
import net.sf.elvono.extensions.conversation.SupportConversation;
import net.sf.elvono.extensions.conversation.VersionConversation;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.extensions.secrupdt.NavigationConversation;
import net.sf.elvono.extensions.secrupdt.NavigationField;
import net.sf.elvono.laf.lang.EN;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.FR;
import net.sf.fenrorio.factories.SchemaFactory;

/**
 * Page d'accueil, après connexion : mène aux écrans du framework.
 */
public class DemoRoot extends AbstractConversation implements RootConversation, SecureConversation {

	public Transition start(String... cmd) {
		WPage page = new WPage("home");
		page.addComment("Bienvenue " + getUser());
		page.addButton(new Button("parameters"));
		page.addButton(new Button("tables"));
		page.addButton(new Button("directory"));
		page.addButton(new Button("version"));
		page.addButton(new Button("language"));
		page.addButton(new Button("support"));
		page.addButton(new Button("bugReport"));
		if (isUserAdmin())
			page.addButton(new Button(CommonBundle_fr.showAdmin));
		page.addButton(new Button(ElvoNoBundle.batch));
		page.addButton(new Button(ElvoNoBundle.logout, BasicActions.Logout));
		return page;
	}

	/** Console d'administration, refusée comme le fait Process à qui n'est pas administrateur. */
	public Transition showAdmin() {
		if (!isUserAdmin()) {
			WPanel error = new WPanel("error");
			error.addError(ElvoNoBundle.illegalAccessPermission);
			return error;
		}
		return new PushAction(new DemoAdmin(BasicActions.Start), "start");
	}

	/** Menu des batchs (@Batch de la factory) que l'utilisateur peut lancer. */
	public Transition batch() {
		BatchMenu menu = BatchMenu.buildFrom(new BatchStore(DemoConfig.getFactory().getBatchEntitiesList().toArray(new Class<?>[0])));
		return ViewParamerters.create(EmptyFactory.getInstance(false), menu).setExitListener(BasicActions.Start).createConversation();
	}

	/** Tables passport (comptes, profils, fonctions, applications). */
	public Transition parameters() {
		return new PushAction(new ParameterConversation(DemoConfig.getFactory(), BasicActions.Start), "start");
	}

	/** Navigateur SQL sur la table des fonctions : recherche, tri, pages, modification, ajout, suppression. */
	public Transition tables() {
		NavigationField field = new NavigationField(SchemaFactory.getSchema(DemoTables.class).getPASSPORTFONCTION(),
				DemoConfig.getFactory().getSource(), 10, true, NavigationField.EDIT);
		// la table a des valeurs en minuscules et en majuscules : la recherche les garde telles quelles
		field.setConvertToUpperCase(false);
		return new PushAction(new NavigationConversation(field), "start");
	}

	/** Recherche des utilisateurs de l'annuaire LDAP ; en mode Edit chaque utilisateur trouvé s'ouvre (Modif). */
	public Transition directory() {
		SearchUserFromLDAP search = new SearchUserFromLDAP();
		search.setType(SearchUserFromLDAP.Mode.Edit);
		return ViewParamerters.create(new EmptyFactory(), search).setStartInViewModeAndRedirectInEditMode(true)
				.setAllowTransientValidation(false).createConversation();
	}

	/** Version, niveau de rendu et thème. */
	public Transition version() {
		return new PushAction(new VersionConversation(BasicActions.Start), "start");
	}

	public Transition language() {
		return new PushAction(new LanguageConversation(BasicActions.Start, FR.class, EN.class), "start");
	}

	public Transition support() {
		return new PushAction(new SupportConversation(getSupportServer(), getSupportMel(), getSupportSender(), BasicActions.Start), "start");
	}

	public Transition bugReport() {
		return new PushAction(new BugReportConversation(getSupportMel(), getSupportSender(), BasicActions.Start), "start");
	}
}
