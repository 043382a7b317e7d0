/*
 * Base container for tree rows and columns. It holds named content components, which it parents
 * and whose special types it merges, plus a list of buttons and a free text. Subclasses widen
 * iterator() with their own children. getSizeEstimation() uses that iterator, so the estimate
 * covers whatever a subclass returns.
 */
package net.sf.elvono.components.containers.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WAbstractContainer;
import net.sf.elvono.components.WComponent;
import net.sourceforge.renrorex.model.Identifier;

/**
 * GENERIC containers for the leaves and branches of a tree.
 */

public abstract class WTreeNode extends WAbstractContainer {

    static final long serialVersionUID = 1L;

    public WTreeNode(String name) {
        super(name);
    }

    public WTreeNode(Identifier name) {
        super(name);
    }

    /**
     * A HashMap, so contents come back in no fixed order, unlike the measure and child lists of
     * the subclasses.
     */
    private Map<String, WComponent> contents = null;

    private ArrayList<Button> contentsButton;

    private String contentsText;

    /**
     * A component with the same name replaces the earlier one; the replaced component keeps its
     * parent link.
     */
    public void addContents(WComponent field) {
        if (contents == null)
            contents = new HashMap<>(1);
        contents.put(field.getName(), field);
        field.setParent(this);
        this.addSpecialComponentType(field.getSpecialComponentTypes());
    }

    /**
     * Buttons are kept apart from contents and are not returned by iterator() or counted in
     * getSizeEstimation().
     */
    public void addContents(Button button) {
        if (contentsButton == null)
            contentsButton = new ArrayList<>(1);
        contentsButton.add(button);
        button.setParent(this);
    }

    public Iterator<Button> contentsButtons() {
        if (contentsButton == null) {
            return Collections.<Button> emptyList().iterator();
        }
        return contentsButton.iterator();
    }

    /**
     * The text is separate from the content components; it is not added to the map.
     */
    public void setContents(String text) {
        this.contentsText = text;
    }

    public String getContents() {
        return contentsText;
    }

    public Iterator<WComponent> contents() {
        if (contents == null) {
            return Collections.<WComponent> emptyList().iterator();
        }
        return contents.values().iterator();
    }

    public WComponent get(String name) {
        if (contents == null)
            return null;
        return contents.get(name);
    }

    /**
     * A copied list, so callers may change contents while iterating; subclasses extend it by
     * calling super.iterator().
     */
    @Override
    public Iterator<WComponent> iterator() {
        List<WComponent> all = new ArrayList<>();
        Iterator<WComponent> it = contents();
        while (it.hasNext()) {
            WComponent field = it.next();
            all.add(field);
        }
        return all.iterator();
    }

    /**
     * Goes through the overridden iterator, so on a WTreeRow with two children each of size 1, and
     * no contents, columns or summary, the result is 1 + 1 + 1 = 3.
     */
    @Override
    public int getSizeEstimation() {
        int i = 1;
        for (WComponent field : this) {
            i = i + field.getSizeEstimation();
        }
        return i;
    }

}
