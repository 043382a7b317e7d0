/*
 * Pools JDBC connections for an SQL source. Both getters take an idle connection from
 * connectionPool, or create one wrapped by ConnectionHandler, prepare it for read-only or writable
 * use and record it in usedConnections. release resets the connection and requeues it if it still
 * passes validation, or closes it otherwise. checkPooledConnections closes the whole pool once the
 * source has been idle past the registry's maximum live time, and otherwise revalidates each idle
 * connection. shutdown closes pooled and then in-use connections; subclasses supply the raw
 * connection through createConnection().
 */
package net.sf.fenrorio.cn;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;

public abstract class CachedSource extends SQLSource {
	/**
	 * Idle connections ready for reuse, handed out in the order they were released.
	 */
	private final BlockingQueue<Connection>			connectionPool			= new LinkedBlockingQueue<>();
	/**
	 * Connections currently handed out; a concurrent set because release and close may run on any
	 * thread.
	 */
	private final Set<Connection>					usedConnections			= ConcurrentHashMap.newKeySet();
	/**
	 * Updated on each get, not on release; checkPooledConnections measures idleness from it.
	 */
	private volatile long							lastAccess				= System.currentTimeMillis();
	/**
	 * Set once the driver lacks isValid(int); from then on validation uses only the test query.
	 */
	private boolean									isValidMethodKnownBroken= false;
	private boolean									readConnectionCached	= true;
	private boolean									writeConnectionCached	= true;
	private boolean									preparedStatementCached	= false;
	private boolean									resultSetFactorized		= true;
	
	@Override
	public Connection getReadOnlyConnection() throws SQLException {
		lastAccess = System.currentTimeMillis();
		boolean cached = isReadConnectionCached();
		final Connection cn = getOrCreateConnection(cached);
		try {
			setupReadonlyConnection(cn);
		} catch (SQLException e) {
			// A connection that cannot be configured is closed here instead of pooled, so a
			// half-set-up connection never re-enters the pool; it is not yet in usedConnections.
			doCloseConnections(List.of(cn));
			throw e;
		}
		usedConnections.add(cn);
		return cn;
	}
	protected void setupReadonlyConnection(Connection cn) throws SQLException {
		final boolean readOnly = cn.isReadOnly();
		final boolean autoCommit = cn.getAutoCommit();
		if (!readOnly || !autoCommit) {
			// Autocommit is switched on before read-only, so any open transaction ends before the
			// mode changes; both are set whenever either one is off.
			cn.setAutoCommit(true);
			cn.setReadOnly(true);
		}
		final int transactionIsolation = cn.getTransactionIsolation();
		// Through the proxy, getTransactionIsolation is usually answered from the handler's cache
		// without a driver round trip.
		if (transactionIsolation != Connection.TRANSACTION_READ_COMMITTED) {
			cn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
	}
	/**
	 * Unlike the read-only setup, this leaves the transaction isolation as it was.
	 */
	private void setupWritableConnection(Connection cn) throws SQLException {
		final boolean readOnly = cn.isReadOnly();
		final boolean autoCommit = cn.getAutoCommit();
		if (autoCommit) {
			cn.setAutoCommit(false);
		}
		// Autocommit off and a rollback first, because Firebird refuses read-only changes inside
		// the transaction a read has started.
		if (readOnly) {
			cn.rollback();
			cn.setReadOnly(false);
		}
	}
	/**
	 * Hook run on each raw connection before it is wrapped; the default does nothing.
	 */
	protected void setupConnection(Connection connection) throws SQLException {
		
	}

	@Override
	public Connection getWritableConnection() throws SQLException {
		lastAccess = System.currentTimeMillis();
		final boolean cached = isWriteConnectionCached();
		final Connection cn = getOrCreateConnection(cached);
		try {
			setupWritableConnection(cn);
		} catch (SQLException e) {
			doCloseConnections(List.of(cn));
			throw e;
		}
		usedConnections.add(cn);
		return cn;
	}
	@Override
	public void release(Connection connection) {
		if (null == connection) {
			return;
		}
		// Removed from the used set first, so the connection counts neither as used nor as pooled
		// while it is being checked.
		removeUsedConnection(connection);
		try {
			doRelease(connection);
			boolean valid = true;
			if (connection instanceof Closable) {
				final Closable c = (Closable) connection;
				valid = c.isValid();
			}
			if (valid && SQLSourceRegistry.getInstance().isDataSourceNeedCheck()) {
				valid = isConnectionValid(connection);
			}
			if (valid) {
				final Queue<Connection> queue = connectionPool;
				queue.add(connection);
			}else {
				Log.getCurrent().info("Release connection and delete (cn invalid)");
				try {
					// Closing must be enabled first; otherwise the handler's close() would hand
					// the proxy back to release instead of closing it.
					if (connection instanceof Closable) {
						((Closable) connection).setCloseEnabled(true);
					}
					connection.close();	
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Log.getCurrent().error("", e);
		}
	}
	/**
	 * Rolls back uncommitted work and restores autocommit before reuse. Each step has its own try
	 * so that one failure does not skip the rest; the errors are chained and logged only when
	 * DEBUG_LEVEL is 20 or less.
	 */
	private void doRelease(Connection connection) {
		if (null == connection) {
			return;
		}
		Exception exception = null;
		boolean autoCommit = false;
		try {
			autoCommit = connection.getAutoCommit();
		} catch (Exception e) {
			exception = ObjectUtils.chain(exception, e);
		}
		try {
			if (!autoCommit) {
				connection.rollback();
			}
		} catch (Exception e) {
			exception = ObjectUtils.chain(exception, e);
		}
		try {
			if (!autoCommit) {
				connection.setAutoCommit(true);
			}
		} catch (Exception e) {
			exception = ObjectUtils.chain(exception, e);
		}
		if (SQLSourceRegistry.getInstance().isForceCachedConnectionToReadonly()) {
			try {
				if (!connection.isReadOnly()) {
					connection.setReadOnly(true);
				}
			} catch (Exception e) {
				exception = ObjectUtils.chain(exception, e);
			}
		}
		if (null != exception) {
			if (SQLSource.DEBUG_LEVEL <= 20) {
				Log.getCurrent().error("Error on release connection in " + toString(), exception);
			}
		}
	}
	
	/**
	 * Called by the handler just before it really closes the underlying connection.
	 */
	@Override
	public void onClose(Connection connection) {
		removeUsedConnection(connection);
		doRelease(connection);
	}
	void removeUsedConnection(Connection connection) {
		if (null != connection) {
			usedConnections.remove(connection);
		}
	}
	
	@Override
	public int countUsedConnections() {
		return usedConnections.size();
	}
	@Override
	public int countAvailablePooledConnections() {
		return connectionPool.size();
	}
	private Connection getOrCreateConnection(boolean cached) throws SQLException {
		final Connection cn;
		if (cached) {
			cn = getCachedConnection();
		} else {
			// Connections created this way have closing enabled, so their close() ends them
			// instead of returning them to the pool.
			cn = createConnection(false);
		}
		return cn;
	}
	private Connection getCachedConnection() throws SQLException {
		Connection cn = getAvaillableConnectionFromCache();
		if (cn == null) {
			cn = createConnection(true);
		}
		return cn;
	}
	private Connection getAvaillableConnectionFromCache() {
		final Queue<Connection> queue = connectionPool;
		Connection cn = null;
		// Returns null when the pool is empty; if another thread wins the race for the last entry,
		// poll yields null and the loop rechecks.
		while (null == cn && !queue.isEmpty()) {
			cn = queue.poll();
		}
		return cn;
	}
	/**
	 * Tries the driver's isValid(60) first; a SQLException from it falls through to the test
	 * query. Without a query the connection counts as invalid, and a failing query also marks the
	 * handler invalid.
	 */
	private boolean isConnectionValid(Connection cn) {
		if (!isValidMethodKnownBroken) {
			try {
				return cn.isValid(60);
			} catch (SQLException e) {
			} catch (AbstractMethodError me) {
				isValidMethodKnownBroken = true;
			}
		}
		final String sql = getValidateQuery();
		if (sql == null) {
			Log.getCurrent().debug("No test query");
			return false;
		}
		try (Statement stmt = cn.createStatement()) {
			Log.getCurrent().debug("Create statement");
			try {
				stmt.setQueryTimeout(60);
			} catch (Exception e) {
			}
			Log.getCurrent().debug("Exec statement");
			stmt.execute(sql);
			Log.getCurrent().debug("Close statement");
			return true;
		} catch (SQLException e) {
			if (cn instanceof Closable) {
				((Closable) cn).invalidate();
			}
			return false;
		}
	}
	protected String getTestTable() {
		// By default this throws, so subclasses that reach query validation must override this or
		// getValidateQuery.
		throw new UnsupportedOperationException();
	}
	protected String getValidateQuery() {
		final String testTable = getTestTable();
		// For a test table named T this gives "SELECT COUNT(*) FROM T".
		return null == testTable ? null : "SELECT COUNT(*) FROM " + testTable;
	}
	@Override
	protected void checkPooledConnections() {
		if (countAvailablePooledConnections() == 0) {
			return;
		}
		final long maxLiveTime = SQLSourceRegistry.getInstance().getConnectionMaxLiveTime();
		final long currentLiveTime = System.currentTimeMillis() - lastAccess;
		if (Log.getCurrent().isDebugEnabled()) {
			Log.getCurrent().debug("Last use " + currentLiveTime + " millis ago...");
		}
		// For example, with a maximum of 600000 ms and a last get 700000 ms ago, every pooled
		// connection is closed without testing.
		if (currentLiveTime >= maxLiveTime) {
			disposePooledConnections();
			return;
		}
		if (Log.getCurrent().isDebugEnabled()) {
			Log.getCurrent().debug("Testing " + countAvailablePooledConnections() + " connections from " + getName() + "...");
		}
		doCheckPooledConnections();
	}
	private void doCheckPooledConnections() {
		final BlockingQueue<Connection> queue = connectionPool;
		// Pooled connections are taken out of the queue for the scan, so none is handed out while
		// it is checked; valid ones are put back. Connections released during the scan are not checked.
		final List<Connection> list = new ArrayList<>();
		queue.drainTo(list);
		for (final Iterator<Connection> it = list.iterator(); it.hasNext();) {
			final Connection conn = it.next();
			if (null == conn) {
				it.remove();
				continue;
			}
			if (conn instanceof Sourceable) {
				Log.getCurrent().debug("Check " + ((Sourceable) conn).getSource().getInfos());
			}
			// Invalid connections get closing enabled so that close() really closes them; valid
			// ones go back on the queue.
			if (!isConnectionValid(conn)) {
				it.remove();
				if (conn instanceof Sourceable) {
					Log.getCurrent().debug("Dispose " + ((Sourceable) conn).getSource().getInfos());
				}
				try {
					removeUsedConnection(conn);
					if (conn instanceof Closable) {
						((Closable) conn).setCloseEnabled(true);
					}
					conn.close();	
				} catch (Exception e) {
				}
			} else {
				queue.add(conn);
			}
		}
	}
	
	@Override
	public final void disposePooledConnections() {
		if (countAvailablePooledConnections() > 0) {
			Log.getCurrent().debug("Remove from pool " + countAvailablePooledConnections() + " connections...");
		}
		doDisposePooledConnections();
	}
	private void doDisposePooledConnections() {
		final List<Connection> list = new ArrayList<>();
		final BlockingQueue<Connection> queue = connectionPool;
		queue.drainTo(list);
		doCloseConnections(list);
	}
	/**
	 * The set is copied before it is cleared, so the close loop works on a fixed snapshot.
	 */
	private void disposeUsedConnections() {
		final List<Connection> list = new ArrayList<>(usedConnections);
		usedConnections.clear();
		doCloseConnections(list);
	}
	/**
	 * Each connection gets closing enabled so that close() ends it rather than re-pooling it;
	 * exceptions are ignored so that one failure does not stop the loop.
	 */
	private void doCloseConnections(final List<Connection> list) {
		for (final Connection conn : list) {
			if (null == conn) {
				continue;
			}
			try {
				removeUsedConnection(conn);
				if (conn instanceof Sourceable) {
					Log.getCurrent().debug("Close " + ((Sourceable) conn).getSource().getInfos());
				}
				if (conn instanceof Closable) {
					((Closable) conn).setCloseEnabled(true);
				}
				conn.close();	
			} catch (Exception e) {
			}
		}
	}
	@Override
	protected void shutdown() {
		// Idle connections go first, then the ones still handed out, before the superclass shuts
		// down.
		disposePooledConnections();
		disposeUsedConnections();
		super.shutdown();
	}
	
	@Override
	public SQLSource setConnectionCached(boolean v) {
		// Sets the read and the write pooling flags together.
		setReadConnectionCached(v);
		setWriteConnectionCached(v);
		return this;
	}
	public boolean isReadConnectionCached() {
		return readConnectionCached;
	}
	public CachedSource setReadConnectionCached(boolean readConnectionCached) {
		this.readConnectionCached = readConnectionCached;
		return this;
	}
	public boolean isWriteConnectionCached() {
		return writeConnectionCached;
	}
	public CachedSource setWriteConnectionCached(boolean writeConnectionCached) {
		this.writeConnectionCached = writeConnectionCached;
		return this;
	}
	public boolean isPreparedStatementCached() {
		return preparedStatementCached;
	}
	public void setPreparedStatementCached(boolean preparedStatementCached) {
		this.preparedStatementCached = preparedStatementCached;
	}
	
	public boolean isResultSetFactorized() {
		return resultSetFactorized;
	}
	public void setResultSetFactorized(boolean resultSetFactorized) {
		this.resultSetFactorized = resultSetFactorized;
	}
	/**
	 * The cached flag decides whether the proxy's close() returns the connection to this pool or
	 * really closes it.
	 */
	protected Connection createConnection(boolean cached) throws SQLException {
		final Connection cn = createConnection();
		setupConnection(cn);
		return ConnectionHandler.getConnection(cn, this, acceptLogging(), cached, preparedStatementCached, resultSetFactorized);
	}	
	protected abstract Connection createConnection() throws SQLException;
}
