package net.sf.fenrorio.etl;

import net.sf.fenrorio.annotations.AutoFeedFrom;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.cn.SQLSourceRegistry;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.tables.Table;

/**
 * Definition of a feed of one table, as declared by the AutoFeedFrom annotation of its table
 * interface. The source is the one registered for the annotation's source class (a new instance
 * when none is registered).
 */
public class EtlFeed {

	private final Table table;
	private final AutoFeedFrom definition;
	private final SQLSource source;

	/**
	 * @param table a table whose interface is annotated with AutoFeedFrom
	 */
	public EtlFeed(Table table) {
		this.table = table;
		this.definition = table.getAnnotation(AutoFeedFrom.class);
		this.source = SQLSourceRegistry.getInstance().getSource(definition.source());
	}

	public String getId() {
		return definition.id();
	}

	public String getCategory() {
		return definition.category();
	}

	public String getDescription() {
		return definition.description();
	}

	public SQLSource getSource() {
		return source;
	}

	public Table getTable() {
		return table;
	}

	public String getDataQuery() {
		return definition.dataQuery();
	}

	public String getCountQuery() {
		return definition.countQuery();
	}

	/**
	 * @return the minimum delay between two feeds, in minutes
	 */
	public int getFeedInterval() {
		return definition.feedInterval();
	}

	public ETL.ProcessType getEtlType() {
		return definition.etlType();
	}
}
