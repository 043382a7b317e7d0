/*
 * Gives the EJBFactory base its SQL source and this module's entity classes through one lazily
 * created static instance. The first setupInstance or getInstance(source) call builds it, and
 * later calls return that instance and ignore their source argument. getInstance() returns null
 * until one of those has run. accountProcessor is a holder that callers set and read.
 */
package net.sf.elvono.crud.passport;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public class PassportFactory extends EJBFactory {

	protected static PassportFactory homeFactory;

	private final SQLSource source;

	public AccountProcessor accountProcessor;

	public AccountProcessor getAccountProcessor() {
		return accountProcessor;
	}

	public void setAccountProcessor(AccountProcessor accountProcessor) {
		this.accountProcessor = accountProcessor;
	}

	public PassportFactory(SQLSource source) {
		this.source = source;
	}

	public static PassportFactory setupInstance(SQLSource source) {
		if (homeFactory == null) {
			// Only the first caller's source is kept for the life of the class.
			homeFactory = new PassportFactory(source);
		}
		return homeFactory;
	}

	public static PassportFactory getInstance(SQLSource source) {
		return setupInstance(source);
	}

	public static PassportFactory getInstance() {
		return homeFactory;
	}

	@Override
	public Class[] getEntities() {
		return EntitiesUtilisateurs.getEntities();

	}

	@Override
	public SQLSource getSource() {
		return source;
	}

	@Override
	protected void setup(Message message) throws PersistenceException {
	}
}
