/*
 * Builds one export page with an auto-opening Excel file link for each component in the list, in
 * list order, plus an exit button. exit leaves the conversation through the cancel listener given
 * to the constructor.
 */
package net.sf.elvono.extensions.conversation;

import java.util.List;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.primitives.WFile;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.styles.Styles;

public class MultiExcelConversation extends AbstractConversation implements SecureConversation
{
	private final List<WComponent> parametres;

	public MultiExcelConversation(List<WComponent> parametres, ConversationListener cancelListener )
	{
		super();
		this.parametres = parametres;
		this.setExitListener(cancelListener);
	}

	@Override
	public Transition start()
	{
		WPage menu = new WPage("ExcelExport");
		for( WComponent parametre: parametres )
		{
			String name = parametre.getName();
			// When the component has no plain name, the name of its IName is used instead.
			if ( name == null)
				name = parametre.getIName().name();
			// Example: a component named orders gets the key orders, the file label
			// excelFile_orders and the URL toExcel/orders?name=orders, with no .xls suffix.
			WFile file = new WFile("excelFile_"+name, "toExcel/" + name + "?name=" + name, parametre );
			file.setKey( name );
			file.setAutoOpen(true);
			menu.add(file);
		}
		menu.addButton(new Button("exit").addStyle( Styles.CANCEL));
		return menu;
	}

	public Transition exit()throws Exception
	{
		return exitConversationAndInvoke().exit();
	}
}
