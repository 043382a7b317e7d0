package net.sf.elvono.crud.builder;

/**
 * Check  {@link EntityBackedTransientEntity}. This interface is for {@link TransientEntity} classes that are backed by
 * several other entities.
 */
public interface EntitiesBackedTransientEntity {
	/**
	 * May return null or an empty array; clearTransient then clears nothing for this object.
	 */
	public Object[] backingEntities();		
}
