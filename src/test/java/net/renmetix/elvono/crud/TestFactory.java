package net.renmetix.elvono.crud;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.fenrorio.cn.SQLSource;

/** A factory of the given entities over a test database, its tables created at start. getInstance() is the factory a generated importer writes to. */
public class TestFactory extends EJBFactory {

	public static EJBFactory current;

	public static EJBFactory getInstance() {
		return current;
	}

	private final SQLSource source;
	private final Class<?>[] entities;

	public TestFactory(SQLSource source, Class<?>... entities) {
		this.source = source;
		this.entities = entities;
		setDdlMode(DdlMode.create);
	}

	@Override
	public Class<?>[] getEntities() {
		return entities;
	}

	@Override
	public SQLSource getSource() {
		return source;
	}

	@Override
	protected void setup(Message message) {
	}
}
