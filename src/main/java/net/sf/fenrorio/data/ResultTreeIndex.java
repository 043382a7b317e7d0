/*
 * Indexes the rows of a Result in a tree with one level per key column, so rows matching a tuple
 * of values can be found by walking down. The constructor inserts each row through createNode,
 * which finds or creates a child per column value and stores the row number at the depth equal to
 * the column count. getRows follows the given keys down the same path, and toTEXT prints the tree
 * indented by depth. Values are matched with the equals and hashCode of the raw cell objects, not
 * trimmed strings.
 */
package net.sf.fenrorio.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultTreeIndex {

	private Result result;
	private String[] columnsIx;
	/**
	 * Built only in the constructor; calling the setters later changes the fields but does not
	 * rebuild the tree.
	 */
	private final Node node;

	public ResultTreeIndex(Result result, String... columnsIx) {
		setResult(result);
		setColumnsIx(columnsIx);
		
		node = new Node();

		for (int i = 0; i<result.getRowCount(); i++)
			createNode(node, 0, i);
	}

	/**
	 * Rows are inserted in ascending order, so each leaf list stays sorted.
	 */
	private void createNode(Node node, int keyIx, int resultRow) {
		if (keyIx>=columnsIx.length) {
			node.addLeafRow(resultRow);
		} else {
			Object key = result.get(resultRow, columnsIx[keyIx]);
			Node keyNode = node.get(key);
			if (keyNode==null) {
				keyNode = new Node(key);
				node.addChild(keyNode);
			}
			createNode(keyNode, keyIx+1, resultRow);
		}
	}

	protected Result getResult() {
		return result;
	}
	
	protected void setResult(Result result) {
		this.result = result;
	}
	
	protected String[] getColumnsIx() {
		return columnsIx;
	}
	
	protected void setColumnsIx(String[] keys) {
		this.columnsIx = keys;
	}
	
	public class Node {

		private Object value;
		private Map<Object,Node> childs;
		private List<Integer> leafsRow;

		public Node() {
		}

		public void addLeafRow(int resultRow) {
			if (leafsRow==null)
				leafsRow = new ArrayList<Integer>();
			leafsRow.add(resultRow);
		}

		public Node(Object value) {
			setValue(value);
		}

		public Node get(Object key) {
			if (childs==null)
				return null;
			return childs.get(key);
		}

		public void addChild(Node node) {
			if (childs==null)
				childs = new HashMap<>();
			childs.put(node.getValue(), node);
		}

		public Collection<Node> getChilds() {
			if (childs==null)
				return Collections.emptyList();
			return childs.values();
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		/**
		 * A node counts as a leaf if it holds rows or has no children, so the root of an empty
		 * Result is a leaf with no rows.
		 */
		public boolean isLeaf() {
			return leafsRow != null || childs == null;
		}

		/**
		 * Depth i sets two spaces of indent per level, and the root prints no value. A leaf x at
		 * depth 1 with rows 0 and 2 prints "  x ->  0 2".
		 */
		public String toTEXT(int i) {
			StringBuffer sb = new StringBuffer();
			for(int j=0; j<i; j++)
				sb.append("  ");
			if (i!=0)
				sb.append(value);
			if (isLeaf()) {
				sb.append(" -> ");
				for(Integer r: getLeafsRow()) {
					sb.append(" ");
					sb.append(r);
				}
			}
			sb.append("\n");
			for (Node n : getChilds())
				sb.append(n.toTEXT(i + 1));
			return sb.toString();
		}

		public List<Integer> getLeafsRow() {
			if (leafsRow==null)
				return Collections.emptyList();
			return leafsRow;
		}
	}

	public String toTEXT() {
		return node.toTEXT(0);
	}

	public List<Integer> getRows(Object... keys) {
		return getRows(node, 0, keys);
	}

	/**
	 * keys needs at least as many entries as there are key columns. An unmatched value gives a
	 * null child, which the next call turns into an empty list.
	 */
	private List<Integer> getRows(Node node, int keyIx, Object[] keys) {
		if (node == null)
			return Collections.emptyList();
		if (node.isLeaf())
			return node.getLeafsRow();
		Node child = node.get(keys[keyIx]);
		if (node == null)
			return Collections.emptyList();
		return getRows(child, keyIx+1, keys);
	}

}
