/*
 * Shows a menu of entity classes grouped by package name, each row with a choose button, plus a
 * direct-access field listing every class by qualified name. Picking a class either way goes
 * through choose, which opens a ListConversation for that class allowing edit, add, remove, search
 * and export. The entities set, factory, maxResult and categorys are shared between start and
 * choose, so categories must be added before a class is chosen to apply. back leaves the
 * conversation.
 */
package net.sf.elvono.crud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.passapplication.PassApplication;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;

/**
 * Paramètres Globaux
 * 
 */
public class ParameterConversation extends AbstractConversation implements
		SecureConversation {

	/**
	 * Feeds both the menu built by start and the lookup in getParameterClassName, so a class
	 * missing here cannot be opened by name.
	 */
	private Set<Class<?>> entities;

	private EJBFactory factory;

	/**
	 * Handed unchanged to each ListParameters; null when one of the shorter constructors is used.
	 */
	private final Integer[] maxResult;

	/**
	 * Appended after "parameters" to every list opened later; duplicates are kept because this is
	 * a plain list.
	 */
	private final List<String> categorys = new ArrayList<String>();

	public ParameterConversation(EJBFactory factory,
			ConversationListener exitListener) {
		// Reads the parameter entities from the factory, so the factory must not be null here.
		this(factory, factory.getParamEntities(), exitListener, null);
	}

	public ParameterConversation(EJBFactory factory, Set<Class<?>> entities,
			ConversationListener exitListener) {
		this(factory, entities, exitListener, null);
	}

	public ParameterConversation(EJBFactory factory, Set<Class<?>> entities,
			ConversationListener exitListener, Integer[] maxResult) {
		this.maxResult = maxResult;
		setFactory(factory);
		setEntities(entities);
		setExitListener(exitListener);

	}

	public Transition start() {
		final WPanel menu = new WPanel(ElvoNoBundle.menu);

		WList list = new WList(ElvoNoBundle.parameters);
		WChoiceField objbrowser = new WChoiceField(ElvoNoBundle.objectClass);
		objbrowser.setEditable(true);
		objbrowser.setRequired(false);

		// TreeMap keys are package names, so category headers come out in alphabetical package
		// order, e.g. "a.b" before "a.c".
		Map<String, java.util.Set<Class<?>>> entities = new TreeMap<String, Set<Class<?>>>();

		SortedSet<Class<?>> entitiesList = new TreeSet<Class<?>>(
				comparatorClassName());
		entitiesList.addAll(getEntities());

		for (Class<?> c : entitiesList) {
			String category = c.getPackage().getName();

			if (category == null) {
				category = "";
			}

			if (!entities.containsKey(category)) {
				entities.put(category, new HashSet<Class<?>>());
			}

			entities.get(category).add(c);
		}

		// More than 10 classes switches the list to two columns; exactly 10 stays in one.
		if (entitiesList.size() > 10) {
			list.setMultiColumns(2);
		}

		for (Map.Entry<String, Set<Class<?>>> c : entities.entrySet()) {
			buildCategory(list, c);
		}

		for (Class<?> c : entitiesList) {
			// The label is the text after the last dot, e.g. "a.b.Country" shows "Country"; with
			// no dot, lastIndexOf gives -1 and the whole name is kept.
			objbrowser.addAllowedValue(c.getName(), c.getName(), c.getName()
					.substring(1 + c.getName().lastIndexOf(".")));
		}

		final WPanel smenu = buildDirectAccessClass(menu, objbrowser);
		menu.add(smenu);

		list.addStyle(Styles.HIDE_LIST_HEADER);
		menu.add(list);
		menu.addButton(new Button("back").addStyle(Styles.CANCEL));

		return menu;
	}

	/**
	 * Permet de comparer les classe , selon leur nom
	 */
	private Comparator<Class<?>> comparatorClassName() {
		// Orders by simple name first, so "b.Alpha" sorts before "a.Beta".
		return new Comparator<Class<?>>() {

			@Override
			public int compare(Class<?> o1, Class<?> o2) {
				String name1 = o1.getName().substring(
						1 + o1.getName().lastIndexOf("."));
				String name2 = o2.getName().substring(
						1 + o2.getName().lastIndexOf("."));
				int result = name1.compareTo(name2);
				// same simple name in different packages: keep both classes
				return result != 0 ? result : o1.getName().compareTo(o2.getName());
			}
		};
	}

	private WPanel buildDirectAccessClass(final WPanel menu,
			WChoiceField objbrowser) {
		final WPanel smenu = new WPanel(ElvoNoBundle.directAccessClass);
		smenu.setMultiColumns(2);

		smenu.add(objbrowser);
		smenu.addButton(new Button(ElvoNoBundle.open,
				new ActionListener() {

					public Transition actionPerformed(ActionEvent event)
							throws Exception {
						// Resolves the typed name on each click; an empty or unknown name gives
						// null and the conversation exits instead of opening a list.
						Class e = getParameterClassName(menu);
						if (e == null)
							return BasicActions.Exit;
						else
							return choose(getParameterClassName(menu));
					}
				}));
		return smenu;
	}

	public Class getParameterClassName(WPanel menu) {
		// Searched recursively because the field sits inside the nested direct-access panel, not
		// directly in menu; the cast assumes that component is a WChoiceField.
		WChoiceField choiceField = (WChoiceField) getComponent(menu,
				ElvoNoBundle.objectClass);

		String classe = choiceField.getValue();

		// Exact match on the fully qualified name; the first matching class is returned, null if
		// none.
		for (Class e : getEntities()) {
			if (e.getName().equals(classe)) {
				return e;
			}
		}
		return null;
	}

	protected WComponent getComponent(WPanel input, InternationalizedText name) {
		// Checks direct children first, then descends depth-first into nested WPanels; returns
		// null when no panel holds the name.
		WComponent comp = input.get(name);
		if (comp != null)
			return comp;

		for (WComponent c : input) {
			if (c instanceof WPanel) {
				comp = getComponent((WPanel) c, name);
				if (comp != null) {
					return comp;
				}
			}
		}
		return comp;
	}

	protected void buildCategory(WList list,
			Map.Entry<String, java.util.Set<Class<?>>> c) {
		WPanel header = new WPanel(c.getKey());

		WMessageBloc messageBundle = new WMessageBloc(ElvoNoBundle.command,
				new MessageBloc(c.getKey()));
		header.add(messageBundle);

		header.addStyle(Styles.HEADER);
		list.add(header);

		// Re-sorted because the category's HashSet has no order.
		SortedSet<Class<?>> entitiesList = new TreeSet<Class<?>>(
				comparatorClassName());
		entitiesList.addAll(c.getValue());

		for (final Class<?> e : entitiesList) {
			buildItem(list, e);
		}
	}

	private void buildItem(WList list, final Class e) {
		WPanel item = new WPanel(e.getName());
		item.add(new WMessageBloc(ElvoNoBundle.command, new MessageBloc(e
				.getName())));
		item.addButton(new Button(ElvoNoBundle.choose,
				new ActionListener() {

					public Transition actionPerformed(ActionEvent event)
							throws Exception {
						return choose(e);
					}
				}));
		list.add(item);
	}

	/**
	 * Every list opened from here allows edit, add, remove, search queries and whole-result
	 * export. "parameters" is
	 * always the first category, followed by any added through addCategory in insertion order.
	 */
	private Transition choose(final Class param) {
		// A fresh ListParameters is built on each choice, so flags and categories never leak
		// between lists.
		ListParameters params = new ListParameters(getFactory(), param,
				ListParameters.SearchMode.SEARCH);
		params.setAllowEdit(true);
		params.setAllowAdd(true);
		params.setAllowRemove(true);
		params.setMaxResultParams(maxResult);
		params.setAllowSearchQuery(true);
		// the whole search result can be exported, or mailed by the application's mail export
		params.setAllowExportAllResultToExcel(true);
		params.setExportMailService(config.getExportMailService());
		params.addCategory("parameters");
		if (categorys.size() > 0) {
			for (String c : categorys) {
				params.addCategory(c);
			}
		}

		// Lists of PassApplication show 30 visible records.
		if (params.getSelectionClass().equals(PassApplication.class)) {
			params.setMaxVisibleRecords(30);
		}

		return new ListConversation(params, BasicActions.Start);
	}

	/**
	 * Only lists opened after this call get the added categories.
	 */
	public void addCategory(String... category) {
		for (String c : category) {
			this.categorys.add(c);
		}
	}

	public Transition back() {
		return exitConversationAndInvoke().exit();
	}

	public Set<Class<?>> getEntities() {
		return entities;
	}

	public void setEntities(Set<Class<?>> entities) {
		this.entities = entities;
	}

	public EJBFactory getFactory() {
		return factory;
	}

	public void setFactory(EJBFactory factory) {
		this.factory = factory;
	}

}
