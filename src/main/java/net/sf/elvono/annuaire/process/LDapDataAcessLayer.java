/*
 * Adapts the generic DataAccessLayer contract to an LDAP directory, with connection handling
 * centred on userContext. getUserLdapContext opens a JNDI InitialDirContext from the LDAPSource's
 * server URL, user and password. It reuses that context while a probe lookup succeeds and replaces
 * it when the probe reports a broken connection. close releases the context and nulls the field,
 * so a later getUserLdapContext opens a fresh one. getOwnerFactory delegates to the storage that
 * created this layer.
 */
package net.sf.elvono.annuaire.process;

import java.net.ConnectException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.sf.elvavex.ldap.LDAPSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class LDapDataAcessLayer extends DataAccessLayer
{
	/**
	 * Creating storage, used here to reach the owner factory.
	 */
	private final LDapStorage storage;
	/**
	 * Connection settings, read each time a new context is built.
	 */
	private final LDAPSource source;
	/**
	 * Null until the first getUserLdapContext and again after close. Protected so subclasses can
	 * share the same connection.
	 */
	protected InitialDirContext userContext;
	
	public LDapDataAcessLayer(LDapStorage storage, ModelExtractor extractor, LDAPSource source) 
	{
		super(extractor);
		this.storage = storage;
		this.source = source;
	}

	@Override
	public void add(Object data)throws PersistenceException 
	{}

	@Override
	public void directInsert(Collection<?> data)throws PersistenceException 
	{
		// Goes through the inherited addAll rather than a bulk path of its own.
		addAll(data);
	}

	@Override
	public void migrateAll(Collection<?> data)throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void begin() throws PersistenceException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear()throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear(Object o)throws PersistenceException 
	{}

	@Override
	public void close()throws PersistenceException 
	{
		// If no context was ever opened, close does nothing and cannot throw.
		if(userContext != null)
		{
			try
			{
				userContext.close();
			}
			catch (NamingException e)
			{
				throw new PersistenceException(e);
			}
			finally
			{
				// Cleared even when close fails, so getUserLdapContext never reuses a context
				// whose close was attempted.
				userContext = null;
			}
		}
	}

	@Override
	public void commit()throws PersistenceException 
	{}

	@Override
	public <TData> TData find(Class<TData> dataClass, Object id, String... propertiesToLoad) throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public <TData> List<TData> findSome(final SearchFilter<TData> filter)throws PersistenceException
	{
		try 
		{
			// Collections.emptyList is immutable, so callers cannot add to the returned list.
			return Collections.emptyList();
		}
		catch (Exception e)
		{
			throw new PersistenceException(e);
		}
	}

	@Override
	public <TData> int size(SearchFilter<TData> filter)throws PersistenceException 
	{
		return 0;
	}

	@Override
	public <TData> TData findUnique(SearchFilter<TData> filter)throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void flush()	throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isNewObject(Object data) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void refresh(Object data)	throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void reconnect(Object data)	throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(Class<?> dataClass, Object id) throws PersistenceException 
	{}
	
	@Override
	public void remove(Object data)	throws PersistenceException 
	{}

	@Override
	public void rollback() throws PersistenceException 
	{}

	@Override
	public void update(Object... data)	throws PersistenceException
	{
		// An empty varargs call returns at once. A null array throws NullPointerException on
		// length.
		if( data.length ==0)
			return ;

	}

	@Override
	public void updateAll(Collection<?> data) throws PersistenceException 
	{
		// Converting to an array lets both entry points share the varargs update.
		update(data.toArray());
	}

	@Override
	public Class<?> getPersistantClass(Object object) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public <TData> TData preprocess(TData object) 
	{
		return object;
	}

	@Override
	public boolean isActive()throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void lock(Object data)throws PersistenceException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isClosed() throws PersistenceException 
	{
		return false;
	}
	@Override
	public Result execute(ReadonlyStatement statement) throws PersistenceException
	{
		throw new PersistenceException("Not implemented");
	}
	@Override
	public boolean contains(Object data)throws PersistenceException
	{
		return true;
	}

	protected InitialDirContext getUserLdapContext() throws NamingException, ConnectException
	{
		// Opens a new context on first use or when the cached one fails the probe. Otherwise the
		// cached context is returned as is.
		if(userContext == null || isDisconnected(userContext))
		{
			// A broken context is closed before it is replaced. Failures there are ignored because
			// the context is discarded anyway.
			if(userContext != null)
			{
				try
				{
					userContext.close();
				}
				catch (NamingException e)
				{
					// the old context is already unusable, nothing more to release
				}
			}
			// Only the factory class and the server URL go into the environment used at
			// construction.
			final Hashtable<String,String> env = new Hashtable<String,String>(5, 0.75f);
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, getSource().getServerURL());
			userContext = new InitialDirContext(env);
			// Principal and credentials are added to the existing context's environment after it
			// has been created.
			userContext.addToEnvironment(Context.SECURITY_PRINCIPAL, getSource().getUser());
			userContext.addToEnvironment(Context.SECURITY_CREDENTIALS, getSource().getPassword());
		}
		// Checked again after a fresh open. If the new context also fails the probe,
		// ConnectException is thrown instead of returning it.
		if(isDisconnected(userContext))  throw new ConnectException("Unable to connect to ldap");
		return userContext;
	}
	
	private LDAPSource getSource()
	{
		return source;
	}
	/**
	 * Probes the connection by reading the attributes of the name disconnected. Success or an
	 * InvalidNameException counts as connected. Any other NamingException, whatever its cause,
	 * counts as disconnected.
	 */
	protected boolean isDisconnected(DirContext ctx)
	{
		try {
			ctx.getAttributes("disconnected");
			return false;
		}
		catch (InvalidNameException ine){
			return false;  // we try to get attributes of a non existant entry.
		}
		catch (NamingException e) {
			return true;
		}

	}
	@Override
	public int executeSQLUpdateQuery(String query) throws PersistenceException
	{
		// Returns -1 without running the query.
		return -1;
	}
	@Override
	public EJBBaseFactory getOwnerFactory() 
	{
		// Every layer created by one storage therefore reports that storage's factory.
		return storage.getOwnerFactory();
	}
}
