/*
 * Contract for producing a new Long identifier from the identifier's MetaClass and its data, which
 * may throw PersistenceException.
 */
package net.sf.elvono.crud.annotations.interceptors;

import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;

public interface UidGenerator {


	public Long newId(MetaClass clsId, Object data) throws PersistenceException;
}
