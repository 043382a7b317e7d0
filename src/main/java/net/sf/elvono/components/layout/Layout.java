package net.sf.elvono.components.layout;

/**
 * Renaming or reordering constants changes their name() and ordinal() values.
 */
public enum Layout {

	Default,
	Tabbed,
	CollapsibleTab,

	Flow,
	
	/** Layout for one expandable accordion bars*/
	Accordion,
	
	/** Layout for one expandable accordion bar but closed bydefault*/
	AccordionClosedBydefault;
	
}
