/*
 * Wraps a JDBC connection in a dynamic proxy that also exposes Dialectable, Closable and
 * Sourceable. invoke answers dialect, source and close-control calls itself, caches the
 * transaction isolation and wraps the statements it returns in StatementHandler or
 * PreparedStatementHandler. Closing either hands the proxy back to the source through release,
 * while closing is disabled, or rolls back and really closes the connection.
 */
package net.sf.fenrorio.cn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;

public class ConnectionHandler implements InvocationHandler, Dialectable, Sourceable, Closable {
	/**
	 * Interfaces the proxy exposes; every call on any of them goes through invoke.
	 */
	private static final Class<?>[] proxyClass = new Class<?>[] { Connection.class, Dialectable.class, Closable.class, Sourceable.class };
	public static Connection getConnection(Connection connection, SQLSource source, boolean acceptLogging, boolean cacheConnection, boolean cachePreparedStmt, boolean factorizeResultSet) {
		final ConnectionHandler h = new ConnectionHandler(connection, source, acceptLogging);
		// Pooled connections start with closing disabled, so close() returns them to the source.
		h.setCloseEnabled(!cacheConnection);
		h.setResultSetFactorized(factorizeResultSet);
		final Connection proxy = (Connection) Proxy.newProxyInstance(ConnectionHandler.class.getClassLoader(), proxyClass, h);
		// The proxy is stored so that doClose releases the proxy, not the raw connection.
		h.setProxy(proxy);
		return proxy;
	}
	@Override
	public Dialect getDialect() {
		return source.getDialect();
	}
	private final Connection				connection;
	private final SQLSource					source;
	private boolean							closeEnabled			= true;
	private boolean							acceptLogging			= true;
	private boolean							resultSetFactorized		= true;
	private boolean							valid					= true;
	private Connection						proxy;
	/**
	 * Null means the isolation is not yet known; it is filled on the first
	 * getTransactionIsolation.
	 */
	private Integer							transactionIsolationCache;
	protected ConnectionHandler(Connection connection, SQLSource source, boolean acceptLogging) {
		this.connection = connection;
		this.source = source;
		this.acceptLogging = acceptLogging;
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		final String methodName = method.getName();
		Object result = null;
		String query = null;
		try {
			switch (methodName) {
				case "getDialect":
					return getDialect();
				case "getSource":
					return getSource();
				case "setCloseEnabled":
				case "isCloseEnabled":
				case "invalidate":
					return method.invoke(this, args);
				case "isValid":
					// Without arguments this is Closable.isValid on the handler; isValid(int) goes
					// on to the driver.
					if (null == args || args.length == 0) {
						return method.invoke(this, args);
					}
					break;
				case "close":
					return doClose();
				case "getTransactionIsolation":
					if (null != transactionIsolationCache) {
						return transactionIsolationCache;
					}
					result = method.invoke(connection, args);
					transactionIsolationCache = (Integer) result;
					return result;
				case "setTransactionIsolation":
					if (null != args && args.length == 1 && args[0] instanceof Integer) {
						final Integer isolation = (Integer) args[0];
						// With a cached value of 2, setting 2 keeps the cache; setting 8 empties
						// it, so the next read asks the driver.
						if (!isolation.equals(transactionIsolationCache)) {
							transactionIsolationCache = null;
						}
						result = method.invoke(connection, args);
						return result;
					}
					break;
				case "prepareStatement":
					// The SQL text is kept so that the prepared statement wrapper receives it.
					query = (String) args[0];
					break;
				default:
					break;
			}
			result = method.invoke(connection, args);
			} catch (final IllegalArgumentException e) {
				throw e;
			} catch (final IllegalAccessException e) {
				throw e;
			} catch (final InvocationTargetException e) {
				// Rethrows the driver's own exception, so callers see the SQLException and not the
				// reflection wrapper.
				throw e.getCause();
			} catch (final Exception e) {
				throw e;
			}
			if (null == result) {
				return null;
			}
			// Checked before PreparedStatement because callable statements are also prepared
			// statements; they are returned without a wrapper.
			if (result instanceof CallableStatement) {
				return result;
			}
			if (result instanceof PreparedStatementHandler) {
				return result;
			}
			if (result instanceof StatementHandler) {
				return result;
			}
			if (result instanceof PreparedStatement) {
				final PreparedStatement ps = (PreparedStatement) result;
				return PreparedStatementHandler.getPreparedStatement(query, ps, source, this);
			}
			if (result instanceof Statement) {
				final Statement stmt = (Statement) result;
				return StatementHandler.getStatement(stmt, source, acceptLogging);
			}
			return result;
	}
	/**
	 * Uncommitted work on a writable connection is rolled back first, and failures there are only
	 * printed. With closing disabled the proxy is released back to the source; otherwise the
	 * source is notified, the proxy leaves the used set and the raw connection is closed.
	 */
	private Object doClose() throws SQLException {
		try {
			final Connection cn = connection;
			if (!cn.isClosed()) {
				if (!cn.isReadOnly()) {
					if (!cn.getAutoCommit()) {
						cn.rollback();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (!isCloseEnabled()) {
			source.release(proxy);
			return null;
		}
		source.onClose(connection);
		if (source instanceof CachedSource) {
			((CachedSource) source).removeUsedConnection(proxy);
		}
		SQLException exception = null;
		try {
			connection.close();
		} catch (final SQLException e) {
			exception = ObjectUtils.chain(e, exception);
		}
		if (null != exception) {
			throw exception;
		}
		return null;
	}
	@Override
	public boolean equals(Object value) {
		throw new RuntimeException("Used ?");
	}
	@Override
	public boolean isCloseEnabled() {
		return closeEnabled;
	}
	public boolean isAcceptLogging() {
		return acceptLogging;
	}
	public void setAcceptLogging(boolean acceptLogging) {
		this.acceptLogging = acceptLogging;
	}
	@Override
	public void setCloseEnabled(boolean closeEnabled) {
		this.closeEnabled = closeEnabled;
	}
	public boolean isResultSetFactorized() {
		return resultSetFactorized;
	}
	public void setResultSetFactorized(boolean resultSetFactorized) {
		this.resultSetFactorized = resultSetFactorized;
	}
	@Override
	public SQLSource getSource() {
		return source;
	}
	@Override
	public void invalidate() {
		valid = false;
	}
	@Override
	public boolean isValid() {
		return valid;
	}
	public Connection getProxy() {
		return proxy;
	}
	public void setProxy(Connection proxy) {
		this.proxy = proxy;
	}
}
