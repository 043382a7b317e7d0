/*
 * Turns a computed PivotResult into a tree widget: each non-leaf Node becomes a row, leaf Nodes
 * become either a nested row with one measures column or a column of measures on their parent's
 * row, and totals are added as extra columns and summary rows. The two public builders start a
 * recursion through buildChildRows and buildTreeRows, sharing one RowCounter that counts every row
 * created in that build. Cell values come from node measures or from OperationBuilder results and
 * are wrapped in typed number fields. Measures ending in "_CV" are paired with their base measure
 * to give indice or percent progression fields.
 */
package net.sf.elvono.extensions.pivot;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.numbers.Percent;
import net.sf.fenrorio.conversion.RowCounter;
import net.sf.fenrorio.cube.pivot.Node;
import net.sf.fenrorio.cube.pivot.OperationBuilder;
import net.sf.fenrorio.cube.pivot.PivotColumn;
import net.sf.fenrorio.cube.pivot.PivotResult;
import net.sf.fenrorio.cube.query.Query;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.tree.WTreeColumn;
import net.sf.elvono.components.containers.tree.WTreeNode;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.components.primitives.number.WIndiceField;
import net.sf.elvono.components.primitives.number.WIntegerField;
import net.sf.elvono.components.primitives.number.WMoneyField;
import net.sf.elvono.components.primitives.number.WNumberField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.laf.containers.MeasureLafProcessor;
import net.sf.elvono.laf.containers.RowLafProcessor;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;

public class PivotFieldFactory {

	/**
	 * Builds the whole tree under a String name; a new RowCounter per call makes row numbering
	 * restart at each build. The root row's total flag comes from isTotalVisible, and deeper rows
	 * use isSubTotalVisible.
	 */
	public static net.sf.elvono.components.containers.tree.WTree buildPivotResult(final String name, final PivotResult result, boolean markZeroValues, RowLafProcessor rlp, MeasureLafProcessor mlp) {
		Node node = result.getNode();
		final net.sf.elvono.components.containers.tree.WTree field = new net.sf.elvono.components.containers.tree.WTree(name);
		field.add(buildChildRows(node, result, result.isTotalVisible(), result.isSubTotalVisible(), markZeroValues, rlp, mlp, new RowCounter()));
		return field;
	}

	/**
	 * Same as the String overload, naming the tree with an Identifier.
	 */
	public static net.sf.elvono.components.containers.tree.WTree buildPivotResult(final Identifier name, final PivotResult result, boolean markZeroValues, RowLafProcessor rlp, MeasureLafProcessor mlp) {
		Node node = result.getNode();
		final net.sf.elvono.components.containers.tree.WTree field = new net.sf.elvono.components.containers.tree.WTree(name);
		field.add(buildChildRows(node, result, result.isTotalVisible(), result.isSubTotalVisible(), markZeroValues, rlp, mlp, new RowCounter()));
		return field;
	}

	/**
	 * Creates this node's row when the first child is visited, or after the loop if there are no
	 * children, so every node yields exactly one row. The row's drill flag is true only when that
	 * first child is an in-column leaf. Non-leaf children recurse and get showSubTotal for both
	 * flags, so only the root uses showTotal. nodeCount is the child's index among its siblings
	 * and is passed to the style processors. Every hint on the node is cast to Style, so a hint of
	 * another type throws ClassCastException.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeRow buildChildRows(Node node, PivotResult result, boolean showTotal, boolean showSubTotal, boolean markZeroValues, RowLafProcessor rlp, MeasureLafProcessor mlp, RowCounter rcounter) {
		net.sf.elvono.components.containers.tree.WTreeRow field = null;
		int nodeCount = 0;
		for (Node child:node.childs()) {
			if (!child.isLeaf()) {
				if (field == null) field = buildTreeRows(node, result, false, rlp, mlp, rcounter, nodeCount);
				field.addChild(buildChildRows(child, result, showSubTotal, showSubTotal, markZeroValues, rlp, mlp, rcounter));
			} else {
				if (child.isInColumn()) {
					if (field == null) field = buildTreeRows(node, result, true, rlp, mlp, rcounter,0);
					field.addColumns(buildColumnsWithMeasures(child, markZeroValues, rlp, mlp, nodeCount));
				} else {
					if (field == null) field = buildTreeRows(node, result, false, rlp, mlp, rcounter, 0);
					field.addChild(buildRowsWithMeasures(child, result, markZeroValues, rlp, mlp, rcounter, nodeCount));
				}
			}
			nodeCount++;
		}
		if (field == null) field = buildTreeRows(node, result, false, rlp, mlp, rcounter,0);
		buildSummaryCells(node, result, showTotal, markZeroValues, field, mlp);
		for (Object hint:node.getHint()) {
			field.addStyle((Style)hint);
		}
		return field;
	}

	/**
	 * The counter is incremented before styling, so rlp receives this row's 1-based position in
	 * the whole build. A node without a column key, such as the root, gets an empty row with no
	 * contents, styles or drill controls.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeRow buildTreeRows(Node node, final PivotResult result, boolean islast, RowLafProcessor rlp, MeasureLafProcessor mlp, RowCounter rcounter, int nodeCount) {
		rcounter.incrCounter();
		Identifier key = node.getColumnKey();
		net.sf.elvono.components.containers.tree.WTreeRow field = null;
		if (key != null) {
			String value = node.getFormatedValue();
			String name = value;
			// A label is shown after the formatted value, e.g. value "FR" and label "France" give
			// "FR - France".
			if (node.getLabel() != null) name = value + " - " + node.getLabel();
			field = new net.sf.elvono.components.containers.tree.WTreeRow(key);
			field.setCompactDisplay(node.isCompactDisplay());
			field.setContents(name);
			addActionCommand(node, field);
			if (rlp != null) rlp.addStyles(node, nodeCount, rcounter.getCounter(), field);
			// Drill controls are added only when the result allows drilling and this row holds
			// columns. With no handlers set, plain drillUp/drillDown buttons are added. Otherwise
			// each set handler becomes an Action that drills on this captured node and returns the
			// Start transition.
			if (result.isAllowDrill() && islast) {
				if (result.getOnDrillDown() == null && result.getOnDrillUp() == null) {
					field.addContents(new Button("drillUp"));
					field.addContents(new Button("drillDown"));
				} else {
					if (result.getOnDrillUp() != null) {
						final Node n = node;
						field.addContents(new net.sf.elvono.crud.Action("drillUp", new net.sf.elvono.crud.actions.CrudCommand() {
							@Override
							public net.sf.elvono.conversation.transitions.Transition run(net.sf.elvono.crud.CrudEvent event) throws Exception {
								result.getOnDrillUp().drill(n);
								return net.sf.elvono.conversation.transitions.BasicActions.Start;
							}
						}));
					}
					if (result.getOnDrillDown() != null) {
						final Node n = node;
						field.addContents(new net.sf.elvono.crud.Action("drillDown", new net.sf.elvono.crud.actions.CrudCommand() {
							@Override
							public net.sf.elvono.conversation.transitions.Transition run(net.sf.elvono.crud.CrudEvent event) throws Exception {
								result.getOnDrillDown().drill(n);
								return net.sf.elvono.conversation.transitions.BasicActions.Start;
							}
						}));
					}	
				}
			}
			field.setNodeColumn(node.getColumnKey().getName());
			field.setNodeValue(node.getValue());
		} else {
			field = new net.sf.elvono.components.containers.tree.WTreeRow("");
		}
		return field;
	}

	/**
	 * Adds one small button per action name; a null action list adds nothing.
	 */
	private static void addActionCommand(Node node, WTreeNode field) {
		if (node.getActionCommand() != null) {
			for (String action:node.getActionCommand()) {
				field.addButton(new Button(action).addStyle(Styles.SMALLEST));
			}
		}
	}

	/**
	 * A leaf shown as a row: its own row plus a single column named "measures" holding its measure
	 * cells.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeRow buildRowsWithMeasures(Node node, PivotResult result, boolean markZeroValues, RowLafProcessor rlp, MeasureLafProcessor mlp, RowCounter rcounter, int nodeCount) {
		net.sf.elvono.components.containers.tree.WTreeRow field = buildTreeRows(node, result, true, rlp, mlp, rcounter, nodeCount);
		net.sf.elvono.components.containers.tree.WTreeColumn m = buildMeasures("measures", node, markZeroValues, mlp);
		field.addColumns(m);
		return field;
	}

	/**
	 * A leaf shown as a column on its parent's row, named by the leaf's column key and captioned
	 * like a row. rlp gets 0 as the row count because a column has no row position.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeColumn buildColumnsWithMeasures(Node node, boolean markZeroValues, RowLafProcessor rlp, MeasureLafProcessor mlp, int nodeCount) {
		String value = node.getFormatedValue();
		String name = value;
		if (node.getLabel() != null) name = value + " - " + node.getLabel();
		net.sf.elvono.components.containers.tree.WTreeColumn field = buildMeasures(node.getColumnKey(), node, markZeroValues, mlp);
		if (rlp != null) rlp.addStyles(node, nodeCount, 0, field);
		field.setContents(name);
		addActionCommand(node, field);
		return field;
	}

	/**
	 * Total columns are appended only to rows that already have columns. The first is the standard
	 * column total, then one per additional column-sum builder. The summary row is set only when
	 * totals are requested and the node is not in compact display.
	 */
	private static void buildSummaryCells(final Node node, final PivotResult result, boolean showTotal, boolean markZeroValues, net.sf.elvono.components.containers.tree.WTreeRow field, MeasureLafProcessor mlp) {
		if (field.hasColumns()) {
			if (result.isColTotalVisible()) {
				WTreeColumn m = buildSum(node, null, null, markZeroValues, result.getColSumBuilder(), mlp);
				m.addStyle(Styles.UI_WIDGET_HEADER);
				field.addColumns(m);
			}

			if (result.getAdditionnalColSumBuilder() != null) {
				for (OperationBuilder csb:result.getAdditionnalColSumBuilder()) {
					WTreeColumn cm = buildCSBSum(node, null, null, markZeroValues, csb, mlp);
					cm.addStyle(Styles.sum, Styles.UI_WIDGET_HEADER);
					field.addColumns(cm);
				}
			}
		}

		if (showTotal) {
			if (!node.isCompactDisplay()) {
				field.setSummary(buildSumRowNode(node, result, markZeroValues, mlp));
			}
		}
	}

	/**
	 * Appends one computed cell group per additional row-sum builder to the given column, always
	 * unfiltered.
	 */
	private static void addRSB(final Node node, final PivotResult result, boolean markZeroValues, WTreeColumn field, MeasureLafProcessor mlp) {
		if (result.getAdditionnalRowSumBuilder() != null) {
			for (OperationBuilder csb:result.getAdditionnalRowSumBuilder()) {
				field.addMeasures(getMeasureCSBSumField(node, null, null, markZeroValues, csb, mlp));
			}
		}		
	}

	/**
	 * Builds the "TOTAL" summary row; its label is empty for a node without a column key. The
	 * builders for extra sums are read from node.getPivotResult(), not from the result argument.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeRow buildSumRowNode(final Node node, final PivotResult result, boolean markZeroValues, MeasureLafProcessor mlp) {
		String label = "";
		if (node.getColumnKey() != null) label = node.getFormatedValue();
		net.sf.elvono.components.containers.tree.WTreeRow field = new net.sf.elvono.components.containers.tree.WTreeRow("sum");
		field.setContents("TOTAL "+label);
		Node leaf = node.getLeaf();

		// When the leaf reached from this node is in a column, one filtered total is added for
		// each sibling of that leaf and each in-column PivotColumn. For example, 3 siblings and 1
		// pivot column give 3 filtered totals, each limited to one sibling's value, followed by
		// the unfiltered grand total.
		if (leaf != null && leaf.isInColumn()) {
			Node child=null;
			Node parentLeaf = leaf.getParent();
			if (parentLeaf != null) {
				for (Object element:parentLeaf.childs()) {
					child=(Node) element;
					Object filter = child.getValue();
					for (PivotColumn pc :result.getInColumn()) {
						String columnCol = pc.getData().getName();
						net.sf.elvono.components.containers.tree.WTreeColumn m = buildSum(node, columnCol, filter, markZeroValues, result.getRowSumBuilder(), mlp);
						field.addColumns(m);
					}
				}
			}
			net.sf.elvono.components.containers.tree.WTreeColumn m = buildSum(node, null, null, markZeroValues, result.getRowSumBuilder(), mlp);
			field.addColumns(m);
			addRSB(node, node.getPivotResult(), false, m, mlp);
			return field;
		} else {
			net.sf.elvono.components.containers.tree.WTreeColumn m = buildSum(node, null, null, markZeroValues, result.getRowSumBuilder(), mlp);
			field.addColumns(m);
			addRSB(node, node.getPivotResult(), false, m, mlp);
			return field;
		}
	}

	/**
	 * Every total column is named "sum". A filter adds its value to the caption, e.g. filter value
	 * 2023 gives "TOTAL 2023". The column gets one cell group per measure of the pivot result.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeColumn buildSum(Node node, String filter, Object filterValue, boolean markZeroValues, OperationBuilder colSumBuilder, MeasureLafProcessor mlp) {
		String name = "";
		if (filter != null) name = filterValue+"";
		String colName = "sum";
		net.sf.elvono.components.containers.tree.WTreeColumn m = new net.sf.elvono.components.containers.tree.WTreeColumn(colName);
		m.setContents("TOTAL "+name);
		for (String measure:node.getPivotResult().getMeasures()) {
			m.addMeasures(getMeasureSumField(node, measure, filter, filterValue, markZeroValues, colSumBuilder, mlp));
		}
		return m;
	}

	/**
	 * The builder's name is appended to both column name and caption, e.g. builder "avg" gives
	 * column "sumavg" and caption "TOTAL avg". Unlike buildSum it holds one computed value, not
	 * one per measure.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeColumn buildCSBSum(Node node, String filter, Object filterValue, boolean markZeroValues, OperationBuilder colSumBuilder, MeasureLafProcessor mlp) {
		String name = "";
		if (filter != null) name = filterValue+"";
		String colName = "sum";
		colName += colSumBuilder.getName();
		net.sf.elvono.components.containers.tree.WTreeColumn m = new net.sf.elvono.components.containers.tree.WTreeColumn(colName);
		m.setContents("TOTAL "+name+ colSumBuilder.getName());
		m.addMeasures(getMeasureCSBSumField(node, filter, filterValue, markZeroValues, colSumBuilder, mlp));
		return m;
	}

	/**
	 * Overload that names the column by an Identifier, as used for in-column leaves.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeColumn buildMeasures(Identifier name, Node node, boolean markZeroValues, MeasureLafProcessor mlp) {
		net.sf.elvono.components.containers.tree.WTreeColumn field = new net.sf.elvono.components.containers.tree.WTreeColumn(name);
		buildMeasures(node, markZeroValues, mlp, field);
		return field;
	}

	/**
	 * Overload that names the column by a String, as used for the "measures" column.
	 */
	private static net.sf.elvono.components.containers.tree.WTreeColumn buildMeasures(String name, Node node, boolean markZeroValues, MeasureLafProcessor mlp) {
		net.sf.elvono.components.containers.tree.WTreeColumn field = new net.sf.elvono.components.containers.tree.WTreeColumn(name);
		buildMeasures(node, markZeroValues, mlp, field);
		return field;
	}

	/**
	 * Adds cells in measure order, then applies only those measure hints that are Styles, silently
	 * skipping others. Additional row-sum cells are appended last.
	 */
	private static void buildMeasures(Node node, boolean markZeroValues, MeasureLafProcessor mlp, WTreeColumn field) {
		for (String measure:node.getPivotResult().getMeasures()) {
			field.addMeasures(buildMeasureField(node, measure, markZeroValues, mlp));
		}

		for (Object o:node.getMeasureHints()) {
			if (o instanceof Style) field.addStyle((Style)o);
		}
		addRSB(node, node.getPivotResult(), false, field, mlp);
	}

	/**
	 * For a "_CV" measure in percent or indice display, the progression field compares the
	 * previous value (amount) with the base measure. For example, "sales_CV" is compared with
	 * "sales" and the field is named "sales_CI". The plain value field is left out for "_CV"
	 * measures unless values are displayed, and is always left out for IndiceAlone. The false flag
	 * tells mlp these are detail cells, not sums.
	 */
	private static WComponent[] buildMeasureField(Node node, String measure, boolean markZeroValues, MeasureLafProcessor mlp) {
		Query.CompareDisplay display = node.getPivotResult().getDisplay();
		boolean showAsValue = Query.CompareDisplay.displayValues(display);
		Number amount = node.getMeasure(measure);
		WComponent indiceField=null;
		if ( isPreviousIterationMeasure(measure) && Query.CompareDisplay.displayAsPercentOrIndices(display)) {
			String measureBaseName= getPreviousIterationMeasureName(measure);
			Number amountToCompare = node.getMeasure(measureBaseName);
			indiceField=buildProgressionField(measureBaseName+"_CI",amount,amountToCompare, display);
		} 
		PivotResult.MEASURES_TYPES measureType=node.getMeasureType(measure);

		WNumberField<?> valueField=null;
		if ((!isPreviousIterationMeasure(measure) || showAsValue) && display != Query.CompareDisplay.IndiceAlone) {
			valueField=buildMeasureNumberField(measureType, measure, amount, markZeroValues);
		}
		if (mlp != null) {
			mlp.addStyles(node, indiceField,  valueField, false);
			if (mlp.getFormater(valueField) != null) valueField.setViewFormater(mlp.getFormater(valueField));
		}
		return buildMeasureCompositeField(indiceField, valueField);
	}

	/**
	 * With an operation builder, each required measure is summed under the filter and the builder
	 * computes the amount. If it returns null, no cells are produced at all. Without a builder,
	 * the measure's filtered sum is used directly. The rest mirrors buildMeasureField, with sums
	 * in place of node values, and passes true to mlp to mark total cells.
	 */
	private static WComponent[] getMeasureSumField(Node node, String measure, String filter, Object filterValue, boolean markZeroValues, OperationBuilder operationBuilder, MeasureLafProcessor mlp) {
		Query.CompareDisplay display = node.getPivotResult().getDisplay();
		boolean showAsValue = Query.CompareDisplay.displayValues(display);
		
		Number amount=null;		
		if (operationBuilder!=null) {
			Map<String, Number> measures = new HashMap<String, Number>();
			for (String data:operationBuilder.getRequiredMeasures()) {
				measures.put(data, node.getMeasureSum(data, filter, filterValue));
			}
			amount = operationBuilder.build(node, measures, measure, filterValue);
			if (amount == null) {
				return new WComponent[0];
			}
		} else {
			amount = node.getMeasureSum(measure, filter, filterValue);
		}

		WComponent indiceField=null;
		if ( isPreviousIterationMeasure(measure) && Query.CompareDisplay.displayAsPercentOrIndices(display)) {
			String measureBaseName= getPreviousIterationMeasureName(measure);
			Number amountToCompare = node.getMeasureSum(measureBaseName, filter, filterValue);
			String indiceName = measureBaseName+"_CI";
			indiceField=buildProgressionField(indiceName, amount, amountToCompare, display);
		}

		WNumberField<?> valueField=null;
		PivotResult.MEASURES_TYPES measureType=node.getMeasureType(measure);
		if ((!isPreviousIterationMeasure(measure) || showAsValue) && display!=Query.CompareDisplay.IndiceAlone) {
			String amountName = measure;
			valueField=buildMeasureNumberField(measureType, amountName, amount, markZeroValues);
		}
		if (mlp != null) {
			mlp.addStyles(node, indiceField,  valueField, true);
			if (mlp.getFormater(valueField) != null) valueField.setViewFormater(mlp.getFormater(valueField));
		}
		return buildMeasureCompositeField(indiceField, valueField);
	}

	/**
	 * Sums the builder's required measures under the filter and lets the builder combine them. A
	 * null result yields no cells. The filter string is also passed to build and used as the
	 * field's name, and the value type comes from the builder.
	 */
	private static WComponent[] getMeasureCSBSumField(Node node, String filter, Object filterValue, boolean markZeroValues, OperationBuilder colSumBuilder, MeasureLafProcessor mlp) {
		Map<String, Number> measures= new HashMap<String, Number>();
		for (String measure:colSumBuilder.getRequiredMeasures()) {
			Number amount = node.getMeasureSum(measure, filter, filterValue);
			measures.put(measure, amount);
		}
		Number amount = colSumBuilder.build(node, measures, filter, filterValue);
		if (amount==null) return new WComponent[0];

		WNumberField<?> valueField=null;
		valueField=buildMeasureNumberField(colSumBuilder.getMeasureType(), filter, amount, markZeroValues);
		if (mlp != null) {
			mlp.addStyles(node, null,  valueField, true);
			if (mlp.getFormater(valueField) != null) valueField.setViewFormater(mlp.getFormater(valueField));
		}

		return buildMeasureCompositeField(null, valueField);
	}

	/**
	 * The value comes before the indice when both exist. When both are null the result is a
	 * one-element array holding null.
	 */
	private static WComponent[] buildMeasureCompositeField(WComponent indiceField, WComponent valueField) {
		if (indiceField!=null && valueField!=null) {
			return new WComponent[] {valueField, indiceField};
		} else if (indiceField==null && valueField!=null) {
			return new WComponent[] {valueField};
		} else {
			return new WComponent[] {indiceField};
		}
	}

	// Measures of the previous iteration carry the "_CV" suffix
	private static boolean isPreviousIterationMeasure(String measure) {
		return measure.endsWith("_CV");
	}

	/**
	 * Indices above 1 mean growth. At 1.01 or more the field is styled up, below 0.99 down,
	 * otherwise stable. In percent mode the bounds are +0.01 and -0.01, so 0.005 is stable. If the
	 * ratio cannot be computed, or the display is neither mode, an empty text field is returned.
	 */
	public static WComponent buildProgressionField(String name, Number last, Number today, Query.CompareDisplay display) {
		WIndiceField field=null;
		if (Query.CompareDisplay.displayAsIndices(display)) {
			Double indice = buildIndice(last, today);
			if (indice == null) return new WTextField(name, "");
			field=new WIndiceField(name);
			if (indice!= null) {
				if (indice>=1.01)
					field.addStyle(Styles.INDICE_UP); 
				else if (indice<0.99)
					field.addStyle(Styles.INDICE_DOWN);
				else 
					field.addStyle(Styles.INDICE_STABLE);
			}
			field.setValue(new Percent(indice.doubleValue()));
			return field;
		} else if (Query.CompareDisplay.displayAsPercent(display)) {
			Double indice = buildPercent(last, today);
			if (indice == null) return new WTextField(name, "");
			field=new WIndiceField(name);
			if (indice!= null) {
				if (indice>=0.01)
					field.addStyle(Styles.INDICE_UP); 
				else if (indice<-0.01)
					field.addStyle(Styles.INDICE_DOWN);
				else 
					field.addStyle(Styles.INDICE_STABLE);
			}
			field.setValue(new Percent(indice.doubleValue()));
			return field;
		}
		return new WTextField(name, "");
	}

	/**
	 * Returns today/last rounded to four decimals, or null if either value is null or zero. For
	 * example, last 200 and today 250 give 250*10000/200 = 12500, which rounds to 1.25.
	 */
	public static Double buildIndice(Number last, Number today) {
		if (last == null || last.doubleValue() == 0.0) return null;
		if (today == null || today.doubleValue() == 0.0) return null;
		double indice =(today.doubleValue()*10000d/last.doubleValue());
		return Math.round(indice)/10000d;
	}

	/**
	 * Returns the relative change rounded to four decimals, with the same null rules as
	 * buildIndice. For example, 200 to 250 gives 0.25, and 200 to 199 gives -0.005.
	 */
	public static Double buildPercent(Number last, Number today) {
		if (last == null || last.doubleValue() == 0.0) return null;
		if (today == null || today.doubleValue() == 0.0) return null;
		double indice =(today.doubleValue()/last.doubleValue()-1d);
		return Math.round(indice*10000d)/10000d;
	}

	/**
	 * Shared zero values used when a measure has no value, so empty cells still show 0 of the
	 * right type, with money in EUR.
	 */
	private static Money zeroMoney = new Money(0L,"EUR");
	private static Integer zeroInteger = new Integer(0);
	private static BigDecimal zeroBigDecimal = new BigDecimal(0);

	/**
	 * MONEY always becomes EUR Money. INTEGER type or an Integer value becomes an int, truncating
	 * decimals. Anything else must be a Long or a BigDecimal; other Number types fail the cast.
	 * BigDecimals are set to scale 2 rounding toward positive infinity, e.g. 1.231 gives 1.24 and
	 * -1.239 gives -1.23. With markZeroValues, null and zero values get the WARNING style.
	 */
	private static WNumberField<?> buildMeasureNumberField(PivotResult.MEASURES_TYPES type, String name, Number value, boolean markZeroValues) {
		WNumberField<?>  returnField=null;
		if (type==PivotResult.MEASURES_TYPES.MONEY) {
			if (value!=null) {
				double v=value.doubleValue();
				returnField=new WMoneyField(name, new Money(v,"EUR"));
			} else {
				returnField=new WMoneyField(name, zeroMoney);
			}
		} else if (type==PivotResult.MEASURES_TYPES.INTEGER || value instanceof Integer) {
			if (value!=null) {
				int v=value.intValue();
				returnField=new WIntegerField(name, new Integer(v));
			} else {
				returnField=new WIntegerField(name, zeroInteger);
			}
		} else {
			WBigDecimalField bd=new WBigDecimalField(name);
			BigDecimal vl = null;
			if (value instanceof Long) {
				vl = new BigDecimal(((Long)value).longValue());
			} else {
				vl =(BigDecimal)value;
			}
			if (vl!=null) {
				vl=vl.setScale(2, BigDecimal.ROUND_CEILING);
			} else {
				vl = zeroBigDecimal;
			}
			bd.setValue(vl);
			returnField=bd;
		}
		if (markZeroValues && (value == null || value.doubleValue() == 0)) 
			returnField.addStyle(Styles.WARNING);
		return returnField;
	}

	/**
	 * Drops the three-character suffix, e.g. "sales_CV" gives "sales"; callers check the suffix
	 * first.
	 */
	private static String getPreviousIterationMeasureName(String measure) {
		return measure.substring(0, measure.length()-3);
	}

}
