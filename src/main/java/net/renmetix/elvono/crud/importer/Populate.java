package net.renmetix.elvono.crud.importer;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DurationFormater;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.SimpleTransaction;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

/**
 * Use this class to populate a database. Simply override the populate method
 * and then call run to execute the population.
 * 
 */
public abstract class Populate {

	private EJBBaseFactory factory;

	/**
	 * @param factory
	 *            : manage access to database thought ORM layer.
	 */
	public Populate(final EJBBaseFactory factory) {
		setFactory(factory);
	}

	/**
	 * Defaults to false; only the two-argument constructor can set it.
	 */
	private boolean readOnly=false;
	
	public Populate(EJBBaseFactory factory, boolean readOnly) {
		setFactory(factory);
		this.readOnly=readOnly;
	}
	
	public void run() {
		run(new Message());
	}
	
	/**
	 * Initializes the factory then runs the population; errors are logged.
	 */
	public void run(final Message message) {
		try {
			// The factory is initialized with a fresh Message, not the caller's. Any Throwable
			// from initialization or population is logged and swallowed, so this overload never
			// reports failure to the caller.
			factory.initialize(new Message());
			run(message,true);
		} catch (Throwable e) {
			Log.getCurrent().error("Execution error ", e);
		}
	}
	
	/**
	 * @throws PersistenceException
	 */
	public void run(final boolean throwErrors) throws PersistenceException {
		// Unlike run(Message), this does not initialize the factory; the caller must already have
		// done so.
		run(new Message(),throwErrors);
	}
	
	/**
	 * 
	 * @param message used to publish significant actions to user.
	 * @param throwErrors
	 * @throws PersistenceException
	 */
	public void run(final Message message,boolean throwErrors) throws PersistenceException {
		Log.getCurrent().info("---- Starting " + getClass().getSimpleName() + " ---- ");
		final long begin = System.nanoTime();
			// The whole populate call runs inside one execute call, with readOnly passed through
			// unchanged.
			getFactory().execute(this.readOnly, new SimpleTransaction<Void>() {

				@Override
				protected Void execute(final DataAccessLayer dataAccess)
						throws Exception {
					Populate.this.populate(dataAccess,message);
					return null;
				}
			});

		// Reached only if execute returns normally, so a failed run logs no ending line.
		final long end = System.nanoTime();
		// Converts nanoseconds to milliseconds, e.g. 2500000000 ns gives 2500 ms.
		Log.getCurrent().warn(
				"--- Ending" + getClass().getSimpleName() + ". Duration: "
						+ DurationFormater.getDurationString((end - begin)/1000000L)
						+ " ----");
	}

	/**
	 * 
	 * @param dataAccess
	 *            : data access manager
	 * @param message to display to user and log 
	 * 
	 * @throws Exception
	 *             : data should be rollback !
	 */
	protected abstract void populate(DataAccessLayer dataAccess,Message message) throws Exception;

	protected EJBBaseFactory getFactory() {
		return factory;
	}

	protected void setFactory(final EJBBaseFactory factory) {
		this.factory = factory;
	}
}
