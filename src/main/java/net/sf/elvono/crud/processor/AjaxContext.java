/*
 * Holds the state for one Ajax request on a CRUD view: the finder, display mode, display
 * properties and bean model given to the constructor, plus a list selection context set later.
 * Mode, properties and bean model are fixed at construction, while the finder and selection
 * context can be replaced through their setters.
 */
package net.sf.elvono.crud.processor;

import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ListBuilder;

public class AjaxContext {

	private Finder finder = null;
	private final DisplayMode mode;
	private final DisplayProperties properties;
	private final BeanModel beanModel;
	/**
	 * Stays null until setSelectionCtx is called.
	 */
	private ListBuilder.SelectionContext selectionCtx;
	
	public AjaxContext(Finder finder, DisplayMode mode, DisplayProperties properties, BeanModel beanModel) {
		this.finder = finder;
		this.mode = mode;
		this.properties = properties;
		this.beanModel = beanModel;
	}
	
	public Finder getFinder() {
		return this.finder;
	}
	
	public void setFinder(Finder finder) {
		this.finder = finder;
	}
	
	public DisplayMode getDisplayMode() {
		return mode;
	}
	
	public DisplayProperties getDisplayProperties() {
		return properties;
	}
	
	public BeanModel getBeanModel() {
		return beanModel;
	}

	public ListBuilder.SelectionContext getSelectionCtx() {
		return selectionCtx;
	}

	public void setSelectionCtx(ListBuilder.SelectionContext selectionCtx) {
		this.selectionCtx = selectionCtx;
	}
	
}
