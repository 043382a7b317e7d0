/*
 * Shows a page with one auto-opening Excel export link for a given component, plus an exit button.
 * start works out a name and a title from the component and builds the export URL from them. exit
 * returns through the exit listener when one was set; otherwise it pops back to the exported
 * component.
 */
package net.sf.elvono.extensions.conversation;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.primitives.WFile;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.PopAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.laf.styles.Styles;

public class ExcelConversation extends AbstractConversation implements
		SecureConversation {

	private final WComponent parameters;

	public ExcelConversation(WComponent parameters, ConversationListener cancelListener) {
		super();
		this.parameters = parameters;
		this.setExitListener(cancelListener);
	}

	public ExcelConversation(WComponent parameters) {
		super();
		this.parameters = parameters;
	}

	@Override
	public Transition start() {
		WPage menu = new WPage("ExcelExport");
		String name = parameters.getName();
		// Falls back to the component's IName when it has no plain name; the name stays null when
		// both are missing.
		if (name == null && null != parameters.getIName())
			name = parameters.getIName().name();
		String title = "";
		// For a WPage with levels, the title is the name of its first level; a
		// PersistantSetFieldList replaces that with its own name.
		if (parameters instanceof WPage && ((WPage) parameters).getLevels() != null)
			title = ((WPage) parameters).getLevels().iterator()
					.next().getName();
		if (parameters instanceof PersistantSetFieldList)
			title = ((PersistantSetFieldList) parameters).getName();

		// Example: a component named orders with no title gives the title orders and the URL
		// toExcel/orders.xls?name=orders.
		if (title == null || title.isEmpty())
			title = name;
		WFile file = new WFile(CrudBundle.exportToFormatedExcelBig,
				"toExcel/" + title + ".xls"+ "?name=" + name,
				parameters);
		file.setKey(name);
		file.setAutoOpen(true);
		menu.add(file);
		menu.addButton(new Button("exit").addStyle(Styles.CANCEL));
		return menu;
	}

	public Transition exit() throws Exception {
		// Only the constructor that takes a listener sets one; the single-argument constructor
		// leads to the PopAction.
		if (hasExitListener())
			return exitConversationAndInvoke().exit();
		return new PopAction(parameters);
	}
}
