/*
 * Stores the annotations read from an embeddable bean property: ordering, sorting, a one-to-many
 * mapping, and display options such as zoom, disable and choice. It extends BeanProperty directly,
 * not the association or collection classes. Every getter returns its stored field as set, null
 * when absent, with no Hints lookup.
 */
package net.sf.elvono.crud.annotations;

import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Disable;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sourceforge.renrorex.model.MetaProperty;

import org.hibernate.annotations.Sort;

public class BeanEmbedableProperty extends BeanProperty {
	
	
	private OrderBy orderBy;
	private Zoom zoom;
	private OneToMany oneToMany;
	private Disable disable;
	private Sort sort;
	private Choice choice;

	/**
	 * Forwards to BeanProperty; all annotation fields start null.
	 */
	public BeanEmbedableProperty(final String name, final Class type, final MetaProperty metaProperty) {
		super(name, type, metaProperty);
	}
	
	public void setOrderBy(final OrderBy orderBy) {
		this.orderBy = orderBy;
	}

	public OrderBy getOrderBy() {
		return orderBy;
	}
	

	public void setZoom(final Zoom zoom) {
		this.zoom = zoom;
	}

	public Zoom getZoom() {
		return zoom;
	}
	
	public void setOneToMany(final OneToMany oneToMany) {
		this.oneToMany = oneToMany;
	}

	public OneToMany getOneToMany() {
		return oneToMany;
	}

	public void setDisable(final Disable disable) {
		this.disable = disable;
	}

	public Disable getDisable() {
		return disable;
	}

	public void setSort(final Sort sort) {
		this.sort = sort;
	}
	
	public Sort getSort() {
		return sort;
	}

	public void setChoice(final Choice choice) {
		this.choice = choice;
	}
	
	public Choice getChoice() {
		return choice;
	}

}
