/*
 * A tree node that adds ordered child rows, columns and an optional summary row to the contents of
 * WTreeNode. addChild() and addColumns() set the row as parent. The summary is held without
 * changing its parent. iterator() joins contents, children, columns and summary, so
 * getSizeEstimation() counts the whole subtree. output() prints the row and recurses into children
 * and columns.
 */
package net.sf.elvono.components.containers.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.elvono.components.WComponent;
import net.sourceforge.renrorex.model.Identifier;

/**
 * A tree row references THIS node's contents, and the tree children.
 */

public class WTreeRow extends WTreeNode {

    static final long serialVersionUID = 1L;

    public WTreeRow(String name) {
        super(name);
    }

    public WTreeRow(Identifier name) {
        super(name);
    }

    // ----------- childs -------------------

    private ArrayList<WTreeRow> childsFields = null;

    /**
     * Children keep insertion order and the same row may be added twice.
     */
    public void addChild(WTreeRow field) {
        if (childsFields == null)
            childsFields = new ArrayList<>(1);
        childsFields.add(field);
        field.setParent(this);
    }

    public Iterator<WTreeRow> childs() {
        if (childsFields == null) {
            return Collections.<WTreeRow> emptyList().iterator();
        }
        return childsFields.iterator();
    }

    /**
     * Drops the whole list; the removed rows keep this row as their parent.
     */
    public void removeChilds() {
        this.childsFields = null;
    }

    // ----------- columns -------------------

    private ArrayList<WTreeColumn> columnsFields = null;

    public void addColumns(WTreeColumn field) {
        if (columnsFields == null)
            columnsFields = new ArrayList<>(1);
        columnsFields.add(field);
        field.setParent(this);
    }

    public Iterator<WTreeColumn> columns() {
        if (columnsFields == null) {
            return Collections.<WTreeColumn> emptyList().iterator();
        }
        return columnsFields.iterator();
    }

    /**
     * Zero both before the first column is added and with an empty list.
     */
    public int getColumnsSize() {
        if (columnsFields == null) {
            return 0;
        }
        return columnsFields.size();
    }

    public boolean hasColumns() {
        if (columnsFields == null || columnsFields.size() == 0) {
            return false;
        }
        return true;
    }

    // ----------- contents + childs + columns + summary ------------

    private transient String nodeColumn = null;

    /**
     * Unlike nodeColumn, which is transient and comes back null after deserialization, this value
     * is serialized with the row.
     */
    private Object nodeValue = null;

    public String getNodeColumn() {
        return nodeColumn;
    }

    public void setNodeColumn(String nodeColumn) {
        this.nodeColumn = nodeColumn;
    }

    public Object getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(Object nodeValue) {
        this.nodeValue = nodeValue;
    }

    /**
     * Set without changing the summary row's parent, but included by iterator() and thus counted
     * in size estimation.
     */
    private WTreeRow summary = null;

    public WTreeRow getSummary() {
        return summary;
    }

    public void setSummary(WTreeRow summary) {
        this.summary = summary;
    }

    /**
     * Order is contents, children, columns, then summary; anything that walks the row generically
     * sees them in that order.
     */
    @Override
    public Iterator<WComponent> iterator() {
        List<WComponent> all = new ArrayList<>();
        // contents
        Iterator<WComponent> it = super.iterator();
        while (it.hasNext()) {
            WComponent f = it.next();
            all.add(f);
        }
        // childs
        Iterator<WTreeRow> it1 = this.childs();
        while (it1.hasNext()) {
            WTreeRow field = it1.next();
            all.add(field);
        }
        // columns
        Iterator<WTreeColumn> it2 = this.columns();
        while (it2.hasNext()) {
            WTreeColumn field = it2.next();
            all.add(field);
        }
        // summary
        if (summary != null) {
            all.add(summary);
        }
        return all.iterator();
    }

    public boolean hasChilds() {
        if (childsFields == null || childsFields.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Child rows and columns are printed two levels deeper, so each tree level indents by four
     * spaces.
     */
    public void output(int level) {
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("TreeRow " + this);
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("contents:");
        Iterator<WComponent> it = this.contents();
        while (it.hasNext()) {
            WComponent contents = it.next();
            System.out.print(contents.getName() + ">" + contents);
            System.out.print(" ");
        }
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("childs:");
        Iterator<WTreeRow> it1 = this.childs();
        while (it1.hasNext()) {
            WTreeRow row = it1.next();
            row.output(level + 2);
        }
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("  columns:");
        Iterator<WTreeColumn> it2 = this.columns();
        while (it2.hasNext()) {
            WTreeColumn column = it2.next();
            column.output(level + 2);
        }
    }

    /**
     * Always false, so neither WTree nor this row reports parse errors from children.
     */
    @Override
    public boolean hasParseErrors() {
        return false; // No parse error
    }

    private boolean compactDisplay = false;

    public boolean isCompactDisplay() {
        return compactDisplay;
    }

    public void setCompactDisplay(boolean compactDisplay) {
        this.compactDisplay = compactDisplay;
    }
}
