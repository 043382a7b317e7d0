/*
 * Collects the persistence and display annotations of a collection-valued bean property on top of
 * BeanAssociationProperty, storing each as set and null when absent. The two inline-column
 * annotations can be read two ways: with Hints, through the inherited getAnnotationFromHints, or
 * without, which returns the stored field untouched.
 */
package net.sf.elvono.crud.annotations;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.field.Hints;
import net.sourceforge.renrorex.model.MetaProperty;

import org.hibernate.annotations.Where;

public class BeanCollectionProperty extends BeanAssociationProperty {
	
	private Visibilities.InlineSomeColumns inlineSomeColumns;
	private Visibilities.InlineAsColumns inlineAsColumns;
	private Where where;
	private JoinTable joinTable;
	private ManyToMany manyToMany;
	private ElementCollection elementCollection;
	private CollectionTable collectionTable;
	
	
	/**
	 * Passes the hints, the annotation class and the stored field to getAnnotationFromHints. The
	 * no-argument overload at the end of the class skips this lookup.
	 */
	public Visibilities.InlineAsColumns getInlineAsColumns(final Hints hints) {
		return getAnnotationFromHints(hints, Visibilities.InlineAsColumns.class, inlineAsColumns);
	}
	
	public void setInlineAsColumns(final Visibilities.InlineAsColumns inlineAsColumns) {
		this.inlineAsColumns = inlineAsColumns;
	}
	
	public BeanCollectionProperty(final String name, final Class type, final MetaProperty metaProperty) {
		super(name, type, metaProperty);
	}

	public void setInlineSomeColumns(final Visibilities.InlineSomeColumns inlineSomeColumns) {
		this.inlineSomeColumns = inlineSomeColumns;
	}

	public Visibilities.InlineSomeColumns getInlineSomeColumns(final Hints hints) {
		return getAnnotationFromHints(hints, Visibilities.InlineSomeColumns.class, inlineSomeColumns);
	}

	public void setWhere(final Where where) {
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}
	
	public void setJoinTable(final JoinTable joinTable) {
		this.joinTable = joinTable;
	}
	
	public JoinTable getJoinTable() {
		return joinTable;
	}

	public void setManyToMany(final ManyToMany manyToMany) {
		this.manyToMany = manyToMany;
	}
	
	public ManyToMany getManyToMany() {
		return manyToMany;
	}

	public ElementCollection getElementCollection() {
		return elementCollection;
	}

	public void setElementCollection(final ElementCollection elementCollection) {
		this.elementCollection = elementCollection;
	}

	public CollectionTable getCollectionTable() {
		return collectionTable;
	}

	public void setCollectionTable(final CollectionTable collectionTable) {
		this.collectionTable = collectionTable;
	}

	/**
	 * Raw stored value with no hints involved. Use the Hints overload when the current context's
	 * hints should decide the result.
	 */
	public Visibilities.InlineSomeColumns getInlineSomeColumns() {
		return inlineSomeColumns;
	}

	public Visibilities.InlineAsColumns getInlineAsColumns() {
		return inlineAsColumns;
	}
	
}
