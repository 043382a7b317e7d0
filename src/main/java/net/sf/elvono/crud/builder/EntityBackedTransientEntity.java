package net.sf.elvono.crud.builder;

/**
 * A {@link TransientEntity} annotated class should implement this interface if the entity is backed by a real entity.
 * In such case, methods like {@link Finder#clearTransient(Object)} work well by automatically clearing the backing entity.
 */
public interface EntityBackedTransientEntity {
	/**
	 * clearTransient passes this object to clear.
	 */
	public Object backingEntity();	
}
