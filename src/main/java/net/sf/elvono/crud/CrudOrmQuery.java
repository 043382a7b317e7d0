package net.sf.elvono.crud;

import java.io.ByteArrayOutputStream;

import net.sf.elvavex.tools.ByteStream;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.conversion.ResultToExcel;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.WByteContentsStream;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.laf.buildTools.ResultFieldFactory;
import net.sf.elvono.laf.primitives.ByteContents;

/**
 * Query display the result of a SQL query into a table or as Excel stream.
 * 
 */
public abstract class CrudOrmQuery extends CrudCommand
{
	private boolean excel = false;

	/** Component which was constructed with result. Can be table or a stream to get the Excel */
	protected transient WComponent resultat;
	private final SQLSource source;

	/**
	 * Programm to execute a SQL query
	 * @param excel True to produce an Excel stream instead of a table
	 * @param source The source to query
	 */
	public CrudOrmQuery(boolean excel, SQLSource source)
	{
		this.excel = excel;
		this.source = source;
	}

	/**
	 * Execute Sql query and display result.
	 * @return The panel to display
	 */
	@Override
	public Transition run(CrudEvent event) throws Exception
	{
		event.clearTextStatus();
		WPanel parent = (WPanel) event.getSource().getTopParent();
		// A panel already in error is returned as is, without querying, and any earlier result
		// stays in place.
		if (parent.hasErrors())
			return parent;
		// The previous result is removed first so repeated runs replace it instead of stacking
		// tables or streams.
		if (resultat != null)
		{
			parent.remove(resultat);
			resultat = null;
		}
		return run(event, parent);
	}


	/**
	 * Build the query to execute; the result of each run() call
	 * of the CrudOrmQuery execute this query. 
	 * @return The TextQuery to execute.
	 */
	public abstract TextQuery buildQuery();
	/**
	 * Execute query and display result.
	 * @param parent Where to add the result
	 * @return The panel to display
	 */
	public Transition run(CrudEvent event, WPanel parent) throws Exception
	{
		// buildQuery is called on every run, so each run gets a freshly built query.
		Result result = this.queryData(event, buildQuery());

		parent.add(processResult(event, result));
		return parent;
	}

	/**
	 * Builds the component showing the result, a table or an Excel stream.
	 * @param event The current event
	 * @param result The queried data
	 * @return The component built
	 * @throws Exception
	 */
	protected WComponent processResult(CrudEvent event, Result result) throws Exception
	{
		// Status texts are added in order: execution first, then extraction.
		event.addTextStatus("Extraction des données");
		if (!excel) {
			resultat = ResultFieldFactory.buildResult("Resultat", result,true,false);
			resultat.addComment("Nombre de lignes " + result.getRowCount());
			resultat.focus();
			return resultat;
		}else
		{

			// run() is invoked on the anonymous stream here, while the component is built; the
			// Excel content is written from the result already queried.
			resultat = new WByteContentsStream(CommonBundle_fr.excelFile, new ByteContents(ByteContents.ContentCategory.Link, "application/vnd.ms-excel", new ByteStream() {

				@Override
				public void run(ByteArrayOutputStream stream) throws Exception {
					CrudOrmQuery.this.buildResult(result).write(stream);
				}}.run() ));

			resultat.addComment("Nombre de lignes " + result.getRowCount());
			resultat.focus();
			return resultat;
		}
	}

	/**
	 * Execute query
	 * @param event The current event
	 * @param query The query to execute.
	 * @return The Result.
	 * @throws ConnectionException
	 * @throws PlainSQLException
	 */
	protected Result queryData(CrudEvent event, TextQuery query)
			throws ConnectionException, PlainSQLException
	{

		event.addTextStatus("Execution de la requete");
		QueryStatus status = new QueryStatus(event.getStatusMessage());

		// Executed as a read-only statement against the source fixed at construction.
		Result result = OrmFactory.execute(new ReadonlyStatement(query), source, status);

		return result;
	}

	/**
	 * Constructs the queried result in an excel shape
	 * @param result The queried data
	 */
	protected ResultToExcel buildResult(Result result) throws Exception
	{
		// Subclasses may override to shape the Excel output; called only when excel is true.
		return new ResultToExcel(result);
	}

}
