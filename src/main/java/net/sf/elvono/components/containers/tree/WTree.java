/*
 * Wraps a single root WTreeRow as one field. Parse checks, change tracking, validation and
 * clearing are all passed on to that row. The tree also keeps a map from oid strings to
 * components, filled through memorizeOid() and read back through getMemorizedOid().
 */
package net.sf.elvono.components.containers.tree;

import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.exceptions.ValidationException;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * A tree is a SINGLE field widget that contains a Tree. The Tree is abstract (WTreeNode).
 */

public class WTree extends WAbstractComponent implements WContainer {

    static final long serialVersionUID = 1L;

    /**
     * Root tree row.
     */
    private WTreeRow row;

    public WTree(String name) {
        super(name);
    }

    public WTree(Identifier name) {
        super(name);
    }

    /**
     * Needs a root row; before add() or after removeRow() this throws NullPointerException.
     */
    public void output() {
        System.out.println("TreeField " + this);
        row.output(1);
    }

    public WTreeRow getRow() {
        return row;
    }

    /**
     * A second call replaces the root; the old row keeps its parent link to this tree.
     */
    public void add(WTreeRow row) {
        this.row = row;
        row.setParent(this);
    }

    public void removeRow() {
        this.row = null;
    }

    /**
     * These delegations all assume a root row is present; none of them checks for null.
     */
    @Override
    public boolean hasParseErrors() {
        return row.hasParseErrors();
    }

    @Override
    public boolean hasChanges() {
        return row.hasChanges();
    }

    @Override
    public void applyChanges(Object... changesArgs) {
        row.applyChanges(changesArgs);
    }

    @Override
    public Multimap<Object, MetaProperty> getChangedProperties() {
        return row.getChangedProperties();
    }

    @Override
    public void runValidator(Object... changesArgs) throws ValidationException {
        row.runValidator(changesArgs);
    }

    @Override
    public void clearEntry() {
        row.clearEntry();
    }

    @Override
    public int getSizeEstimation() {
        // One for the tree plus the root row's estimate, which covers the whole row subtree; an
        // empty tree counts 1.
        int i = 1;
        if (row != null) {
            i = i + row.getSizeEstimation();
        }
        return i;
    }

    /**
     * Created lazily on the first memorizeOid(); a later call with the same oid replaces the
     * earlier component.
     */
    private Map<String, WComponent> oidMap;

    @Override
    public void memorizeOid(String oid, WComponent component) {
        // Lazy creation
        if (oidMap == null) {
            oidMap = new HashMap<>();
        }
        oidMap.put(oid, component);
    }

    @Override
    public WComponent getMemorizedOid(String oid) {
        if (oidMap == null)
            return null;
        return oidMap.get(oid);
    }

}
