package net.sourceforge.renrorex.model;

/**
 * Identifier for a MetaClass
 * 
 */
public interface Identifier {
	/**
	 * Qualified type name; MetaClass builds it from packageName and referenceName when a reference
	 * name is set.
	 */
	public String name();
}
