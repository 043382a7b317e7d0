/*
 * Drives a paged, searchable, sortable record list over one table, configured by a
 * NavigationField, and hands that field back to the caller when the user picks a row or leaves.
 * Each action method changes the shared state: the offset currentRecord, the page size
 * displayedRecords, the filter map or the order list. It then rebuilds the whole screen through
 * list(), which runs a page query and a count query via NavigationProcess. recordCount is
 * refreshed only by list(), so nextRecords and lastRecords rely on the count from the last
 * rendered page.
 */
package net.sf.elvono.extensions.secrupdt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.fenrorio.command.Order;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.conditions.Like;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.PopAction;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.styles.Styles;

public class NavigationConversation extends AbstractConversation implements SecureConversation {
	private final NavigationProcess process;
	private final Table currentTable;
	/**
	 * Zero-based offset of the first row shown; runSearch, runSort and firstRecords reset it to 0.
	 */
	private int currentRecord = 0;
	/**
	 * Total rows matching the current filters, as counted by the last list() call.
	 */
	private int recordCount = 0;
	/**
	 * Page size; moreRecords and lessRecords change it in steps of defaultMaxRecords, and
	 * lessRecords never takes it below that.
	 */
	private int displayedRecords = 10;
	private int defaultMaxRecords = 10;
	private boolean permitVisibleRecordsChange = true;

	/**
	 * Sort columns in priority order; row i of the sort screen edits element i.
	 */
	private final List<Order> listOrders = new ArrayList<Order>();
	/**
	 * Search values keyed by column; buildFilters turns strings into substring Like conditions and
	 * other values into Equals conditions.
	 */
	private final Map<PhysicalColumn, Object> listFilter = new HashMap<PhysicalColumn, Object>();

	private final NavigationField editField;
	/**
	 * Text field waiting for a value from a nested selection list; chooseElement sets it, and
	 * setElement reads it and clears it.
	 */
	private WTextField lastField;

	public NavigationConversation(NavigationField field) {
		editField = field;
		currentTable = field.getTable();
		process = new NavigationProcess(field.getSource());

		defaultMaxRecords = field.getMaxVisibleRecords();
		displayedRecords = defaultMaxRecords;
		permitVisibleRecordsChange = field.isPermitVisibleRecordsChange();
	}

	@Override
	public Transition start() {
		// Opens with only the search panel when the field is in search mode, so no query runs
		// until the user searches. Both NavigationField constructors turn search mode on.
		return list(editField.isSearchMode());
	}
	
	
	
	
	/**
	 * Joins the stored values with AND. A non-blank string v becomes Like(column, "%v%"); blank
	 * strings and nulls are skipped; any other value must match exactly. The field's fixed filter,
	 * if set, is added as well.
	 */
	private And buildFilters(){
		final And and=new And();
		for(PhysicalColumn c: listFilter.keySet()){
			Object value=listFilter.get(c);
			if(value!=null){
				if(value instanceof String){
					if(value.toString().trim().length()>0){
						and.addExpression(new Like(c, "%"+value+"%"));
					}
				}else{
					and.addExpression(new Equals(c, value));
				}
			}
		}
		
		if(editField.getFilter()!=null) and.addExpression(editField.getFilter());
		return and;
	}
	
	/**
	 * Builds the sort summary from each order's column remarks, e.g. "Name:ASC Date:DESC " with a
	 * trailing space.
	 */
	private String buildOrderDesc(){
		StringBuffer sb=new StringBuffer();
		for(Iterator<Order> it=listOrders.iterator(); it.hasNext();){
			Order o=it.next();
			sb.append(o.getColumn().getRemarks());
			sb.append(":");
			sb.append(o.isAscendant()?"ASC":"DESC");
			sb.append(" ");
		}
		return sb.toString();
		
	}

	public Transition list() {
		return list(false);
	}
	
	/**
	 * Always shows the search panel and a back button. Unless searchMode is set, it also shows the
	 * current page with row and paging buttons. If the query fails, the panel shows the error
	 * message in place of the list.
	 */
	private Transition list(boolean searchMode) {
		
		final WPanel menu = new WPanel("menu");
		menu.addComment("listRecord_comment");

		WPanel set = buildSearchEntry();
		menu.add(set);
		
        if(!searchMode){
			try {
				Result result = process.select(
						DynFieldMapper.selectField(null, currentTable,
								currentRecord, displayedRecords, listOrders,
								buildFilters(), editField.getVisibleColumns()));
		
				ChoicesMap map = process.buildForeign(currentTable,
						editField.getVisibleColumns());
		
				final WList list = DynFieldMapper.buildSetFieldList(result,
						editField.getVisibleColumns(), currentTable.getName(),
						map);
		
				for (Iterator it = list.iterator(); it.hasNext();) {
					WPanel field = (WPanel) it.next();
					// Mode is a bit set, so EDIT_AND_SELECT gives each row both an edit and a
					// choose button.
					if ((editField.getMode() & NavigationField.EDIT) != 0) field.addButton(new Button(
							"edit"));
					if ((editField.getMode() & NavigationField.SELECT) != 0) field.addButton(new Button(
							"choose"));
				}
		
				recordCount = process.count(DynFieldMapper.countField(null,
						currentTable, buildFilters()));
		
				// Passes first offset, end offset and total, e.g. 20, 30, 37 for the third page of
				// ten.
				list.addComment("recordCount", currentRecord,
						(currentRecord + result.getRowCount()), recordCount);
				
				// Added when a filter or an order is active, but it holds text only when orders
				// exist.
				if(listFilter.size()>0 || listOrders.size()>0){
					WPanel infos = new WPanel("");
					if (listOrders.size() > 0) {
						WTextField orders = new WTextField("recordOrders");
						orders.setValue(buildOrderDesc());
						infos.add(orders);
					}
					menu.add(infos);
				}		
				
		
		
				Button firstRecords = new Button(CrudBundle.firstRecords);
				Button lastRecords = new Button(CrudBundle.lastRecords);
				Button nextRecords = new Button(CrudBundle.nextRecords);
				Button previousRecords = new Button(CrudBundle.previousRecords);
		
				if (currentRecord <= 0) {
					previousRecords.setEnabled(false);
					firstRecords.setEnabled(false);
				}
		
				// Example: offset 20, page 10 and 30 rows give 30 >= 30, so next and last are
				// disabled.
				if ((currentRecord + displayedRecords) >= recordCount) {
					nextRecords.setEnabled(false);
					lastRecords.setEnabled(false);
				}			
		
				list.addButton(new Button(CrudBundle.exportToExcel));
				
				list.addButton(firstRecords);
				list.addButton(previousRecords);
				if ((editField.getMode() & NavigationField.EDIT) != 0)	list.addButton(new Button(CrudBundle.newRecord));
				list.addButton(nextRecords);
				list.addButton(lastRecords);
		
				list.addButton(new Button("sortRecord"));
				// More is offered while one page cannot hold every row; less is offered only after
				// the page has been enlarged.
				if (permitVisibleRecordsChange) {
					if (displayedRecords < recordCount) {					
						list.addButton(new Button(CrudBundle.moreRecords));
					}
					if (displayedRecords > defaultMaxRecords) {
						list.addButton(new Button(CrudBundle.lessRecords));		
					}
				}
		
				menu.add(list);
		
			} catch (Exception e) {
				menu.addError(e.getMessage());
				ElvoNoLogger.error("",e);
			}
        }
		// Added after the try block, so the user can still leave after a query error.
		menu.addButton(new Button(CrudBundle.back).addStyle(Styles.CANCEL));

		return menu;

	}


	/**
	 * Refills the search form from listFilter, matching each column's full name, so earlier search
	 * values stay visible.
	 */
	private WPanel buildSearchEntry() {
		
		
		ChoicesMap map = null;
		// A failure to load foreign-key choices is only logged, and the form is then built with a
		// null map.
		try {
			map = process.buildForeign(currentTable, editField.getSearchColumns());
		} catch (Exception e) {
			ElvoNoLogger.error("",e);
		}
		
		WPanel set = DynFieldMapper.buildSetField(null, editField.getSearchColumns(),0, true, false, map);
		
		for(PhysicalColumn c: listFilter.keySet()){
			WPrimitiveComponent f = (WPrimitiveComponent) set.get(c.getFullName());
			if(f!=null) DynFieldMapper.setValue(f, listFilter.get(c));
		}
		
		set.addButton(new Button(CrudBundle.runSearch));
		
		if(listFilter.size()>0)	set.addButton(new Button(CrudBundle.deleteSearch));
		
		return set;

	}

	public Transition deleteSearch(WPanel list) {
		resetFilter();
		return list();
	}
	
	private void resetFilter(){
		listFilter.clear();
	}

	@SuppressWarnings("unchecked")
	public Transition runSearch(WPanel list) {
		// A new search restarts at the first page and replaces the earlier values rather than
		// merging with them.
		currentRecord = 0;
		resetFilter();
		for (Iterator it = list.iterator();it.hasNext(); ) {
			WPrimitiveComponent column = (WPrimitiveComponent) it.next();
			String name = column.getName();
			Object value=DynFieldMapper.getValue(column);
			if (value != null) {
				if(value instanceof String){
					if(editField.isConvertToUpperCase()){
						value=((String)value).toUpperCase();
					}
				}
				// Each component's name must be a column name of currentTable.
				PhysicalColumn c = currentTable.getColumn(name);
				
				listFilter.put(c,value);
			}
		}
		return list();
	}
	
	
	/**
	 * Offers one row per distinct visible column name, prefilled from listOrders in order. Rows
	 * past the current orders start with no column and ASC.
	 */
	public Transition sortRecord() {		
		WPanel menu = new WPanel("menu");
		menu.addComment("sortRecord_comment");	
		Map<String, String> map = new LinkedHashMap<String, String>();
		PhysicalColumn[] columns = editField.getVisibleColumns();
		for (PhysicalColumn c : columns) {
			map.put(c.getFullName(), c.getFullName());
		}
		Map<String, String> orderMap = new LinkedHashMap<String, String>();
		orderMap.put("ASC", "ASC");
		orderMap.put("DESC", "DESC");
		WList list = new WList("sort");
		for (int i = 0; i < map.size(); i++) {
			WPanel choices = new WPanel("choices");
			Order currentOrder=null;
			if(i<listOrders.size()) currentOrder=listOrders.get(i);
			
			WChoiceField column = new WChoiceField("column");
			column.setValue(currentOrder!=null?currentOrder.getColumn().getFullName():null, map);
			column.setEditable(true);
			choices.add(column);

			WChoiceField order = new WChoiceField("order");
			order.setValue(currentOrder!=null?currentOrder.isAscendant()?"ASC":"DESC":"ASC", orderMap);
			order.setEditable(true);
			order.setRequired(true);
			choices.add(order);
			
			list.add(choices);
		}
		list.addButton(new Button(CrudBundle.runSort));
		menu.add(list);
		menu.addButton(new Button(CrudBundle.backToList).addStyle(Styles.CANCEL));
		
		return menu;
	}

	public Transition runSort(WList list) {
		currentRecord = 0;
		listOrders.clear();

		for (Iterator it = list.iterator(); it.hasNext();) {
			WPanel choice = (WPanel) it.next();
			String column = ((WChoiceField) choice.get("column")).getValue();
			String order = ((WChoiceField) choice.get("order")).getValue();
			// Rows left without a column are dropped, so only chosen columns are kept, in row
			// order. Any order value other than "ASC" means descending.
			if ((column != null) && (column.trim().length() > 0)) {
				Order o = new Order(currentTable.getColumn(column), order
						.equals("ASC"));
				listOrders.add(o);
			}
		}		
		return list();
	}

	public Transition firstRecords() {
		currentRecord = 0;
		return list();
	}

	public Transition moreRecords() {
		// No upper bound is applied here; list() offers this action only while displayedRecords <
		// recordCount.
		displayedRecords += defaultMaxRecords;
		return list();
	}

	public Transition lessRecords() {
		// With a default of 10, a page of 30 becomes 20, and 10 would become 0 and is reset to 10.
		displayedRecords -= defaultMaxRecords;
		if (displayedRecords < defaultMaxRecords)
			displayedRecords = defaultMaxRecords;
		return list();
	}

	public Transition previousRecords() {
		// Clamped at 0; e.g. offset 5 with page 10 goes to 0.
		currentRecord -= displayedRecords;
		if (currentRecord < 0) currentRecord = 0;
		return list();
	}

	public Transition nextRecords() {
		// Uses recordCount from the last render, and a step past the end is undone: offset 20,
		// page 10 and 30 rows stay at 20.
		currentRecord += displayedRecords;
		if (currentRecord >= recordCount) {
			currentRecord -= displayedRecords;
		}
		return list();
	}

	public Transition lastRecords() {
		// Steps past the end, then backs up one page: with 30 rows and page 10 it goes 10, 20, 30
		// and lands on 20. The loop needs a positive page size to end.
		while (currentRecord < recordCount) {
			currentRecord += displayedRecords;
		}
		currentRecord -= displayedRecords;
		return list();
	}

	public Transition backToList() {
		return list();
	}

	public Transition newRecord() {
		return edit(null);
	}

	public Transition edit(WPanel field) {

		Expression editedElement = null;
		// A null row means a new record; otherwise the row's panel becomes a condition that
		// selects that record.
		if (field != null) {
			editedElement = DynFieldMapper.buildFieldSelectionCondition(
					field, currentTable);
		}

		EditionField editionField = new EditionField(currentTable,
				editField.getVisibleColumns(), editField.getSource(),
				editedElement);

		// CrudBundle.backToList, like "setElement" in chooseElement, names a method of this class;
		// backToList redraws the list with the current paging, filters and orders.
		return new PushAction(new EditionConversation(editionField),CrudBundle.backToList);
	}

	public Transition choose(WPanel field) {
		editField.setSelection(field);
		return new PopAction(editField);
	}
	
	public Transition back() {
		// A null selection tells the caller nothing was chosen; setElement relies on this.
		editField.setSelection(null);
		return new PopAction(editField);
	}
	
	
	public Transition chooseElement(WTextField field){
		// Kept across the push so setElement knows which text field to fill.
		lastField=field;
		String column=field.getName();
		ChoicesMap map = null;
		try {
			map = process.buildForeign(currentTable, editField.getVisibleColumns());
		} catch (Exception e) {
			ElvoNoLogger.error("",e);
			lastField=null;
			// If loading the choices fails, the enclosing screen is shown again unchanged.
			return field.getTopParent();
		}			
		// The cast assumes the foreign table had 50 or more rows, because buildForeign creates a
		// ChoiceNavigation only then.
		ChoiceNavigation nav=(ChoiceNavigation)map.get(column);
		// The nested list shows the navigation columns of the foreign table, using this field's
		// source and paging settings, in SELECT mode only.
		NavigationField navigationField=new NavigationField(nav.getColumns().get(0).getTable(), nav.getColumns().toArray(new PhysicalColumn[0]), editField.getSource(), editField.getMaxVisibleRecords(), editField.isPermitVisibleRecordsChange(), NavigationField.SELECT);
		return new PushAction(new NavigationConversation(navigationField), "setElement");	
	}
	
	public Transition setElement(NavigationField selection){
		WTextField field=lastField;
		
		// Skipped when the nested list was left through back, which leaves the field unchanged.
		if(selection.getSelection()!=null){
			// Takes the first component of the chosen row panel and formats it as text in the
			// default locale.
			String value = ((WModelField)selection.getSelection().iterator().next()).getText(Locale.getDefault());
			field.setValue(value);
		}
		lastField=null;
		// Clears errors on the form that holds the field and returns that form for display.
		field.getTopParent().clearErrors();
		
		return field.getTopParent();
		
		
	}

}
