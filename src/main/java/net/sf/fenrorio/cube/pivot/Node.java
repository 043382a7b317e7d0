/*
 * Builds a pivot tree. Each node holds one value of one pivot column, and its children are keyed
 * by their values; leaves are bound to a row of the PivotResult, and measures are read from that
 * row. Inner nodes compute totals by summing their children recursively, optionally keeping only
 * one value of one column. The PivotResult is set on an ancestor and found by walking up the
 * parent chain, so it must be set before any children are added. A null value is stored under the
 * NULL_REF placeholder and shown as the empty string.
 */
package net.sf.fenrorio.cube.pivot;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.interfaces.Column;

/**
 * Node of Pivot Result
 * 
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 270277L;

	/**
	 * Gives null keys an empty toString so they print as nothing. NULL_REF is matched by identity
	 * (==), so only that one instance stands for null.
	 */
	private static class NullRef implements Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return "";
		}
	};


	/** Placeholder used as key for null values */
	public static final Serializable NULL_REF = new NullRef();

	/**
	 * Children keyed by their value. The map stays null until the first add; reads go through
	 * CollectionUtils.nonNull.
	 */
	private Map<Object, Node> childs;

	private Node parent;

	// Column
	private PivotColumn columnKey;

	// Row key
	private Object value;

	/**
	 * Raw label. getValueLabel passes it through the labelBuilder before it is used.
	 */
	private Object valueLabel;

	private PivotResult result;

	private boolean leaf;

	private Set<Object> hints;

	private String[] actionCommand;

	private LabelBuilder labelBuilder;
	

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent node (null = root)
	 * @param columnKey
	 *            associated column
	 * @param resultKey
	 *            value associated
	 */
	public Node(Node parent, PivotColumn columnKey, Object resultKey, Object resultLabel) {
		setParent(parent);
		setPivotColumnKey(columnKey);
		setValue(resultKey);
		setValueLabel(resultLabel);
		// Leaf status starts false and becomes true once setResultRowIndex binds a row.
		setLeaf(false);
		setLabelBuilder(LabelBuilder.DEFAULT_LABEL_BUILDER);
	}
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent node (null = root)
	 * @param columnKey
	 *            associated column
	 * @param resultKey
	 *            value associated
	 */
	public Node(Node parent, PivotColumn columnKey, Object resultKey, Object resultLabel, boolean isLeaf) {
		setParent(parent);
		setPivotColumnKey(columnKey);
		setValue(resultKey);
		setValueLabel(resultLabel);
		setLeaf(isLeaf);
		setLabelBuilder(LabelBuilder.DEFAULT_LABEL_BUILDER);
	}

	/**
	 * Default constructor
	 */
	public Node() {
		// Leaves parent, column, value and label null, as a root node has them.
		super();
		setLabelBuilder(LabelBuilder.DEFAULT_LABEL_BUILDER);
	}

	/**
	 * @return Parent node (or null if node is ROOT)
	 */
	public Node getParent() {
		return parent;
	}

	/**
	 * Setter for parent attribute, use {@link Node#add(Node)} for adding childs.
	 * 
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * @return the columnKey (null for root node)
	 */
	public Column getColumnKey() {
		if (columnKey == null) {
			return null;
		}
		return columnKey.getData();
	}

	/**
	 * Setter for columnKey attribute
	 * 
	 * @param columnKey
	 *            the columnKey to set
	 */
	public void setPivotColumnKey(PivotColumn columnKey) {
		this.columnKey = columnKey;
	}

	/**
	 * @return the columnKey
	 */
	public PivotColumn getPivotColumnKey() {
		return columnKey;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		// NULL_REF is shown as the empty string, while the key that add stores stays NULL_REF.
		return value == NULL_REF ? "" : value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public boolean containsKey(Object key) {
		return CollectionUtils.nonNull(childs).containsKey(key);
	}

	public void add(Node node) {
		if (childs == null) {
			
			// The child ordering is fixed when the first child arrives: insertion order if the
			// PivotResult conserves data order, sorted by SafeComparator otherwise. This call
			// needs a PivotResult on this node or on an ancestor.
			if( getPivotResult().isConserveDataOrder() ){
				childs = new LinkedHashMap<Object, Node>();
			} else {
				childs = new TreeMap<Object, Node>( new SafeComparator() );
			}
			
		}
		// Reads the raw field, so a NULL_REF key is accepted but a real null is rejected.
		Object v = node.value;
		if (v == null) {
			throw new NullPointerException(node + " : " + node.getColumnKey()
					+ " has null value");
		}
		// In the sorted map, keys that SafeComparator reports as equal count as duplicates.
		if (childs.containsKey(v)) {
			throw new RuntimeException(v + " already used");
		}

		childs.put(v, node);
	}

	public Node get(Object key) {
		return CollectionUtils.<Object, Node> nonNull(childs).get(key);
	}

	public Collection<Node> childs() {
		return CollectionUtils.nonNull(childs).values();
	}

	public Iterator<Node> iterator() {
		return childs().iterator();
	}

	public String ouput() {
		return ouput(0, null, null);
	}

	public String ouput(String inCol, Collection<?> values) {
		return ouput(0, inCol, values);
	}

	protected String ouput(int pos, String inCol, Collection<?> values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pos; i++) {
			sb.append("  ");
		}
		// For a node of column inCol, prints one "---" for each entry of values that comes before
		// this node's value, which draws a bar. For example, values [A, B, C] and value C give
		// "------". Other nodes print their value.
		if( columnKey != null && Objects.equals(columnKey.getData().getName(), inCol) ){
			for( Object current : CollectionUtils.nonNull(values)){
				if( current.equals( getValue() ) ){
					break;
				}
				sb.append("---");
			}
		} else {
			sb.append(getValue());			
		}
		// A bound node prints its row index and stops. Children are printed only under unbound
		// nodes, one indent level deeper.
		if (rowIndex != -1) {
			sb.append(" ");
			sb.append(rowIndex);
			sb.append("\n");
		} else {
			sb.append("\n");
			for (Node node : childs()) {
				sb.append(node.ouput(pos + 1, inCol, values));
			}
		}
		return sb.toString();
	}

	/**
	 * Row of the PivotResult this node is bound to, or -1 while it is unbound. Any other value
	 * makes the node answer measures from that row instead of summing its children.
	 */
	private int rowIndex = -1;

	public void setResultRowIndex(int index) {
		// A node can be bound only once. A second call, even with the same index, logs the whole
		// result and both rows, then throws.
		if (this.rowIndex != -1) {
			Log.getCurrent().warnNoFormat( getPivotResult().getResult() );
			Log.getCurrent().warn("Node key " + getColumnKey() + " Value " + getValue() );
			Log.getCurrent().warnNoFormat(
				getPivotResult().getResult().subResult( index, index ) );
			Log.getCurrent().warnNoFormat(
					getPivotResult().getResult().subResult(
							this.rowIndex, this.rowIndex) );
							
			throw new IllegalArgumentException(
					"This leaf points to another row " + this.rowIndex + " ("
							+ getPivotResult().getResult()
									.toTEXT(this.rowIndex)
							+ ") \n It is not possible to use row " + index
							+ " ("
							+ getPivotResult().getResult().toTEXT(index) + ")");
		}
		this.rowIndex = index;
		leaf = true;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public int getIndex() {
		return rowIndex;
	}
	
	/**
	 * An unbound node has no measure of its own and returns null here, unlike getMeasureSum. The
	 * cast throws ClassCastException if the stored measure is not a Number.
	 */
	public Number getMeasure(String field) {
		if (rowIndex == -1) {
			return null;
		} else {
			return (Number) getPivotResult().getMeasureAt(rowIndex, field);
		}
	}

	public Object getData(String field) {
		if (rowIndex == -1) {
			return null;
		} else {
			return getPivotResult().getMeasureAt(rowIndex, field);
		}
	}

	public Set<Object> getMeasureHints() {
		if (rowIndex == -1) {
			return Collections.emptySet();
		} else {
			return getPivotResult().getMeasureHints(rowIndex);
		}
	}

	public Number getMeasureSum(String field) {
		return getMeasureSum(field, null, null);
	}

	public Number getMeasureSum(String field, String colRestrict, Object valRestrict) {
		// An unbound node totals its children recursively and counts a null child sum as 0.
		// Without a restriction, every child counts. With one, a child of column colRestrict
		// counts only when its value equals valRestrict, and the restriction is passed down to all
		// depths. Example: children year=2020 (5) and year=2021 (7), with colRestrict "year" and
		// valRestrict 2021, give 7. A node without children gives 0.
		if (rowIndex == -1) {
			double total = 0;
			for (Node child : childs()) {
				if( colRestrict == null ){
					Number cvalue = child.getMeasureSum(field, colRestrict, valRestrict);
					if (cvalue == null) {
						cvalue = new Integer(0);
					}					
					total += cvalue.doubleValue();
				} else {
					if( !colRestrict.equals(child.getColumnKey().getName()) ) {
						Number cvalue = child.getMeasureSum(field, colRestrict, valRestrict);
						if (cvalue == null) {
							cvalue = new Integer(0);
						}
						total += cvalue.doubleValue();
					} else {
						if( valRestrict.equals(child.getValue()) ){
							Number cvalue = child.getMeasureSum(field, colRestrict, valRestrict);
							if (cvalue == null) {
								cvalue = new Integer(0);
							}
							total += cvalue.doubleValue();							
						}
					}
				}
			}
			// The double total is wrapped in a BigDecimal, which keeps the exact binary value of
			// the double, so decimal fractions can show long expansions.
			return new BigDecimal(total);
		} else {
			return (Number) getPivotResult().getMeasureAt(rowIndex, field);
		}
	}

	/**
	 * @return formated display of value
	 */
	public String getFormatedValue() {
		Object value = getValue();
		PivotColumn key = columnKey;
		return getPivotResult().format(value, key);
	}

	/**
	 * @return node label
	 */
	public String getLabel() {
		Object label = getValueLabel();
		if( label != null ){
			return "" + label;
		} else {
			return null;
		}
	}

	public void setPivotResult(PivotResult result) {
		this.result = result;
	}

	public PivotResult getPivotResult() {
		if (result != null) {
			return result;
		} else {
			// Walks up to the first node that has a result set. A node with neither a result nor a
			// parent throws NullPointerException here.
			return getParent().getPivotResult();
		}
	}

	/**
	 * @return the label
	 */
	public Object getValueLabel() {
		// The builder receives the display value (NULL_REF as the empty string) and the raw label.
		// The default builder returns the label unchanged.
		return labelBuilder.getLabel( getValue() , valueLabel);
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setValueLabel(Object label) {
		this.valueLabel = label;
	}

	/**
	 * @param leaf
	 *            the leaf to set
	 */
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	/**
	 * @return le premier noeud de la hiearchie
	 */
	public Node getLeaf() {
		// Follows the first child at each level, in map order. Returns null on reaching a non-leaf
		// with no children.
		if (isLeaf()) {
			return this;
		} else if (CollectionUtils.isNullOrEmpty(childs)) {
			return null;
		}
		return childs().iterator().next().getLeaf();
	}

   	/**
		* Force to clear this node and its childs,
		* this method should only be used to force trash
		*/
	public void clear() {
		// Children are cleared recursively before the map is emptied. rowIndex, the leaf flag,
		// hints, actionCommand and labelBuilder keep their values.
		parent = null;
		columnKey = null;
		value = null;
		valueLabel = null;
		result = null;
		for( Node child : childs()){
			child.clear();
		}
		if( childs != null ){
			childs.clear();
		}
		childs = null;
	}

	/**
	 * @param field
	 *            measure name
	 * @return type of the measure
	 */
	public PivotResult.MEASURES_TYPES getMeasureType(String field) {
		return getPivotResult().getMeasureType( field );
	}
	
	/**
	 * Add a hint to a node
	 * @param hint
	 */
	public void addHint(Object hint){
		if( hints == null ){
			// The set is created on the first hint. Until then, getHint goes through
			// CollectionUtils.nonNull.
			hints = new HashSet<Object>(5);
		}
		hints.add(hint);		
	}

	/**
	 * @return hint list to display
	 */
	public Set<Object> getHint(){
		return CollectionUtils.nonNull(hints);
	}
	
	
	/**
	 * @return the actionCommand
	 */
	public String[] getActionCommand() {
		return actionCommand;
	}

	/**
	 * @param actionCommand the actionCommand to set
	 */
	public void setActionCommand(String...actionCommand) {
		this.actionCommand = actionCommand;
	}

	/**
	 * @return the labelBuilder
	 */
	public LabelBuilder getLabelBuilder() {
		return labelBuilder;
	}

	/**
	 * @param labelBuilder the labelBuilder to set
	 */
	public void setLabelBuilder(LabelBuilder labelBuilder) {
		this.labelBuilder = labelBuilder;
	}

	public boolean isCompactDisplay(){
		if( columnKey == null ){
			return false;
		}
		return columnKey.isCompactDisplay();
	}
	
	public boolean isInColumn(){
		if( getColumnKey() == null ){
			return false;
		}
		return getPivotResult().isInColumn( getColumnKey() );
	}

	public boolean isChildInColumn(){
		// Decides from the first child only, in map order.
		if( childs().size() == 0 ){
			return false;
		}
		return iterator().next().isInColumn();
	}
	

	/**
	* Compare Objects safely.<br>
	* Id objects are equals, returns 0, otherwise it compares keys.
	 *
	 */
	private static class SafeComparator implements Comparator<Object> {


		@Override
		public int compare(Object o1, Object o2) {
			// NULL_REF is turned back into null so the ObjectUtils calls see a real null.
			o1 = NULL_REF == o1 ? null : o1;
			o2 = NULL_REF == o2? null : o2;
			if (ObjectUtils.equals(o1, o2)) {
				return 0;
			}
			int c = ObjectUtils.compareObject(o1, o2);
			if (c != 0)
				return c;
			// The Comparable fallback is reached only when compareObject returns 0 for unequal
			// values. An argument that is not Comparable then throws ClassCastException at the
			// cast.
			c = ObjectUtils.compare((Comparable) o1, (Comparable) o2);
			return c;
		}
		
	}
}
