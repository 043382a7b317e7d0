package net.sf.elvono.components.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.WAbstractContainer;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.crud.annotations.gui.AutoPagination;
import net.sourceforge.renrorex.model.Identifier;

/**
 * List of panels, one per record.
 */
public class WList extends WAbstractContainer implements WComponent
{
	static final long serialVersionUID = 1L;

	/**
	 * Name of the grouping panels
	 */
	public static final String GROUPING_PANEL = "zzz";

	/**
	 * Insertion-ordered set of record panels. It stays null until the first add, so every reader
	 * checks for null first.
	 */
	private Set<IPanel>						setFields;

	/**
	 * Indexed snapshot of setFields, built lazily for paging and get(int). Every change to
	 * setFields must reset it to null, or readers see stale records.
	 */
	private transient List<IPanel> setFieldsListCache;

	/**
	 * Summary fields.
	 * It is display after the {@link #setSummaryLine(net.sf.elvono.components.WComponent) summary line}, and before records.
	 */
	private IPanel						summary;

	/**
	 * Summary line with filter condition and validation buttons
	 */
	private WComponent	summaryLine;
	
	private WListFilter filter;

	private Layout layout;
	/**
	 * Automatic pagination settings.
	 */
	private AutoPagination autoPagination;
	
	
	public WList(String name)
	{
		super(name);

	}

	public WList(Identifier name)
	{
		super(name);
		
	}

	/**
	 * ajoute une collection au WList
	 * @param panel collection to add
	 * @return this
	 */
	public WList add(IPanel panel)
	{
		if (panel == null)
		{
			throw new NullPointerException();
		}
		if (setFields == null)
		{
			setFields = new LinkedHashSet<IPanel>();
		}
		// Reset the snapshot before changing the set so later indexed reads rebuild it.
		clearListCache();
		// Removing first moves an already-present panel to the end. Re-adding an existing element
		// to a LinkedHashSet would keep its old position.
		setFields.remove(panel);
		panel.setParent(this);
		addSpecialComponentType(panel.getSpecialComponentTypes());
		setFields.add(panel);
		return this;
	}

	private void clearListCache()
	{
		setFieldsListCache = null;
	}
	
	private void initListCache()
	{
		if (null == setFieldsListCache)
		{
			setFieldsListCache = new ArrayList<IPanel>(setFields);
		}
	}

	/**
	 * Supprime une collection du WList
	 *
	 * @param setField collection to remove
	 * @return this
	 */
	public WList remove(IPanel setField)
	{
		// The panel is detached even when the list has never held anything; a null argument throws
		// here.
		setField.setParent(null);
		if (setFields == null)
		{
			return this;
		}
		clearListCache();
		setFields.remove(setField);
		return this;
	}

	/**
	 * Vide le WList
	 * @return current WList
	 */
	public WList clear()
	{
		// Unlike clearFields, this detaches each panel from its parent before removing it.
		if (setFields != null)
		{
			Iterator<IPanel> it = setFields.iterator();
			while (it.hasNext())
			{
				it.next().setParent(null);
				it.remove();
			}
		}
		clearListCache();
		return this;
	}

	/**
	 * Empties the records without resetting the panels' parent links.
	 */
	public void clearFields()
	{
		if (null != setFields)
		{
			setFields.clear();
			setFieldsListCache = null;
		}
	}
	/**
	 * With a filter set, only the current page is returned. Without one, all records are returned
	 * in insertion order.
	 */
	public Iterable<IPanel> iterableWList()
	{
		if (setFields != null)
		{
			if (filter != null)
			{
				initListCache();
				Integer firstElement = filter.getFirstElement();
				// The end is clamped to the record count; e.g. first 20, max 10 and 25 records
				// give subList(20, 25).
				int lastElement = firstElement + filter.getMaxElement();
				if (lastElement > setFields.size())
					lastElement = setFields.size();
				return setFieldsListCache.subList(firstElement, lastElement);
			}
			return setFields;
		}
		return Collections.emptyList();
	}

	/**
	 * Itère la liste des '{@link IPanel}' représentant les fiches d'enregistrements.
	 * @return an iterator on records of list
	 */
	@Override
	public Iterator<WComponent> iterator()
	{
		// The double cast is needed because Iterator<IPanel> is not an Iterator<WComponent>; the
		// elements themselves are panels.
		return (Iterator<WComponent>) (Iterator<?>) iterableWList().iterator();
	}

	/**
	 * Itère la liste des '{@link IPanel}' représentant les fiches d'enregistrements.
	 * @return an iterator on records of list
	 */
	public ListIterator<IPanel> listIterator()
	{
		if (setFields != null)
		{
			initListCache();
			return setFieldsListCache.listIterator();
		}
		return Collections.<IPanel>emptyList().listIterator();
	}

	/**
	 * Index is by insertion order over all records, ignoring the filter. Returns null only when
	 * nothing was ever added; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public IPanel get(int index)
	{
		if (setFields == null)
		{
			return null;
		}
		initListCache();
		return setFieldsListCache.get(index);
	}


	/**
	 * Counts all records, not just the filtered page.
	 */
	@Override
	public int size()
	{
		if (setFields == null)
		{
			return 0;
		}
		return setFields.size();
	}

	public boolean hasErrors()
	{
		if (super.hasErrors())
		{
			return true;
		}
		// Iterating this goes through iterableWList, so with a filter only the current page's
		// records are checked. The same applies to hasParseErrors, clearErrors and clone(String).
		for (WComponent field : this)
		{
			if (field.hasErrors())
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean hasParseErrors()
	{
		for (WComponent field : this)
		{
			if (field.hasParseErrors())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public WComponent clearErrors()
	{
		for (WComponent field : this)
		{
			field.clearErrors();
		}
		return super.clearErrors();
	}

	public IPanel getSummary()
	{
		return summary;
	}

	public WList setSummary(IPanel setField)
	{
		if (setField == null)
		{
			if (summary != null)
			{
				summary.setParent(null);
			}
			summary = null;
			return this;
		}
		setField.setParent(this);
		this.summary = setField;
		return this;
	}

	@Override
	public WList clone()
	{
		WList clone = (WList) super.clone();
		if (null != setFields)
		{
			// A new set, so adding to or removing from the clone leaves this list unchanged; the
			// panels themselves are shared.
			clone.setFields = new LinkedHashSet<IPanel>(setFields);
		}

		// The clone must not reuse this list's snapshot, or it would index the original's records.
		clone.setFieldsListCache = null;
		return clone;
	}

	/**
	 * Copies only the records visible through the filter, and re-parents them to the new list.
	 */
	public WList clone(String name)
	{
		WList setFieldListclone = new WList(name);
		for (WComponent t : this)
			setFieldListclone.add((IPanel)t);
		return setFieldListclone;
	}
	public WComponent getSummaryLine()
	{
		return summaryLine;
	}

	public void setSummaryLine(WComponent summaryLine)
	{
		// A null summary line throws here; there is no way to unset it through this setter.
		summaryLine.setParent(this);
		this.summaryLine = summaryLine;
	}

	public WListFilter getListFilter()
	{
		return filter;
	}

	public void setListFilter(WListFilter listFilter)
	{
		// A null filter throws here. Paging is removed only by never setting one.
		listFilter.setParent(this);
		this.filter = listFilter;
	}

	/**
	 * Estimation de la taille de cette liste : 1 plus la taille estimée de chaque fiche.
	 * @return taille estimée
	 */
	public int getSizeEstimation()
	{
		// Example: three record panels estimating 4 each give 1 + 12 = 13. All records count,
		// whatever the filter.
		int size = 1;
		if (setFields != null) {
			for (IPanel o : setFields) {
				size += o.getSizeEstimation();
			}
		}
		return size;
	}

	public int getSize()
	{
		if (setFields == null)
			return 0;
		return setFields.size();
	}

	@Override
	public void display(Message m)
	{
		// Two pushes here must be matched by the two pops below, or later Message output is
		// indented wrongly.
		m.pushLevel();
		m.addText(this.getClass().getSimpleName() + " " + getName() + ":");
		m.pushLevel();
		if (setFields != null)
		{
			for (IPanel value : setFields)
			{
				value.display(m);
			}
		}
		m.popLevel();
		m.popLevel();
	}

	/**
	 * @return the layout
	 */
	public Layout getLayout()
	{
		return layout;
	}

	/**
	 * @param layout the layout to set
	 */
	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public AutoPagination getAutoPagination() {
		return autoPagination;
	}
	
	public void setAutoPagination(AutoPagination autoPagination) {
		this.autoPagination = autoPagination;
	}

}
