/*
 * Copies the rows of one query from a source database into a table it creates on a destination
 * database. run opens a factory on the source and executes the query, with its args when they are
 * set. It then lets the processResult hook change the result and closes the source. Last, it
 * creates on the destination the table that the first result column belongs to, inserts the result
 * and commits.
 */
package net.sf.fenrorio.etl;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.CreateTable;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.sql.OrmFactory;

public class QuickImporter {

	protected SQLSource source;
	protected SQLSource dest;
	protected String query;
	protected String tableDest;
	protected Object[] args;

	public QuickImporter(SQLSource source, SQLSource dest, String query, String tableDest) {
		setSource(source);
		setDest(dest);
		setQuery(query);
		setTableDest(tableDest);
	}

	public QuickImporter(SQLSource source, SQLSource dest, String query, String tableDest, Object... args) {
		setSource(source);
		setDest(dest);
		setQuery(query);
		setTableDest(tableDest);
		setArgs(args);
	}

	public void run() throws Exception {
		OrmFactory fsource = null;
		OrmFactory fdest = null;
		try {
			fsource = new OrmFactory(this.source, true);
			Log.getCurrent().info("Retrieve data...");
			Result r = fsource.execute(buildReadonlyStatement().requireMetaData(this.tableDest));
			processResult(r);
			fsource.close();

			fdest = new OrmFactory(this.dest);

			Log.getCurrent().info("Create Table...");
			// Only the first column's table is consulted, so a result with no columns fails here
			// before any insert is attempted.
			fdest.execute(new CreateTable(r.getColumns().get(0).getTable(), true));

			Log.getCurrent().info("Insert Data... (" + r.getRowCount() + " rows)");
			fdest.execute(new InsertResult(r));

			fdest.commit();
			Log.getCurrent().info("Done !");
			fdest.close();
		} catch (Exception e) {
			// Failures are logged and rethrown unchanged, and the commit is then never reached.
			Log.getCurrent().error("", e);
			throw e;
		} finally {
			// Both factories are closed again here on every path, and close errors are swallowed.
			// This also covers a factory left null because its construction or an earlier step
			// threw.
			try {
				fsource.close();
			} catch (Exception e) {}
			try {
				fdest.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Empty hook called with the fetched rows after the query and before the destination is
	 * touched; a subclass can modify r here.
	 */
	protected void processResult(Result r) {

	}

	// Setter / Getter

	public SQLSource getDest() {
		return this.dest;
	}

	public void setDest(SQLSource dest) {
		this.dest = dest;
	}

	public SQLSource getSource() {
		return this.source;
	}

	public void setSource(SQLSource source) {
		this.source = source;
	}

	public String getQuery() {
		return this.query;
	}

	public void setQuery(String sqlSource) {
		this.query = sqlSource;
	}

	public String getTableDest() {
		return this.tableDest;
	}

	public void setTableDest(String tableDest) {
		this.tableDest = tableDest;
	}

	public Object[] getArgs() {
		return this.args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	private ReadonlyStatement buildReadonlyStatement() {
		// The four-argument constructor leaves args null and takes the plain branch. The varargs
		// constructor called with no extra values passes an empty array, which takes the argument
		// branch.
		if (getArgs() == null) {
			return new ReadonlyStatement(this.query);
		} else {
			return new ReadonlyStatement(this.query, getArgs());
		}
	}

}
