/*
 * Holds a panel's child components in two lookup maps and keeps them in step as components are
 * added and removed. The first map goes by plain name in insertion order. The second goes by
 * identifier and also by a bean property's meta property, and matching entries are copied into the
 * nearest enclosing PersistantSetField. add() places each component: it gives a default row
 * position, replaces any component with the same name, and widens the column count. Separators are
 * stretched to that column count. Error, size, display and clone operations walk the children in
 * insertion order.
 */
package net.sf.elvono.components.containers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.components.WAbstractContainer;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WSeparator;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.ajax.IHideableAjaxField;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.processor.AjaxContext;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * A panel that acts as a component container.
 */
public class WPanel extends WAbstractContainer implements IPanel, IHideableAjaxField, IEditableAjaxField {

    static final long serialVersionUID = 1L;

    /**
     * Map of contained fields by string.
     */
    protected Map<String, WComponent> fieldsByString;

    /**
     * Map of contained fields by metaitem.
     */
    protected Map<Identifier, WComponent> fieldsByItext;

    /**
     * Layout used to draw panel.
     */
    protected Layout layout = Layout.Default;

    /**
     * Separators comprised in the panel.
     */
    private List<WSeparator> separators;

    /**
     * Ajax context.
     */
    private AjaxContext ajaxContext;

    /**
     * Set by add() when a child's name matches WList.GROUPING_PANEL; hasButtons() then also asks
     * each panel of that list.
     */
    private WList groupingComponent;

    /**
     * Panel creator.
     * 
     * @param name
     *            Field name.
     */
    public WPanel(String name) {
        super(name);
    }

    public WPanel(Identifier name) {
        super(name);
    }

    /**
     * Add a component to the panel.
     * 
     * @param component
     *            Component to add.
     */
    @Override
    public IPanel add(WComponent component) {
        // The name check comes before the cast, so a component with that name that is not a WList
        // throws ClassCastException.
        if (WList.GROUPING_PANEL.equalsIgnoreCase(component.getName())) {
            groupingComponent = (WList) component;
        }
        // Lazy map creation.
        if (fieldsByString == null) {
            // Both maps are created together here and nowhere else, so code that finds
            // fieldsByString non-null also relies on fieldsByItext being non-null.
            fieldsByString = new LinkedHashMap<>(2);
            fieldsByItext = new HashMap<>(2);
        }
        // No coordinates assigned : in order of insertion
        if (component.getY() == 0) {
            // Y of zero means no row was given, so the component takes the current count as its
            // row: the third component added this way gets Y = 2.
            component.setY(fieldsByString.size());
        }
        // If component already exist : deregister it
        WComponent field = get(component.getName());
        // The same name replaces the earlier component: it is detached from this panel and removed
        // from both maps before the new one goes in. For a proxy, the invocation handler is cast
        // to WAbstractComponent so its parent can be cleared.
        if (field != null) {
            WAbstractComponent abstractField = null;
            if (Proxy.isProxyClass(field.getClass())) {
                abstractField = (WAbstractComponent) Proxy.getInvocationHandler(field);
            }
            else {
                abstractField = (WAbstractComponent) field;
            }
            abstractField.setParent(null);
            remove(field);
        }
        component.setParent(getCurrentInstance());
        fieldsByString.put(component.getName(), component);
        Identifier iname = component.getIName();
        // A BeanProperty is stored under itself and under its meta property, so get(Identifier)
        // finds the component by either key.
        if (iname != null) {
            fieldsByItext.put(iname, component);
            if (iname instanceof BeanProperty) {
                fieldsByItext.put(((BeanProperty) iname).getMetaProperty(), component);
            }
            if (iname instanceof BeanProperty || iname instanceof MetaProperty) {
                // Work up containers to the nearest PersistantSetField (stopping at a PersistantSetFieldList) and
                // also update its fieldsByItext.
                PersistantSetField parentField = null;
                // The walk starts at this panel itself, so a WPanel that is also a
                // PersistantSetField registers in its own map.
                for (WComponent current = this; null != current; current = current.getParent()) {
                    if (current instanceof PersistantSetField) {
                        parentField = (PersistantSetField) current;
                        break;
                    }
                    else if (current instanceof PersistantSetFieldList) {
                        break;
                    }
                }
                if (null != parentField && null != parentField.fieldsByItext) {
                    // An existing entry in the enclosing field is kept: if another panel under it
                    // already registered this identifier, the new component is not put there.
                    if (null == parentField.fieldsByItext.get(iname)) { // component ADD must be therefore not hide by another (old ADD cannot be
                                                                        // replaced).
                        parentField.fieldsByItext.put(iname, component);
                        if (iname instanceof BeanProperty) {
                            parentField.fieldsByItext.put(((BeanProperty) iname).getMetaProperty(), component);
                        }
                    }
                }
            }
        }
        // A child spanning 3 columns in a 2-column panel raises the panel to 3 columns;
        // setMultiColumns also stretches the separators.
        if (component.getColSpan() > 1 && component.getColSpan() > getMultiColumns()) {
            setMultiColumns(component.getColSpan());
        }
        // X is a zero-based column, so a child at X = 2 needs at least 3 columns.
        if (component.getX() > 0 && (component.getX() + 1 > getMultiColumns())) {
            setMultiColumns(component.getX() + 1); // maintain old widgets alignment
        }
        if (component instanceof WSeparator) {
            addSeparator(component);
        }
        // Special component types of every child are merged into this panel's set.
        addSpecialComponentType(component.getSpecialComponentTypes());
        return getCurrentInstance();
    }

    @Override
    protected IPanel getCurrentInstance() {
        return this;
    }

    @Override
    public Iterator<WComponent> iterator() {
        // With no component added yet, an empty iterator is returned, so for-each loops over the
        // panel need no null check.
        return (fieldsByString != null) ? fieldsByString.values().iterator() : Collections.<WComponent> emptyList()
                .iterator();
    }

    @Override
    public void clearComponents() {
        if (null != fieldsByString) {
            fieldsByString.clear();
        }
        if (null != fieldsByItext) {
            fieldsByItext.clear();
        }
    }

    @Override
    public WComponent get(String name) {
        if (fieldsByString == null)
            return null;
        return fieldsByString.get(name);
    }

    /**
     * Removes a component.
     * 
     * @param component
     *            component to remove.
     */
    public void remove(WComponent component) {
        // Expects the maps to exist, which only happens after the first add(); on a panel that
        // never had a child this throws NullPointerException.
        fieldsByString.remove(component.getName());
        Identifier name = component.getIName();
        if (name != null) {
            fieldsByItext.remove(name);
            if (name instanceof BeanProperty) {
                fieldsByItext.remove(((BeanProperty) name).getMetaProperty());
            }
            if (name instanceof BeanProperty || name instanceof MetaProperty) {
                // Work up containers to the nearest PersistantSetField (stopping at a PersistantSetFieldList) and
                // also update its fieldsByItext.
                PersistantSetField parentField = null;
                for (WComponent current = this; null != current; current = current.getParent()) {
                    if (current instanceof PersistantSetField) {
                        parentField = (PersistantSetField) current;
                        break;
                    }
                    else if (current instanceof PersistantSetFieldList) {
                        break;
                    }
                }
                if (null != parentField && null != parentField.fieldsByItext) {
                    // The two-argument remove only drops the entry when it still maps to this
                    // component, so an entry registered by another panel under the same identifier
                    // stays.
                    parentField.fieldsByItext.remove(name, component);
                    if (name instanceof BeanProperty) {
                        parentField.fieldsByItext.remove(((BeanProperty) name).getMetaProperty(), component);
                    }
                }
            }
        }
    }

    /**
     * Get a component from the panel.
     * 
     * @param name
     *            name of the field.
     */
    @Override
    public WComponent get(Identifier name) {
        if (fieldsByString == null) {
            return null;
        }
        // The exact identifier comes first; for a BeanProperty, the lookup then falls back to its
        // meta property.
        WComponent t = fieldsByItext.get(name);// or match the Metaproperty
        if (null == t && name instanceof BeanProperty)
            t = fieldsByItext.get(((BeanProperty) name).getMetaProperty());
        return t;
    }

    /**
     * Searches this panel and its sub-panels.
     * 
     * @param level
     *            depth of sub-panels to search
     * @param name
     *            identifier of the field
     * @return the first element in the tree matching
     */
    public WComponent getRecursive(int level, Identifier name) {
        // Checks this panel's own identifier map first, then searches child WPanels depth-first in
        // insertion order and returns the first hit. With level 1 or less only direct child panels
        // are asked through get(); level 2 also asks their child panels, and so on. Children of
        // other container types are not searched.
        if (fieldsByItext == null)
            return null;
        WComponent t = fieldsByItext.get(name);// or match the Metaproperty
        if (null == t && name instanceof BeanProperty)
            t = fieldsByItext.get(((BeanProperty) name).getMetaProperty());
        if (t != null)
            return t;
        if (fieldsByString != null) {
            for (WComponent child : fieldsByString.values()) {
                if (child instanceof WPanel) { // TODO : other types implementing the searchable interface ?
                    WPanel p = (WPanel) child;
                    WComponent c = null;
                    if (level <= 1) {
                        c = p.get(name);
                    }
                    else
                        c = p.getRecursive(level - 1, name);
                    if (c != null)
                        return c;
                }
            }
        }
        return null;
    }

    /**
     * Duplicates for string identifier.
     * 
     * @param level
     *            depth of sub-panels to search
     * @param name
     *            name of the field
     * @return the first element in the tree matching
     */
    public WComponent getRecursive(int level, String name) {
        // Same search as the identifier version, but by plain name through fieldsByString; a panel
        // with no children returns null at once.
        if (fieldsByString != null) {
            WComponent t = fieldsByString.get(name);
            if (t != null)
                return t;
            for (WComponent child : fieldsByString.values()) {
                if (child instanceof WPanel) { // TODO : other types implementing the searchable interface ?
                    WPanel p = (WPanel) child;
                    WComponent c = null;
                    if (level <= 1) {
                        c = p.get(name);
                    }
                    else
                        c = p.getRecursive(level - 1, name);
                    if (c != null)
                        return c;
                }
            }
        }
        return null;
    }

    public AjaxContext getAjaxContext() {
        return ajaxContext;
    }

    public void setAjaxContext(AjaxContext ajaxContext) {
        this.ajaxContext = ajaxContext;
    }

    @Override
    public boolean hasErrors() {
        // Errors on the panel itself come first; otherwise the first child reporting errors ends
        // the scan.
        if (super.hasErrors()) {
            return true;
        }
        for (WComponent field : this) {
            if (field.hasErrors()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasParseErrors() {
        // Only children are checked, not the panel itself; the first failing child is printed to
        // standard output and stops the scan.
        for (WComponent field : this) {
            if (field.hasParseErrors()) {
                System.out.println("Parse error on  " + field);
                return true;
            }
        }
        return false;
    }

    @Override
    public WComponent clearErrors() {
        // Children are cleared first, then the panel's own errors through the superclass, whose
        // result is returned.
        for (WComponent field : this) {
            field.clearErrors();
        }
        return super.clearErrors();
    }

    /**
     * @return Number of elements contained within the panel.
     */
    @Override
    public int size() {
        return fieldsByString == null ? 0 : fieldsByString.size();
    }

    /**
     * @return Panel's layout.
     */
    @Override
    public Layout getLayout() {
        return layout;
    }

    /**
     * Assign panel's layout.
     * 
     * @param layout
     *            Layout to apply.
     */
    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    /**
     * <code>true</code>if panel is hidden.
     */
    private boolean hidden = false;

    @Override
    public void setHidden(boolean hidden, ActionListener_Ajax actionListener) {
        // Besides storing the flag, the panel is registered with the listener, so the change goes
        // out in the Ajax response.
        this.hidden = hidden;
        actionListener.addHideableComponent(this);
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public WComponent setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    /**
     * Assign maximum span for a field.
     */
    @Override
    public void setMultiColumns(int columns) {
        // Each separator already added is given the new span, so separators always cover the whole
        // panel width.
        super.setMultiColumns(columns);
        if (separators != null) {
            for (WSeparator s : separators) {
                s.setColSpan(columns);
            }
        }
    }

    /**
     * Add a separator to be rendered before the field.
     * 
     * @param component
     *            Panel's separator.
     */
    private void addSeparator(WComponent component) {
        if (separators == null)
            separators = new ArrayList<>(5);
        // Maximum span
        component.setColSpan(getMultiColumns());
        separators.add((WSeparator) component);
    }

    @Override
    public int getSizeEstimation() {
        // Counts 1 for the panel plus each child's own estimate, so nested panels add up
        // recursively: two plain fields each counting 1 give 3.
        int i = 1;
        if (fieldsByString != null) {
            for (WComponent o : fieldsByString.values()) {
                i = i + o.getSizeEstimation();
            }
        }
        return i;
    }

    @Override
    public void display(Message m) {
        // Two levels are pushed so that the header line and the children's output are indented
        // apart; the pops undo them in reverse.
        m.pushLevel();
        m.addText(getClass().getSimpleName() + " " + getName() + ":");
        m.pushLevel();
        if (fieldsByString != null) {
            for (Map.Entry<String, WComponent> next : fieldsByString.entrySet()) {
                WComponent value = next.getValue();
                value.display(m);
            }
        }
        m.popLevel();
        m.popLevel();
    }

    @Override
    public void setAjaxValue(Object value, ActionListener_Ajax listener) {
    }

    @Override
    public Object getAjaxValue() {
        return null;
    }

    @Override
    public boolean hasButtons() {
        // Buttons of this container are checked first, then those of each panel in the grouping
        // list.
        if (super.hasButtons())
            return true;
        if (groupingComponent != null) {
            for (IPanel p : groupingComponent.iterableWList()) {
                if (p.hasButtons())
                    return true;
            }
        }
        return false;
    }

    @Override
    public WPanel clone() {
        // The maps and separator list are copied so that adding or removing children on the clone
        // leaves the original alone. The component objects themselves are shared between the two.
        WPanel clone = (WPanel) super.clone();
        if (null != fieldsByString) {
            clone.fieldsByString = new LinkedHashMap<>(fieldsByString);
        }
        if (null != fieldsByItext) {
            clone.fieldsByItext = new HashMap<>(fieldsByItext);
        }
        if (null != separators) {
            clone.separators = new ArrayList<>(separators);
        }
        return clone;
    }

}
