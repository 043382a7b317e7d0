/*
 * Wraps a JDBC Statement in a dynamic proxy that also implements Dialectable and Sourceable, so
 * callers can ask a statement for its dialect and its source. Every other call is passed to the
 * wrapped statement and timed. Depending on SQLSource.DEBUG_LEVEL and acceptLogging, the call is
 * traced, or logged if it fails. Reflective wrappers are stripped, so callers see the wrapped
 * statement's own exception.
 */
package net.sf.fenrorio.cn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.Dialectable;

/**
 * Classe used to permit logging execution of very statement
 * 
 */
public class StatementHandler implements InvocationHandler, Dialectable, Sourceable {

	private final Statement statement;
	private final SQLSource source;
	private final boolean acceptLogging;

	public static Statement getStatement(Statement statement, SQLSource source, boolean acceptLogging) {

		StatementHandler h = new StatementHandler(statement, source, acceptLogging);

		// The proxy is defined in this class's loader and exposes only the three listed
		// interfaces, so it can be cast to Statement, Dialectable or Sourceable.
		return (Statement) Proxy.newProxyInstance(StatementHandler.class.getClassLoader(), new Class[] { Statement.class, Dialectable.class, Sourceable.class }, h);
	}

	public Dialect getDialect() {
		return this.source.getDialect();
	}

	public SQLSource getSource() {
		return this.source;
	}

	protected StatementHandler(Statement statement, SQLSource source, boolean acceptLogging) {
		this.statement = statement;
		this.source = source;
		this.acceptLogging = acceptLogging;

		try {
			// A configuration failure is only logged; the statement is still wrapped and used as
			// it is.
			source.configure(statement);
		} catch (Throwable e) {
			Log.getCurrent().error("", e);
		}
	}

	/**
	 * Holds the statements passed to addBatch since the last executeBatch; the list is created on
	 * first use.
	 */
	private List<Object> batchesLog = null;

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		boolean logExecution = false;

		// intercepte getSource getDialect

		if (method.getName().equals("getDialect"))
			return this.getDialect();
		else if (method.getName().equals("getSource"))
			return this.getSource();
		else if (method.getName().equals("executeQuery") || method.getName().equals("executeUpdate")) {
			// Execution is traced at DEBUG_LEVEL 5 or lower. Failures are logged up to level 10
			// for errors thrown by the statement and up to level 15 for other errors.
			if (SQLSource.DEBUG_LEVEL <= 5)
				logExecution = true;
		} else if (method.getName().equals("addBatch")) {
			if (batchesLog == null)
				batchesLog = new ArrayList<Object>();
			// args[0] is the SQL text given to addBatch(String), the one addBatch overload on
			// Statement.
			batchesLog.add(args[0]);
			if (SQLSource.DEBUG_LEVEL <= 5)
				logExecution = true;
		} else if (method.getName().equals("execute") && SQLSource.DEBUG_LEVEL <= 5) {
			logExecution = true;
		}

		try {
			long begin = System.currentTimeMillis();
			Object result = method.invoke(this.statement, args);
			// The list is reset only after the batch call returns normally; if the call throws,
			// the collected entries remain.
			if (method.getName().equals("executeBatch"))
				batchesLog = null;
			long end = System.currentTimeMillis();
			long duration = (end - begin);
			if (logExecution && this.acceptLogging && SQLSource.DEBUG_LEVEL <= 5) {
				Log.getCurrent().trace(source.getName(), method, args, duration);
				if (method.getName().equals("executeQuery") || method.getName().equals("executeUpdate")) {
				} else if (method.getName().equals("execute") && batchesLog != null) {
					batchesLog = null;
				}
			}
			return result;
		} catch (IllegalArgumentException e) {
			if (this.acceptLogging && SQLSource.DEBUG_LEVEL <= 15)
				Log.getCurrent().error(source.getName(), method, args, e);
			throw e;
		} catch (IllegalAccessException e) {
			if (this.acceptLogging && SQLSource.DEBUG_LEVEL <= 15)
				Log.getCurrent().error(source.getName(), method, args, e);
			throw e;
		} catch (InvocationTargetException e) {
			if (this.acceptLogging && SQLSource.DEBUG_LEVEL <= 10)
				Log.getCurrent().error(source.getName(), method, args, e.getCause());
			// Unwraps the reflective wrapper, so callers receive the exception thrown by the
			// wrapped statement itself, such as an SQLException.
			throw e.getCause();
		} catch (Exception e) {
			if (this.acceptLogging && SQLSource.DEBUG_LEVEL <= 15)
				Log.getCurrent().error(source.getName(), method, args, e.getCause() != null ? e.getCause() : e);
			throw e.getCause() != null ? e.getCause() : e;
		}
	}

	@Override
	public boolean equals(Object value) {
		throw new RuntimeException("Used ?");
	}

}
