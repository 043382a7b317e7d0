package net.sf.elvono.demo;

import java.util.Arrays;
import java.util.stream.Stream;

import net.sf.elvono.crud.passport.PassportFactory;
import net.sf.elvono.crud.storage.EJBBaseFactory.DdlMode;
import net.sf.fenrorio.cn.SQLSource;

/**
 * The demo's passport factory plus the tests' own beans (screens that only show for an application's
 * annotated beans): put in place of the demo's factory, over the same database, so the demo lists them.
 */
class DemoTestFactory extends PassportFactory {

	DemoTestFactory(SQLSource source) {
		super(source);
	}

	@Override
	public Class[] getEntities() {
		return Stream.concat(Arrays.stream(super.getEntities()), Stream.of(Stock.class)).toArray(Class[]::new);
	}

	@Override
	public Class<?>[] getBatchEntities() {
		return new Class<?>[] { Inventory.class };
	}

	/** Starts the demo web application, then hands it this factory. */
	static void install() throws Exception {
		DemoWebTest.start();
		if (!(homeFactory instanceof DemoTestFactory)) {
			homeFactory = new DemoTestFactory(DemoConfig.getFactory().getSource());
			homeFactory.setDdlMode(DdlMode.update);
			homeFactory.executeAndReturn(true, t -> t.size(Stock.class)); // creates the tables now
		}
	}
}
