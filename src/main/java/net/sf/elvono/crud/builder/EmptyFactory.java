/*
 * A persistence factory with no entities and no SQL source, whose setup does nothing and whose
 * storage is an EmptyStorage built from the factory's own settings. getInstance lazily creates one
 * shared instance and returns it for either value of batch.
 */
package net.sf.elvono.crud.builder;

import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.EmptyStorage;
import net.sf.elvono.crud.storage.Storage;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public class EmptyFactory extends EJBFactory {

	protected static EmptyFactory homeFactory;

	public static EmptyFactory getInstance(final boolean batch) {
		if (homeFactory == null) {
			homeFactory = new EmptyFactory();
		}
		return homeFactory;
	}


	@Override
	protected void setup(Message message) throws PersistenceException {
		return;
	}


	@Override
	public Class[] getEntities() {
		return new Class[0];
	}


	@Override
	public SQLSource getSource() {
		return null;
	}


	@Override
	public boolean isInProduction() {
		return false;
	}



	@Override
	protected Storage createStorage(final Message message, Set<Class<?>> entities) {
		// getSource() returns null here, so the EmptyStorage receives a null source.
		return new EmptyStorage(this, getSource(), entities, isUseSecondLevelCache(), getModelExtractor(), message);
	}


}
