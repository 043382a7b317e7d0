/*
 * EJBFactory for LDAP-backed storage; it holds the LDAPSource that each LDapStorage it creates
 * receives. One shared instance is kept in homeFactory. setupInstance and getInstance(source)
 * create it only on the first call. getInstance() returns it, or null if neither of those has run
 * yet.
 */
package net.sf.elvono.annuaire.process;

import java.util.Set;

import net.sf.elvavex.ldap.LDAPSource;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.Storage;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public class LDapFactory extends EJBFactory
{
	protected static LDapFactory homeFactory;
	private final LDAPSource ldapSource;
	
	public LDapFactory(LDAPSource source) {
		ldapSource = source;
	}
	public static LDapFactory setupInstance(LDAPSource source)
	{
		// Later calls keep the first instance and ignore the source they pass.
		if (homeFactory == null)
		{
			homeFactory = new LDapFactory(source);
		}
		return homeFactory;
	}
	
	public static LDapFactory getInstance(LDAPSource source)
	{
		return setupInstance(source);
	}
	
	public static LDapFactory getInstance()
	{
		return homeFactory;
	}
	
	@Override
	protected void setup(Message message) throws PersistenceException
	{
		// rien a faire
	}

	@Override
	public Class[] getEntities() {
		return new Class[0];
	}

	@Override
	public SQLSource getSource() {
		// No SQL source backs this factory, so null is returned.
		return null;
	}

	@Override
	public boolean isInProduction() {
		return true;
	}

	@Override
	protected Storage createStorage(Message message, Set<Class<?>> entities) {
		// Passes this factory's LDAP source and model extractor to the new storage.
		return new LDapStorage(this, getLDAPSource(), entities, isUseSecondLevelCache(), getModelExtractor(), message);
	}

	public LDAPSource getLDAPSource() {
		return ldapSource;
	}
}
