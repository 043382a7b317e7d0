/*
 * Wraps a JDBC PreparedStatement in a dynamic proxy that also implements Dialectable and
 * Sourceable, and forwards each call to the real statement by reflection. invoke answers
 * getDialect and getSource from the source itself. It records close so that isClosed can be
 * answered without the driver. Every other call is timed, and a returned ResultSet is wrapped
 * through ResultSetHandler when the connection handler asks for it. Calls and failures are logged
 * depending on SQLSource.DEBUG_LEVEL, LOG_ALL and the connection handler's logging flag. The
 * closed and abstractIsClosedMethod flags are state shared by invoke and alternatedIsClosed.
 */
package net.sf.fenrorio.cn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;
import net.sf.fenrorio.ds.OracleSource;

public class PreparedStatementHandler implements InvocationHandler, Dialectable, Sourceable {

    /**
     * Interfaces the proxy implements, so callers can cast it to PreparedStatement and still call
     * getDialect or getSource, which reach invoke through Dialectable and Sourceable.
     */
    private static final Class<?>[] proxyClass = new Class<?>[] {
        PreparedStatement.class,
        Dialectable.class,
        Sourceable.class
    };

    /**
     * Global mutable switch: when true, every forwarded call is flagged for tracing, though the
     * trace still needs accept logging and DEBUG_LEVEL <= 10.
     */
    public static boolean LOG_ALL = false;

    private final PreparedStatement statement;

    private final SQLSource source;

    private final ConnectionHandler connectionHandler;

    private final String query;

    /**
     * Set once the driver's isClosed has thrown AbstractMethodError; from then on isClosed is
     * answered by alternatedIsClosed without calling the driver.
     */
    private boolean abstractIsClosedMethod;

    /**
     * Only set by a close call made through the proxy.
     */
    private boolean closed;

    public String getName() {
        return source.getName();
    }

    public static PreparedStatement getPreparedStatement(String query, PreparedStatement statement, SQLSource source, ConnectionHandler ch) {
        PreparedStatementHandler handler = new PreparedStatementHandler(query, statement, source, ch);
        return (PreparedStatement) Proxy.newProxyInstance(PreparedStatementHandler.class.getClassLoader(), PreparedStatementHandler.proxyClass, handler);
    }

    public ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    @Override
    public Dialect getDialect() {
        return source.getDialect();
    }

    protected PreparedStatementHandler(String query, PreparedStatement statement, SQLSource source, ConnectionHandler connectionHandler) {
        super();
        this.query = query;
        this.statement = statement;
        this.source = source;
        this.connectionHandler = connectionHandler;
        this.abstractIsClosedMethod = false;
        this.closed = false;
        try {
            // A configure failure is logged and swallowed, so construction still succeeds with an
            // unconfigured statement.
            source.configure(statement);
        } catch (Throwable e) {
            Log.getCurrent().error("", e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        boolean logExecution = false;

        String methodName = method.getName();

        // intercept several cases
        if (methodName.equals("getDialect")) {
            // These two are answered here from the source rather than forwarded to the wrapped
            // statement.
            return getDialect();
        } else if (methodName.equals("getSource")) {
            return getSource();
        } else if (methodName.equals("execute") || methodName.equals("executeQuery") || methodName.equals("executeUpdate")) {
            // log query if it has args or debug level is low enough
            if ((args != null && args.length > 0) || SQLSource.DEBUG_LEVEL <= 5) {
                // With DEBUG_LEVEL 15, execute(String) is flagged because it has an argument, but
                // executeQuery() is not; at level 5 both are flagged. The trace below still
                // requires level <= 10.
                logExecution = true;
            }
        } else if (methodName.equals("close")) {
            // remember the close so that isClosed() can be answered without the driver
            this.closed = true;
            // The driver close is not timed or logged, and any SQLException it throws reaches the
            // caller directly, after closed is already true.
            this.statement.close();
            return null;
        } else if (methodName.equals("isClosed") && this.abstractIsClosedMethod) {
            // Reached only after an earlier isClosed call found no driver implementation.
            return alternatedIsClosed();
        } else if (SQLSource.DEBUG_LEVEL <= 5 && methodName.startsWith("set")) {
            // Setter calls such as setString or setInt are flagged for tracing only at DEBUG_LEVEL
            // <= 5.
            logExecution = true;
        }

        long duration = 0;

        // set all to true if needed
        if (LOG_ALL) {
            logExecution = true;
        }

        try {
            long begin = System.currentTimeMillis();
            Object result;
            try {
                // Reflection wraps any exception thrown by the driver in
                // InvocationTargetException, which is unwrapped in the catch blocks below.
                result = method.invoke(this.statement, args);
            } finally {
                // compute time to runQuery
                duration = System.currentTimeMillis() - begin;
            }

            // ResultSets returned by any method are wrapped when factorizing is on, so equal
            // column values are shared.
            if (connectionHandler.isResultSetFactorized() && result instanceof ResultSet) {
                result = ResultSetHandler.getResultSet((ResultSet) result);
            }

            if (connectionHandler.isAcceptLogging()) {
                if (SQLSource.DEBUG_LEVEL <= 10 && logExecution) {
                    // The trace names the query by its hashCode rather than its text; the full
                    // text appears only in error logs.
                    String q = "#" + query.hashCode();
                    Log.getCurrent().trace(getName() + q, method, args, duration);
                }

            }

            return result;
        } catch (IllegalArgumentException e) {
            if (logError(methodName)) {
                Log.getCurrent().error(getName(), method, this.query, args, duration, e);
            }
            throw e;
        } catch (IllegalAccessException e) {
            if (logError(methodName)) {
                Log.getCurrent().error(getName(), method, this.query, args, duration, e);
            }
            throw e;
        } catch (InvocationTargetException e) {
            if (logError(methodName)) {
                Log.getCurrent().error(getName(), method, this.query, args, duration, e.getCause());
            }

            // AbstractMethodError means the driver class has no isClosed body; the flag makes
            // every later call skip the driver, and this call returns the local answer instead of
            // throwing.
            if ("isClosed".equals(methodName) && e.getCause() instanceof AbstractMethodError) {
                // the driver does not implement isClosed(): fall back to our own state
                this.abstractIsClosedMethod = true;
                return alternatedIsClosed();
            }

            // Callers receive the driver's own exception, for example an SQLException, rather than
            // the reflection wrapper.
            throw e.getCause();
        } catch (Exception e) {
            if (logError(methodName)) {
                Log.getCurrent().error(getName(), method, this.query, args, duration, e.getCause() != null ? e.getCause() : e);
            }
            throw e.getCause() != null ? e.getCause() : e;
        }
    }

    /**
     * Check if error must be logged.
     *
     * @param methodName
     *
     * @return <code>true</code> if the error should be logged.
     */
    private boolean logError(String methodName) {
        // DEBUG_LEVEL defaults to 15 in SQLSource, so errors are logged by default whenever the
        // connection handler accepts logging.
        boolean logError = connectionHandler.isAcceptLogging() && SQLSource.DEBUG_LEVEL <= 15;

        // For OracleSource, failures of getParameterMetaData and isClosed are not logged;
        // isWrapperFor failures are suppressed for every source.
        if (logError && source instanceof OracleSource) {
            //check if we show the error
            if (methodName.equals("getParameterMetaData")) {
                logError = false;
            }
        }

        if (logError && source instanceof OracleSource) {
            //check if we show the error
            if (methodName.equals("isClosed")) {
                logError = false;
            }
        }

        if (logError && methodName.equals("isWrapperFor")) {
            logError = false;
        }

        return logError;
    }

    /**
     * True if the statement was closed through this proxy; otherwise the statement counts as
     * closed when the connection handler has no connection proxy or that connection reports
     * closed.
     */
    private boolean alternatedIsClosed() throws SQLException {
        if (this.closed) {
            return true;
        }

        Connection conn = this.connectionHandler.getProxy();
        return (null == conn || conn.isClosed());
    }

    @Override
    public boolean equals(Object value) {
        throw new RuntimeException("Used ?");
    }

    /*
     * (non-Javadoc)
     *
     * @see net.sf.fenrorio.cn.Sourceable#getSource()
     */
    @Override
    public SQLSource getSource() {
        return this.source;
    }

}
