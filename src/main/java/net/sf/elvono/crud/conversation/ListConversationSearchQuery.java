/*
 * Holds a user-written search as raw clause strings (select, join, where, order, displayed fields,
 * category) and moves them between form widgets, the search filter and the display properties.
 * buildSearchEntry creates the widgets pre-filled from the strings, runSearch reads the widgets
 * back into the strings, and buildQueryFilter and initDisplayProperties then apply them. The
 * widgets exist only after buildSearchEntry; any left unbuilt read as null in runSearch.
 */
package net.sf.elvono.crud.conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Scanner;

import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.storage.condition.SearchFilter;

/**
 *  Cette classe décrit une question utilisée pour la recherche des données
 * dans la couche de persistance.
 *
 */
public class ListConversationSearchQuery implements Serializable {	

	private static final long serialVersionUID = 1L;
	
	/**
	 * String field for category
	 */
	private WModelField<String> searchQueryCategoryTf;
	/**
	 * String field for Where condition
	 */
	private WTextField searchQueryWhereTf;

	/**
	 * String field for Join condition
	 */
	private WTextField searchQueryJoinTf;
	
	/**
	 * String field for select condition
	 */
	private WTextField searchQuerySelectTf;

	/**
	 * String field for order condition
	 */
	private WTextField searchQueryOrderTf;
	
	/**
	 * String field for display fields
	 */
	private WTextField searchQueryDisplayTf;
		
	/**
	 * Select clause
	 */
	private String searchQuerySelect;

	/**
	 * Order clause
	 */
	private String searchQueryOrder;

	/**
	 * Join clause
	 */
	private String searchQueryJoin;
	
	/**
	 * Where clause
	 */
	private String searchQueryWhere;
	
	/**
	 * Category search
	 */
	private String searchQueryCategory;
	
	/**
	 * Fields list for display
	 */
	private String searchQueryDisplay;

	/**
	 * Constructor
	 * 
	 * @param init Template instance
	 */
	public ListConversationSearchQuery(ListConversationSearchQuery init){
		// Copies only the clause strings, not the widgets, so a copy must go through
		// buildSearchEntry before runSearch or every clause is reset to null. A null template
		// leaves all clauses null.
		if(null!=init) {
			this.searchQuerySelect =  init.searchQuerySelect;
			this.searchQueryOrder =  init.searchQueryOrder;
			this.searchQueryJoin =  init.searchQueryJoin;
			this.searchQueryWhere =  init.searchQueryWhere;
			this.searchQueryCategory =  init.searchQueryCategory;
			this.searchQueryDisplay =  init.searchQueryDisplay;
		}
	}

	/**
	 * Build query filter with search contents of this instance
	 * @param searchFilter The searchFilter to use
	 */
	public void buildQueryFilter (SearchFilter<?> searchFilter) {
		// Each null clause is skipped; the where text is ANDed onto the filter's existing
		// conditions and the join is added to existing ones.
		if (searchQueryWhere!=null) { searchFilter.and(searchQueryWhere); }
		if (searchQueryJoin!=null) { searchFilter.addJoin(searchQueryJoin); }
		if (searchQuerySelect!=null) { searchFilter.select(searchQuerySelect); }
		// Clearing first makes a typed order replace the filter's current ordering instead of
		// adding to it.
		if (searchQueryOrder!=null) { searchFilter.resetOrderBy(); searchFilter.orderBy(searchQueryOrder); }
	}

	/**
	 * Build search entry for the list in the entry field
	 * @param params
	 * @param searchField 
	 */
	public void buildSearchEntry (ListParameters<?> params, PersistantSetField searchField) {
		// With free queries allowed, five text fields are added in the order select, join, where,
		// order, display, followed by the category field.
		if (params.isAllowSearchQuery()) {
			this.searchQuerySelectTf = new WTextField (CrudBundle.select);
			this.searchQuerySelectTf.setEditable(true);
			this.searchQuerySelectTf.setColumns(60);
			this.searchQuerySelectTf.setRows(1);
			searchField.add(this.searchQuerySelectTf);

			this.searchQueryJoinTf = new WTextField (CrudBundle.join);
			this.searchQueryJoinTf.setEditable(true);
			this.searchQueryJoinTf.setColumns(60);
			this.searchQueryJoinTf.setRows(2);
			searchField.add(this.searchQueryJoinTf);

			this.searchQueryWhereTf = new WTextField (CrudBundle.query);
			this.searchQueryWhereTf.setEditable(true);
			this.searchQueryWhereTf.setColumns(60);
			this.searchQueryWhereTf.setRows(3);
			searchField.add(this.searchQueryWhereTf);

			this.searchQueryOrderTf = new WTextField (CrudBundle.order);
			this.searchQueryOrderTf.setEditable(true);
			this.searchQueryOrderTf.setColumns(60);
			this.searchQueryOrderTf.setRows(3);
			searchField.add(this.searchQueryOrderTf);
			
			this.searchQueryDisplayTf = new WTextField (CrudBundle.display);
			this.searchQueryDisplayTf.setEditable(true);
			this.searchQueryDisplayTf.setColumns(60);
			this.searchQueryDisplayTf.setRows(1);
			searchField.add(this.searchQueryDisplayTf);

			// A null or empty category list gives a free text field; otherwise a choice field
			// offering exactly the allowed values, each string used for all three arguments.
			if(params.getAllowedCategories()==null||params.getAllowedCategories().length==0) {
				this.searchQueryCategoryTf = new WTextField (CrudBundle.category);
				((WTextField)this.searchQueryCategoryTf).setColumns(60);
				((WTextField)this.searchQueryCategoryTf).setRows(1);
			} else {
				this.searchQueryCategoryTf = new WChoiceField(CrudBundle.category);
				for(String s:params.getAllowedCategories())
					((WChoiceField)this.searchQueryCategoryTf).addAllowedValue(s, s, s);
			}
			this.searchQueryCategoryTf.setEditable(true);
			searchField.add(this.searchQueryCategoryTf);

			// Update defaults
			this.searchQuerySelectTf.setValue (searchQuerySelect);
			this.searchQueryJoinTf.setValue (searchQueryJoin);
			this.searchQueryWhereTf.setValue (searchQueryWhere);
			this.searchQueryOrderTf.setValue (searchQueryOrder);
			this.searchQueryDisplayTf.setValue (searchQueryDisplay);
			this.searchQueryCategoryTf.setValue (searchQueryCategory);
		}else if(params.getAllowedCategories()!=null&&params.getAllowedCategories().length>0){
			
			// Without free queries only the category chooser is built, so a following runSearch
			// leaves select, join, where, order and display null.
			this.searchQueryCategoryTf = new WChoiceField(CrudBundle.category);
			for(String s:params.getAllowedCategories())
				((WChoiceField)this.searchQueryCategoryTf).addAllowedValue(s, s, s);
			this.searchQueryCategoryTf.setEditable(true);
			searchField.add(this.searchQueryCategoryTf);
			
		}
	}
	
	/**
	 * Initialize display properties with query informations
	 */
	public void initDisplayProperties (DisplayProperties properties) {
		if(this.searchQueryDisplay!=null){
			// The display text is split on commas only, so spaces survive: "name, code" gives
			// "name" and " code", and an empty string gives an empty array.
			ArrayList<String> l = new ArrayList<String>();
			try(Scanner s0 = new Scanner(searchQueryDisplay);) {
				try(Scanner s = s0.useDelimiter(",");){
					while(s.hasNext()){
						l.add(s.next());
					}
				}
			}
			properties.setDisplayOnly(l.toArray(new String[0]));

		}
		// A non-null category is passed on even when it is an empty string.
		if(this.searchQueryCategory!=null){
			properties.addCategory(searchQueryCategory);
		}
	}
	
	/**
	 * Read input into this instance
	 * @param input
	 */
	public void runSearch (PersistantSetField input) {
		// Overwrites every clause, including those whose widget was never built.
		this.searchQueryWhere = extractValue (searchQueryWhereTf, input);
		this.searchQueryCategory = extractValue (searchQueryCategoryTf, input);
		this.searchQueryJoin = extractValue (searchQueryJoinTf, input);
		this.searchQuerySelect = extractValue (searchQuerySelectTf, input);
		this.searchQueryOrder = extractValue (searchQueryOrderTf, input);
		this.searchQueryDisplay = extractValue (searchQueryDisplayTf, input);
	}

	/**
	 * Extract value from field
	 * @param field
	 * @param input
	 * @return parameter result
	 */
	private String extractValue (WModelField<String> field, PersistantSetField input) {
		// An unbuilt widget reads as null rather than failing.
		if (null==field) { return null; }
		return field.getValue();
	}
}
