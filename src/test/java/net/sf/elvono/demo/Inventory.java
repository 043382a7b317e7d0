/*
 * A batch that counts the Stock rows of one warehouse and can be started in two ways.
 * launch(String...) takes the warehouse code as its first argument and returns a one-line summary.
 * The framework's launch(Hints, Message, CrudEvent) reuses it with the entrepot property edited on
 * screen, and appends that summary to the status message.
 */
package net.sf.elvono.demo;

import net.renmetix.elvono.crud.tools.Launchable;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.Batch;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.tools.batchmenu.BatchBean;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.valvovio.annotations.Order;

/** A batch for both launchers: counts the stock lines of a warehouse. */
@Batch(label = "Inventaire", categories = "stocks.inventaire", paramLabels = "Entrepot", paramDefaultValues = "E1",
		requiredRoles = "admin", comments = "Compte les lignes de stock d'un entrepot")
public class Inventory extends BatchBean implements Launchable {
	/**
	 * Starts as "E1", the same value as paramDefaultValues, so both launchers default to the same
	 * warehouse.
	 */
	private String entrepot = "E1";

	@Order(1)
	@Visibilities.InView
	public String getEntrepot() {
		return entrepot;
	}

	public void setEntrepot(String entrepot) {
		this.entrepot = entrepot;
	}

	@Override
	public String launch(String... args) {
		// The warehouse is bound as the named parameter ":e" and is not pasted into the condition
		// text.
		SearchFilter<Stock> filter = SearchFilter.create(Stock.class).where("src.entrepot = :e");
		// Expects at least one argument, the warehouse code; any further arguments are ignored.
		filter.addArgument("e", args[0]);
		// size counts the matching rows, so 3 stock lines in E1 give "Entrepot E1 : 3 ligne(s)".
		int count = DemoConfig.getFactory().executeAndReturn(true, t -> t.size(filter));
		return "Entrepot " + args[0] + " : " + count + " ligne(s)";
	}

	@Override
	protected Transition launch(Hints hints, Message status, CrudEvent event) {
		status.addText(launch(entrepot));
		return null;
	}

	@Override
	protected void initData(Hints hints) {
	}
}
