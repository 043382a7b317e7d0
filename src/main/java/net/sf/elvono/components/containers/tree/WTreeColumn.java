/*
 * A tree cell that keeps named measure components next to the contents inherited from WTreeNode.
 * Measures are held in insertion order and each is parented to the column. The column's iterator
 * returns contents followed by measures, so size estimation and other generic walks cover both.
 * output() prints the column for debugging.
 */
package net.sf.elvono.components.containers.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.sf.elvono.components.WComponent;
import net.sourceforge.renrorex.model.Identifier;

/**
 * A tree column holds node contents plus named measures.
 */

public class WTreeColumn extends WTreeNode {

    static final long serialVersionUID = 1L;

    public WTreeColumn(String name) {
        super(name);
    }

    public WTreeColumn(Identifier name) {
        super(name);
    }

    // ----------- measures -------------------

    private LinkedHashMap<String, WComponent> measures = null;

    /**
     * The measure map is created lazily. Adding a measure whose name is already present replaces
     * the component but keeps the first insertion's position in the order.
     */
    public void addMeasures(WComponent field) {
        // Maintien de l'ordre de saisie
        if (measures == null)
            measures = new LinkedHashMap<>(1);
        measures.put(field.getName(), field);
        field.setParent(this);
    }

    /**
     * Null elements are skipped. The array length is only the initial capacity, so an empty array
     * still creates the map.
     */
    public void addMeasures(WComponent[] fields) {
        // Maintien de l'ordre de saisie
        if (measures == null)
            measures = new LinkedHashMap<>(fields.length);
        for (WComponent element : fields) {
            if (element != null) {
                measures.put(element.getName(), element);
                element.setParent(this);
            }
        }
    }

    /**
     * Returns an iterator straight over the map, so adding measures while iterating throws
     * ConcurrentModificationException.
     */
    public Iterator<WComponent> measures() {
        if (measures == null) {
            return Collections.<WComponent> emptyList().iterator();
        }
        return measures.values().iterator();
    }

    public WComponent getMeasure(String name) {
        if (measures == null)
            return null;
        return measures.get(name);
    }

    // ----------- contents + measures ------------

    @Override
    public Iterator<WComponent> iterator() {
        // Builds a fresh list of contents then measures, so callers can iterate while the column
        // changes.
        Collection<WComponent> all = new ArrayList<>();
        // contents
        Iterator<WComponent> it = super.iterator();
        while (it.hasNext()) {
            WComponent f = it.next();
            all.add(f);
        }
        // measures
        Iterator it1 = measures();
        while (it1.hasNext()) {
            WComponent field = (WComponent) it1.next();
            all.add(field);
        }
        return all.iterator();
    }

    /**
     * Always false, so a column never reports parse errors from its contents or measures.
     */
    @Override
    public boolean hasParseErrors() {
        return false;
    }

    /**
     * Indents by two spaces per level and prints the contents and the measures on separate lines.
     */
    public void output(int level) {
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("TreeCol " + this);
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("  contents");
        Iterator it = this.contents();
        while (it.hasNext()) {
            WComponent contents = (WComponent) it.next();
            System.out.print(contents.getName() + ">" + contents);
            System.out.print(" ");
        }
        System.out.print("\n");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        System.out.print("  mesures");
        for (int i = 0; i < level; i++)
            System.out.print("  ");
        it = this.measures();
        while (it.hasNext()) {
            WComponent contents = (WComponent) it.next();
            System.out.print(contents.getName() + ">" + contents);
            System.out.print(" ");
        }
    }

}
