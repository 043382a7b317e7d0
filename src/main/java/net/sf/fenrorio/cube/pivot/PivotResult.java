/*
 * Turns a flat Result into a tree of Node objects, keyed level by level on the row fields and then
 * on at most one column field, and can flatten that tree back into a new Result. Every static
 * build overload turns its inputs into PivotColumn lists and ends in the sixteen-argument build.
 * That method gathers the distinct column values, walks each source row through buildPivot to add
 * or reuse one Node per key level, and hands the row index to the node reached at the end. It then
 * registers the measure names with a type. buildResult walks the tree depth first, carrying the
 * row-field path on a stack, and writes one output row per leaf or per parent of column nodes.
 */
package net.sf.fenrorio.cube.pivot;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.fenrorio.cube.query.Query;
import net.sf.fenrorio.cube.query.QueryView;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.format.ShortDateFormat;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tokens.Token;

public class PivotResult extends PivotFormat implements Serializable {
	static final long serialVersionUID=270277L;

	/**
	 * Suffix added to a measure name to register its previous-iteration twin when build runs with
	 * hasPreviousIteration true, e.g. "amount" becomes "amount_CV".
	 */
	public static final String PREVIOUS_ITERATION_VALUE="_CV";
	public static final String PREVIOUS_ITERATION_INDICE="_CI";;

	/**
	 * Source rows the tree was built from; getMeasureAt, getMeasureHints and the getFormater
	 * overloads all read from it.
	 */
	private Result result;

	/**
	 * Root of the pivot tree, created once and linked back to this instance; clear empties it but
	 * never replaces it.
	 */
	private final Node node;

	private List<PivotColumn> inColumn;

	private List<PivotColumn> inRow;

	/**
	 * A LinkedHashMap keeps insertion order, so measure columns and the slots of measure arrays in
	 * buildResultInRow follow the order addMeasure was called.
	 */
	private Map<String, MEASURES_TYPES> measures;

	/**
	 * Forced true by build whenever a column comparator is given; buildPivot reads it to turn null
	 * keys into "" instead of Node.NULL_REF.
	 */
	private boolean conserveDataOrder;

	private Query.CompareDisplay display;

	/**
	 * For each column field, its distinct values mapped to their label value, or to null when the
	 * field has no label column.
	 */
	private Map<PivotColumn, Map<Object, Object>> columnsValues;

	private DrillAction onDrillDown;

	private DrillAction onDrillUp;

	/**
	 * Key under which buildResult stores the PivotMap of formatted column values on the output
	 * Result.
	 */
	public enum Properties {
		ColumnsValues};

		/**
		 * Protected, so instances come from the build methods; the row and column lists start
		 * empty and mutable so addInColumn can append to them.
		 */
		protected PivotResult() {
			this.node = new Node();
			this.node.setPivotResult(this);
			this.measures = new LinkedHashMap<String, MEASURES_TYPES>();
			this.inRow = new ArrayList<PivotColumn>();
			this.inColumn = new ArrayList<PivotColumn>();
		}

		public DrillAction getOnDrillDown() {
			return this.onDrillDown;
		}

		public void setOnDrillDown(DrillAction onDrillDown) {
			this.onDrillDown = onDrillDown;
		}

		public DrillAction getOnDrillUp() {
			return this.onDrillUp;
		}

		public void setOnDrillUp(DrillAction onDrillUp) {
			this.onDrillUp = onDrillUp;
		}

		public Format getFormater(String column) {
			return this.result.getFormater(column);
		}

		/**
		 * Looks the formater up by the pivot column's data column in the source result, not by the
		 * PivotColumn itself.
		 */
		public Format getFormater(PivotColumn column) {
			return this.result.getFormater(column.getData());
		}

		public Format getFormater(Column column) {
			return this.result.getFormater(column);
		}

		/**
		 * A node limit of -1 turns the size check in buildPivot off.
		 */
		public static PivotResult build(Query query, Result result) {
			return PivotResult.build(query, result, -1);
		}

		public static PivotResult build(Query query, Result result, int nodeLimit) {
			// Previous-iteration measures are wanted when the query compares dates or has
			// comparison constraints; a query order keeps data order, and no column comparator is
			// passed.
			PivotResult pr = PivotResult.build(result, query.getCompareOptions() != DateMonthYear.CompareOptions.None || query.getComparaisonConstraint().size() > 0,
					query.hasOrder(), query.getCompareDisplay(), query.getAdditionnalRowSumBuilder(), query.getAdditionnalColSumBuilder(),
					query.isAllowDrill(), PivotResult.toPivotColumn(query.getInRowViews()),
					PivotResult.toPivotColumn(query.getInColumnViews()), null,
					PivotResult.toPivotColumn(query.getMeasureViews()), query.getCalculatedMeasures(), query.isTotalVisible(), query
					.isSubTotalVisible(), nodeLimit, true);
			// These builders are set after the tree is built; build itself only receives the
			// additional row and column builders.
			pr.setRowSumBuilder(query.getRowSumBuilder());
			pr.setColSumBuilder(query.getColSumBuilder());
			pr.setColTotalVisible(query.isColTotalVisible());
			return pr;
		}

		/**
		 * A label column is attached only when the view is described and its field has a contents
		 * label; otherwise the nodes carry no label.
		 */
		private static List<PivotColumn> toPivotColumn(List<QueryView> inRowViews) {
			List<PivotColumn> columns = new ArrayList<PivotColumn>();
			for (QueryView v : inRowViews) {
				Column data = v.getField().getColumn();
				Column label = null;
				if (v.isDescribed() && v.getField().getContentsLabel() != null) {
					label = v.getField().getContentsLabel();
				}
				columns.add(new PivotColumn(data, label));
			}
			return columns;
		}

		public static PivotResult build(Result result, PivotColumn[] indexes, PivotColumn[] inColumns, PivotColumn[] measureViews) {
			return PivotResult.build(result, indexes, inColumns, measureViews, -1);
		}

		/**
		 * A null inColumns means no column field; it becomes an empty array so the conversion loop
		 * has something to iterate.
		 */
		public static PivotResult build(Result result, PivotColumn[] indexes, PivotColumn[] inColumns, PivotColumn[] measureViews, int nodeLimit) {
			if (inColumns == null) {
				inColumns = new PivotColumn[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(indexes), PivotResult.toList(inColumns), null, PivotResult.toList(measureViews),
					Collections.<Token> emptyList(), true, true, nodeLimit, true);
		}

		/**
		 * With populateAllNodes false, a column node is made only when a row has that value, and
		 * the 60-value cap is not applied.
		 */
		public static PivotResult build(Result result, String[] indexes, String[] inColumns, String[] measureViews,
				boolean populateAllNodes) {
			if (inColumns == null) {
				inColumns = new String[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(result, indexes), PivotResult.toList(result, inColumns), null, PivotResult.toList(result,
							measureViews), Collections.<Token> emptyList(), true, true, -1, populateAllNodes);
		}

		public static PivotResult build(Result result, String[] indexes, String[] inColumns, String[] measureViews) {
			if (inColumns == null) {
				inColumns = new String[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(result, indexes), PivotResult.toList(result, inColumns), null, PivotResult.toList(result,
							measureViews), Collections.<Token> emptyList(), true, true, -1, true);
		}

		/**
		 * A non-null comparator sorts the distinct column values and forces conserveDataOrder on.
		 */
		public static PivotResult build(Result result, String[] indexes, String[] inColumns, Comparator<Object> inColumnComparator,
				String[] measureViews) {
			if (inColumns == null) {
				inColumns = new String[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(result, indexes), PivotResult.toList(result, inColumns), inColumnComparator,
					PivotResult.toList(result, measureViews), Collections.<Token> emptyList(), true, true, -1, true);
		}

		public static PivotResult build(Result result, Column[] indexes, Column[] inColumns, Column[] measureViews) {
			if (inColumns == null) {
				inColumns = new Column[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(result, indexes), PivotResult.toList(result, inColumns), null, PivotResult.toList(result,
							measureViews), Collections.<Token> emptyList(), true, true, -1, true);
		}

		public static PivotResult build(Result result, Column[] indexes, Column[] inColumns, Column[] measureViews, boolean populateAllNodes) {
			if (inColumns == null) {
				inColumns = new Column[0];
			}
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					PivotResult.toList(result, indexes), PivotResult.toList(result, inColumns), null, PivotResult.toList(result,
							measureViews), Collections.<Token> emptyList(), true, true, -1, populateAllNodes);
		}

		public static PivotResult build(Result result, List<PivotColumn> indexes, PivotColumn[] inColumns, PivotColumn[] measureViews) {
			return PivotResult.build(result, indexes, inColumns, measureViews, -1);
		}

		public static PivotResult build(Result result, List<PivotColumn> indexes, PivotColumn[] inColumns, PivotColumn[] measureViews,
				int nodeLimit) {
			return PivotResult.build(result, false, false, Query.CompareDisplay.None, new OperationBuilder[0], new OperationBuilder[0], false,
					indexes, PivotResult.toList(inColumns), null, PivotResult.toList(measureViews), Collections.<Token> emptyList(), true,
					true, nodeLimit, true);
		}

		/**
		 * Builds a fresh mutable list, which matters because build extends and then clears the
		 * lists it is given.
		 */
		private static List<PivotColumn> toList(PivotColumn[] indexes) {
			List<PivotColumn> list = new ArrayList<PivotColumn>();
			for (PivotColumn p : indexes) {
				list.add(p);
			}
			return list;
		}

		public static List<PivotColumn> toList(Result result, String[] indexes) {
			List<PivotColumn> list = new ArrayList<PivotColumn>();
			for (String p : indexes) {
				list.add(new PivotColumn(result, p));
			}
			return list;
		}

		private static List<PivotColumn> toList(Result result, Column[] indexes) {
			List<PivotColumn> list = new ArrayList<PivotColumn>();
			for (Column p : indexes) {
				list.add(new PivotColumn(p));
			}
			return list;
		}

		/**
		 * Order matters here: inRow is copied before indexes is extended, distinct column values
		 * are gathered before any row is inserted, and measures are registered only after the tree
		 * exists.
		 */
		public static PivotResult build(Result result, boolean hasPreviousIteration, boolean conserveDataOrder, Query.CompareDisplay display,
				OperationBuilder[] rowSumBuilder, OperationBuilder[] colSumBuilder, boolean allowDrill, List<PivotColumn> indexes,
				List<PivotColumn> inColumns, Comparator<Object> inColumnComparator, List<PivotColumn> measureViews,
				Iterable<Token> calculatedMeasures, boolean showTotal, boolean showSubTotal, int nodeLimit, boolean populateAllColumnsNode) {
			PivotResult pr = new PivotResult();
			pr.setConserveDataOrder(conserveDataOrder);
			if (inColumnComparator != null) {
				pr.setConserveDataOrder(true);
			}
			pr.setDisplay(display);
			pr.setAdditionnalRowSumBuilder(rowSumBuilder);
			pr.setAdditionnalColSumBuilder(colSumBuilder);
			pr.setAllowDrill(allowDrill);
			pr.setResult(result);
			pr.setTotalVisible(showTotal);
			pr.setSubTotalVisible(showSubTotal);
			pr.setInRow(new ArrayList<PivotColumn>(indexes));
			// From here indexes lists the row fields followed by the column field, which is the
			// path each row descends: rows [region, year] with column [month] give region → year →
			// month.
			indexes.addAll(inColumns);
			// Only zero or one column field is handled; a second one stops the build.
			if (inColumns.size() > 1) {
				throw new RuntimeException("La gestion de plusieurs champs en colonne n'est pas implémentée");
			} else {
				for (PivotColumn view : inColumns) {
					pr.addInColumn(view);
				}
			}
			// Distinct values are needed up front so populateAllNodes can create every column node
			// under a parent the first time that parent is reached.
			Map<PivotColumn, Map<Object, Object>> columnsValuesAndLabel = new HashMap<PivotColumn, Map<Object, Object>>();
			for (PivotColumn pc : pr.getInColumn()) {
				Map<Object, Object> columnsValues = null;
				if (pr.getInColumn() != null) {
					columnsValues = PivotResult.getDistinctValues(result, pc, inColumnComparator);
					// The cap of 60 applies only when every row-path parent gets one node per
					// distinct value.
					if (populateAllColumnsNode && columnsValues.size() > 60) {
						throw new RuntimeException("Impossible de continuer: Il y'a trop de données en colonnes: "+columnsValues.size()+" éléments. (limite: "+60+")");
					}
				}
				columnsValuesAndLabel.put(pc, columnsValues);
			}
			pr.setColumnsValues(columnsValuesAndLabel);
			// The node count is passed into each buildPivot call and returned, so nodeLimit bounds
			// the whole tree rather than a single row.
			int nodes = 0;
			for (int i = 0; i < result.getRowCount(); i++) {
				nodes = PivotResult.buildPivot(nodes, pr.getNode(), result, indexes, 0, i, pr.getInColumn(), columnsValuesAndLabel,
						nodeLimit, populateAllColumnsNode);
			}
			// Each measure's type comes from its column's formater; its previous-iteration twin
			// gets the same type.
			for (PivotColumn view : measureViews) {
				Column column = view.getData();

				String columnName = column.getName();
				pr.addMeasure(columnName, getMeasureType(column.getFormater()));
				if (hasPreviousIteration) {
					pr.addMeasure(columnName + PivotResult.PREVIOUS_ITERATION_VALUE, getMeasureType(column.getFormater()));
				}
			}
			// Calculated measures are registered under their alias, after the plain measures.
			for (Token t : calculatedMeasures) {
				pr.addMeasure(t.getAlias(), getMeasureType(t.getFormater()));
			}
			// Both lists passed in end up empty; the instance keeps its own lists in inRow and
			// inColumn.
			inColumns.clear();
			indexes.clear();
			return pr;
		}

		public void addMeasure(String name, MEASURES_TYPES type) {
			this.measures.put(name, type);
		}

		public enum MEASURES_TYPES {
			MONEY, INTEGER, OTHER
		}

		/**
		 * Money is tested before integer, so a formater reporting both gives MONEY; a null
		 * formater gives OTHER.
		 */
		public static MEASURES_TYPES getMeasureType(Formater format) {
			if (format != null) {
				if (format.isMoney()) {
					return MEASURES_TYPES.MONEY;
				} else if (format.isInteger()) {
					return MEASURES_TYPES.INTEGER;
				}
			}
			return MEASURES_TYPES.OTHER;
		}

		/**
		 * Recursive: each call handles the field at currentColumn for one source row, descends one
		 * level, and returns the running node count.
		 */
		public static int buildPivot(int nodes, Node parent, Result source, List<PivotColumn> indexes, int currentColumn, int currentRow,
				List<PivotColumn> inColumn, Map<PivotColumn, Map<Object, Object>> columnsValuesAndLabel, int nodeLimit,
				boolean populateAllColumnsNode) {
			// Checked on entry, so the error fires on the first call after the count has gone past
			// nodeLimit, not when it reaches it.
			if (nodeLimit != -1 && nodes > nodeLimit) {
				throw new RuntimeException("Impossible de continuer: Il y'a trop de données dans votre tableau: " + nodes
						+ " éléments. (limite: " + nodeLimit + "). Veuillez réduire votre extraction.");
			}
			if (currentColumn < indexes.size()) {
				PivotColumn pivotColumn = indexes.get(currentColumn);
				Object key = source.get(currentRow, pivotColumn.getData());
				// In the populated column case a null key becomes "", because getDistinctValues
				// stores nulls as "" too, so parent.get finds the node created in advance.
				if (key == null) {
					if (parent.getPivotResult().isConserveDataOrder()
							|| (populateAllColumnsNode && inColumn != null && inColumn.contains(pivotColumn))) {
						key = "";
					} else {
						key = Node.NULL_REF;
					}
				}
				Column labelColumn = null;
				if (pivotColumn.getLabel() != null) {
					labelColumn = pivotColumn.getLabel();
				}
				Object label = null;
				if (labelColumn != null) {
					label = source.get(currentRow, labelColumn);
				}
				Node child = null;
				boolean containsKeys = false;
				// A failing key lookup is logged with the key and column, then rethrown wrapped.
				try {
					containsKeys = parent.containsKey(key);
				} catch (Throwable e) {
					Log.getCurrent().error("Unable to read key " + key + " for " + pivotColumn.getData());
					throw new RuntimeException(e);
				}
				if (containsKeys == false) {
					if (inColumn != null && inColumn.size() > 0 && inColumn.contains(pivotColumn)) {//Cas spéciaux
						// Adds a node for every distinct value at once, then picks the one for
						// this row's key; with 12 months the count rises by 12 even if only one
						// month occurs under this parent.
						if (populateAllColumnsNode) {
							nodes += PivotResult.populateAllNodes(parent, pivotColumn, columnsValuesAndLabel);
							child = parent.get(key);
						} else {
							nodes++;
							child = new Node(parent, pivotColumn, key, label);
							parent.add(child);
						}
					} else {
						nodes++;
						child = new Node(parent, pivotColumn, key, label);
						parent.add(child);
					}
				} else {
					// A key already present reuses its node and adds nothing to the count.
					child = parent.get(key);
				}
				nodes = PivotResult.buildPivot(nodes, child, source, indexes, currentColumn + 1, currentRow, inColumn, columnsValuesAndLabel,
						nodeLimit, populateAllColumnsNode);
			} else {
				// Past the last field, the node reached is this row's end point and is given the
				// source row index.
				parent.setResultRowIndex(currentRow);
			}
			return nodes;
		}

		/**
		 * Creates one node per distinct value, in the map's order, passing true as the extra
		 * constructor flag; it does not look for nodes already under the parent.
		 */
		public static int populateAllNodes(Node parent, PivotColumn column, Map<PivotColumn, Map<Object, Object>> columnsValuesAndLabel) {
			int nodes = 0;
			Map<Object, Object> columnValues = columnsValuesAndLabel.get(column);

			for (Map.Entry<Object, Object> entry : columnValues.entrySet()) {
				Object value = entry.getKey();
				Object label = entry.getValue();
				Node child = new Node(parent, column, value, label, true);
				parent.add(child);
				nodes++;
			}
			return nodes;
		}

		/**
		 * Without a comparator a LinkedHashMap keeps first-seen order; with one a TreeMap sorts
		 * the keys. Repeated values keep their first position but take the label of the last row
		 * holding them.
		 */
		public static Map<Object, Object> getDistinctValues(Result source, PivotColumn pivotColumn, Comparator<Object> inColumnComparator) {
			if (pivotColumn == null) {
				return Collections.emptyMap();
			}
			Map<Object, Object> map;
			if (inColumnComparator == null) {
				map = new LinkedHashMap<Object, Object>();
			} else {
				map = new TreeMap<Object, Object>(inColumnComparator);
			}

			for (int i = 0; i < source.getRowCount(); i++) {
				Object columnValue = source.get(i, pivotColumn.getData());
				if (columnValue == null) {
					columnValue = "";
				}

				Object labelValue = null;
				if (pivotColumn.getLabel() != null) {
					// The label is read by column name here, while the value is read through the
					// Column object.
					labelValue = source.get(i, pivotColumn.getLabel().getName());
				}
				map.put(columnValue, labelValue);
			}
			return map;
		}

		public Result getResult() {
			return this.result;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public Object getMeasureAt(int row, String measure) {
			return this.result.get(row, measure);
		}

		public Set<Object> getMeasureHints(int row) {
			return this.result.getHints(row);
		}

		public Node getNode() {
			return this.node;
		}

		public Collection<String> getMeasures() {
			return this.measures.keySet();
		}

		/**
		 * Afterwards inColumn and measures are null, so addInColumn, getMeasures and addMeasure
		 * can no longer be called on this instance.
		 */
		public void clear() {
			this.result = null;
			this.node.clear();
			this.inColumn = null;
			this.measures.clear();
			this.measures = null;
		}

		public MEASURES_TYPES getMeasureType(String measure) {
			return this.measures.get(measure);
		}

		public boolean isConserveDataOrder() {
			return this.conserveDataOrder;
		}

		public void setConserveDataOrder(boolean conserveDataOrder) {
			this.conserveDataOrder = conserveDataOrder;
		}

		public List<PivotColumn> getInColumn() {
			return this.inColumn;
		}

		public void setInColumn(List<PivotColumn> pivotColum) {
			this.inColumn = pivotColum;
		}

		/**
		 * Appends to the existing list, so inColumn must still be non-null.
		 */
		public void addInColumn(PivotColumn... pivotColum) {
			for (PivotColumn p : pivotColum) {
				this.inColumn.add(p);
			}
		}

		public Map<PivotColumn, Map<Object, Object>> getColumnsValues() {
			return this.columnsValues;
		}

		public void setColumnsValues(Map<PivotColumn, Map<Object, Object>> columnsValues) {
			this.columnsValues = columnsValues;
		}

		public Query.CompareDisplay getDisplay() {
			return this.display;
		}

		public void setDisplay(Query.CompareDisplay display) {
			this.display = display;
		}

		/**
		 * Output columns are the row field names, then each formatted column value, then the
		 * measure names unless measures go into arrays; the LinkedHashSet drops repeated names
		 * while keeping order.
		 */
		public Result buildResult(boolean measuresInArray) {
			LinkedHashSet<String> columns = new LinkedHashSet<String>();
			for (PivotColumn c : getInRow()) {
				columns.add(c.getData().getName());
			}
			PivotMap pivotMap = new PivotMap();
			for (Map.Entry<PivotColumn, Map<Object, Object>> entrySet : getColumnsValues().entrySet()) {
				PivotColumn pivotColumn = entrySet.getKey();
				Map<Object, String> columnsValues = new LinkedHashMap<Object, String>();
				for (Map.Entry<Object, Object> next : entrySet.getValue().entrySet()) {
					Object key = next.getKey();
					// The PivotMap keeps, for each column field, its raw values mapped to the text
					// used as output column names.
					columnsValues.put(key, PivotResult.this.format(key, pivotColumn));
					columns.add(PivotResult.this.format(key, pivotColumn));
				}
				pivotMap.addValues(pivotColumn.getData(), columnsValues);
			}
			if (!measuresInArray) {
				for (String m : getMeasures()) {
					columns.add(m);
				}
			}
			Result output = new Result(this.result.getTable().getName(), columns.toArray(new String[0]));
			output.putProperty(Properties.ColumnsValues, pivotMap);
			// The root is passed with firstNode true, so it adds no entry to the path stack.
			buildResult(output, new LinkedList<Object[]>(), this.node, true, measuresInArray);
			output.loadComplete();
			return output;
		}

		/**
		 * The stack holds [column name, value] pairs for the path so far; each node works on a
		 * copy so siblings never see each other's entries.
		 */
		private void buildResult(Result output, LinkedList<Object[]> stack, Node node, boolean firstNode, boolean measuresInArray) {
			if (firstNode == false) {
				stack = new LinkedList<Object[]>(stack);
				stack.add(new Object[] { node.getColumnKey().getName(), node.getValue() });
			}
			// A node whose children are column nodes yields one output row that holds all of them.
			if (node.isChildInColumn()) {
				buildResultInRow(output.getRowCount(), output, stack, node, measuresInArray);
			} else if (node.isLeaf()) {
				// Without a column field each leaf is a row, its measures in their own columns.
				int row = output.getRowCount();
				for (Object[] o : stack) {
					output.set((String) o[0], row, o[1]);
				}
				for (String m : measuresInArray ? Collections.<String> emptyList() : getMeasures()) {
					output.set(m, row, node.getMeasure(m));
				}
			} else {
				for (Node child : node.childs()) {
					buildResult(output, stack, child, false, measuresInArray);
				}
			}
		}

		/**
		 * Every leaf below node is written into the same row, in the column named by the formatted
		 * column value. A single measure outside array mode gives a scalar; otherwise the cell
		 * holds an array in measure order, e.g. two measures give [m1, m2].
		 */
		private void buildResultInRow(int row, Result output, LinkedList<Object[]> stack, Node node, boolean measuresInArray) {
			for (Node child : node.childs()) {
				String label = format(child.getValue(), child.getPivotColumnKey());
				if (child.isLeaf() == false) {
					// Nested levels keep the same row index, so all their leaves land on one line.
					buildResultInRow(row, output, stack, child, measuresInArray);
				} else {
					// The row-field values are written again for each leaf, into the same row.
					for (Object[] o : stack) {
						output.set((String) o[0], row, o[1]);
					}
					if (measuresInArray == false && getMeasures().size() == 1) {
						output.set(label, row, child.getMeasure(getMeasures().iterator().next()));
					} else {
						Object[] values = new Object[getMeasures().size()];
						int i = 0;
						for (String m : getMeasures()) {
							values[i] = child.getMeasure(m);
							i = i + 1;
						}
						output.set(label, row, values);
					}
				}
			}
		}

		public List<PivotColumn> getInRow() {
			return this.inRow;
		}

		public void setInRow(List<PivotColumn> inRow) {
			this.inRow = inRow;
		}

		private final Formater dateFormat = new ShortDateFormat();

		/**
		 * Tries, in order: the source result's formater for the column, the column's own formater
		 * if it is not the default, the short date format for SQL date types, and the
		 * default-locale number format. Anything else is string concatenation, which gives "null"
		 * for null.
		 */
		public String format(Object object, PivotColumn column) {
			if (column != null && getFormater(column) != null) {
				return getFormater(column).format(object);
			} else if (column != null && column.getFormater() != null && column.getFormater() != ColumnImpl.DEFAULT_FORMATER) {
				return column.getFormater().format(object);
			} else if (object instanceof Date || object instanceof Time || object instanceof Timestamp) {
				return this.dateFormat.format(object);
			} else if (object instanceof Number) {
				return NumberFormat.getNumberInstance().format(object);
			} else {
				return "" + object;
			}
		}

		/**
		 * Matches by column name, not by object identity.
		 */
		public boolean isInColumn(Column columnKey) {
			if (this.inColumn == null || this.inColumn.size() == 0) {
				return false;
			}
			for (PivotColumn c : this.inColumn) {
				if (c.getData().getName().equals(columnKey.getName())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Callback taking the node being drilled; stored in onDrillDown or onDrillUp and not
		 * invoked in this class.
		 */
		public static interface DrillAction {
			public void drill(Node n);
		}

}
