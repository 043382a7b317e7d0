/*
 * Keeps a deprecated factory with the same lazy static-instance pattern as PassportFactory,
 * holding its own SQL source. It registers no entity classes and has an empty setup step.
 */
package net.sf.elvono.crud.passport;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

@Deprecated
public class PassportOldFactory extends EJBFactory {
	/**
	 * This static field is separate from PassportFactory's, so both factories can hold their own
	 * instance at once.
	 */
	protected static PassportOldFactory homeFactory;

	private final SQLSource source;

	public PassportOldFactory(SQLSource source) {
		this.source = source;
	}

	public static PassportOldFactory setupInstance(SQLSource source) {
		if (homeFactory == null) {
			homeFactory = new PassportOldFactory(source);
		}
		return homeFactory;
	}

	public static PassportOldFactory getInstance(SQLSource source) {
		return setupInstance(source);
	}

	public static PassportOldFactory getInstance() {
		return homeFactory;
	}

	@Override
	public Class[] getEntities() {
		// The empty array means this factory maps no entities.
		return new Class[] {};
	}

	@Override
	public SQLSource getSource() {
		return source;
	}

	@Override
	protected void setup(Message message) throws PersistenceException {
	}

}
