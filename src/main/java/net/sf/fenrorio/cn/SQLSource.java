package net.sf.fenrorio.cn;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.sql.DataSource;

import net.sf.elvavex.db.Source;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.crypt.DESCrypter;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;

/**
 * Defines a SQL Data Source that serves connections from an
 * underlying database. The source is associated with a <code>Dialect</code>.
 *
 * @see net.sf.fenrorio.dialects.Dialect
 * @see net.sf.fenrorio.dialects.Dialectable
 */
public abstract class SQLSource implements Dialectable, Source, DataSource {

	/**
	 * The timeout is only stored here and is not applied to connections by this class.
	 */
	private int loginTimeout;

	private PrintWriter logWriter;

	/**
	 * Connections handed out and not yet returned. This class only decrements it, in release and
	 * onClose, so subclasses do the incrementing.
	 */
	protected final AtomicInteger nbUsedConnections;

	/* (non-Javadoc)
	 * @see javax.sql.CommonDataSource#getLoginTimeout()
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		return this.loginTimeout;
	}

	/* (non-Javadoc)
	 * @see javax.sql.CommonDataSource#getLogWriter()
	 */
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return this.logWriter;
	}

	/* (non-Javadoc)
	 * @see javax.sql.CommonDataSource#setLoginTimeout(int)
	 */
	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		this.loginTimeout = seconds;
	}

	/* (non-Javadoc)
	 * @see javax.sql.CommonDataSource#setLogWriter(java.io.PrintWriter)
	 */
	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.logWriter = out;
	}

	private boolean acceptLogging = true;

	private String user;

	private String pass;

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection()
     * Duplicate of getWritableConnection methods
     */
    @Override
    public Connection getConnection() throws SQLException {
    	// The plain DataSource call hands out a writable connection.
    	return getWritableConnection();
    }

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
    	throw new RuntimeException("Not Implemented");
    }

    @Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Nothing is unwrappable here: isWrapperFor is always false and unwrap throws an
		// SQLException for any interface.
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper for " + iface);
	}

	/**
	 * Global threshold shared by all sources; lower values log more. In PreparedStatementHandler,
	 * 5 or less logs setters and executions without arguments, 10 or less allows traces, and 15 or
	 * less allows error logs. The default of 15 therefore logs errors only.
	 */
	public static int DEBUG_LEVEL = 15;

    private boolean onlyReadable = false;

    /** The DES Crypter. */
    protected DESCrypter des = new DESCrypter(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });

    public SQLSource() {
		super();
		this.nbUsedConnections = new AtomicInteger();

		FenrorioLogger.isDebugSQL();

		// Registration runs before any subclass constructor body, so subclass fields are still
		// unset when the registry receives this.
		SQLSourceRegistry.getInstance().register(this);
	}

	/**
     * Returns a new read-only connection.
     *
     * @return the connection
     * @see #release(Connection)
     */
    public abstract Connection getReadOnlyConnection() throws SQLException;

    /**
     * Returns a new writable connection.
     *
     * @return the connection
     * @see #release(Connection)
     */
    public abstract Connection getWritableConnection() throws SQLException;

    /**
     * get the Dialect of the SQL Resource.
     * @see net.sf.fenrorio.dialects.Dialectable#getDialect()
     */
    @Override
    public abstract Dialect getDialect();

    /**
     * Returns the connection driver of the concrete source.
     */
	public abstract String getConnectionDriver();

	public abstract String getDialect(String type);

	/**
	 *
	 * @see net.sf.elvavex.db.Source#getName()
	 */
	@Override
	public String getName() {
		return getClass().getName();
	}


	/**
	  *
	  * @return Unique ID of the source: the simple class name, or
	  *         name_server_database_user when the source has multiple instances
	  */
	public String getUniqueID() {

		// Single-instance sources are identified by simple class name alone. Otherwise the name,
		// server, database and user are joined, e.g. "a.b.MySource_srv1_sales_app".
		if (!sourceHasMultipleInstances()) {
			return getClass().getSimpleName();
		}

		StringBuilder buf = new StringBuilder(256);
		buf.append(getName());
		buf.append("_");
		buf.append(getServerName());
		buf.append("_");
		buf.append(getDatabaseName());
		buf.append("_");
		buf.append(getUser());
		return buf.toString();
	}

	@Override
	public String toString() {
		return super.toString() + "{" + getUniqueID() + "}";
	}

	protected boolean sourceHasMultipleInstances() {
		return false;
	}

	@Override
	public boolean isOnlyReadable() {
		return this.onlyReadable;
	}

	@Override
	public void setOnlyReadable(boolean readable) {
		this.onlyReadable = readable;
	}

	@Override
	public final void setUserAndPassword(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Return the user, or the default user if not set.
	 */
	public String getUser() {

		// A user given to setUserAndPassword takes precedence; null falls back to the default
		// user.
		if (this.user == null) {
			return getDefaultUser();
		}
		return this.user;
	}

	/**
	 * Return the password. If not set, the default password is returned,
	 * decrypted when it is encrypted.
	 *
	 * @throws RuntimeException
	 *             Typically if the password could not be decrypted.
	 */
	public String getPassword() {

		if (this.pass == null) {
			try {

				// The default password is decrypted unless a subclass returns false from
				// isPasswordEncrypted. A password given to setUserAndPassword is returned as given
				// and never decrypted.
				if (isPasswordEncrypted()) {
					return this.des.decrypt(getDefaultPassword());
				}

				return getDefaultPassword();

			} catch (Exception e) {
				// Decryption failures surface as an unchecked exception wrapping the cause.
				throw new RuntimeException(e);
			}
		}
		return this.pass;
	}

	protected abstract String getDefaultUser();

	protected abstract String getDefaultPassword();

    /**
     * Release the connection and update the count of used connections.
     *
     * @param connection
     *          the connection to release
     */
    public void release(Connection connection) {
    	// A null connection is ignored. Each non-null call decrements once, and the count is not
    	// tied to a particular connection.
    	if (null != connection) {
    		this.nbUsedConnections.decrementAndGet();
    	}
    }

	/**
	 * Called when a connection is closed.
	 * @param connection
	 */
    public void onClose(Connection connection) {
    	if (null != connection) {
    		this.nbUsedConnections.decrementAndGet();
    	}
    }

	/**
	 * Hooks for subclasses to tune each statement. PreparedStatementHandler calls the
	 * PreparedStatement variant and logs anything it throws.
	 */
	protected void configure(PreparedStatement ps) throws SQLException {
	}

	protected void configure(Statement ps) throws SQLException {
	}

	/**
	 * Return the default catalog for the database.
	 */
	public abstract String getDefaultCatalog();

	/**
	 * Return the default Schema for the database.
	 */
	public abstract String getDefaultSchema();

	protected boolean acceptLogging() {
		return this.acceptLogging;
	}

	public void changeAcceptLogging(boolean accept) {
		this.acceptLogging = accept;
	}

	protected void checkPooledConnections() {
	}


	/**
	 * Close the source by shutting it down.
	 */
	public final void close() {
		// Closing only runs shutdown; it neither disposes pooled connections nor calls release().
		shutdown();
	}

	/**
	 * Shutdown the database, depending on the dialect.
	 */
	protected void shutdown() {
		// do nothing by default
	}

	/* (non-Javadoc)
	 * @see net.sf.elvavex.db.Source#disposePooledConnections()
	 */
	@Override
	public void disposePooledConnections() {
		// default implementation: do nothing
	}

	public int countUsedConnections() {
		return this.nbUsedConnections.get();
	}

	public int countAvailablePooledConnections() {
		return 0;
	}

	/**
	 * Activate or desactivate connection cache.
	 * @param cached <code>true</code> if connection should be cached
	 * @return a SQLSource object.
	 */
	public abstract SQLSource setConnectionCached(boolean cached);

	/**
	 * @return <code>true</code> by default, to decrypt the default password with the DES crypter.
	 */
	protected boolean isPasswordEncrypted() {
		return true;
	}

	public abstract String getServerName();

	public abstract String getDatabaseName();

	/**
	 * Get the server port of the source, or <code>null</code> if the source has no server port.
	 *
	 * @return port number or <code>null</code> if n/a
	 */
	protected Integer getServerPort() {
		return null;
	}

	/**
	 * Release the source. Default implementation does nothing.
	 */
	public void release() {
	}

	/**
	 * @return A string describing the type of connection which power this source (with Server name / Type / and more ....)
	 */
	public String getInfos() {
		// For example "PRODUCTION_SERVER: MySource (SQLSource) on srv1  for database sales", with
		// two spaces before "for".
		return (isProductionDataBase() ? "PRODUCTION_SERVER" : "DEVELOPPEMENT_SERVER")
				+ ": " + getClass().getSimpleName() + " (" + getClass().getSuperclass().getSimpleName() + ")"
				+ " on " +  getServerName() + "  for database " + getDatabaseName();
	}

    /**
     * @return <code>true</code> if the current server is a production one
     */
	public boolean isProductionDataBase() {
		// Defaults to true, so a source is reported as production unless a subclass overrides
		// this.
		return true;
    }

	public String getBackupFileName() {
		String databaseName = getDatabaseName();
		return "E:\\backup\\" + databaseName + "\\" + databaseName + "_" + new SimpleDateFormat("yyMMdd-HHmm").format(new Date())
				+ "-ejb.bak";
	}

	public String backupDatatabase(String destination) throws Exception {
		throw new RuntimeException("Not implemented");
    }

	public void createDatabase() throws Exception {
		Log.getCurrent().error("Not implemented");
    }

	public void reindexDatabase() throws Exception {
		Log.getCurrent().error("Not implemented");
    }

	public String getStorageDirectory() {
		return "";
    }

	public String getStorageIndexDirectory() {
		// Defaults to the storage directory, which is empty unless overridden.
		return getStorageDirectory();
    }

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
}
