/*
 * One level in a chain of header levels, each reached through child. A level collects components
 * by name in a map. validate() copies the map's values into a sorted list and repeats this down
 * the chain. size() reads that list, so validate must run after the last put and before size.
 */
package net.sf.elvono.laf.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.components.WComponent;

public class HeaderNode
{
    private String name;
    private Map<String, WComponent> componentMap;
    private ArrayList<WComponent> components;
    private HeaderNode child;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Map<String, WComponent> getComponentMap()
    {
        return componentMap;
    }

    public void setComponentMap(Map<String, WComponent> components)
    {
        this.componentMap = components;
    }

    public HeaderNode getChild()
    {
        return child;
    }

    public void setChild(HeaderNode child)
    {
        this.child = child;
    }

    /**
     * Returns false before the first put, when the map is still null.
     */
    public boolean containsKey(String name)
    {
        if (componentMap == null)
            return false;
        return componentMap.containsKey(name);
    }

    /**
     * Creates the map on first use; putting an existing name replaces its component.
     */
    public void put(String name, WComponent c)
    {
        if (componentMap == null)
            componentMap = new HashMap<String, WComponent>();
        componentMap.put(name, c);
    }

    /** Redistribute the components according a sort order */
    public void validate()
    {
        components = new ArrayList<WComponent>(componentMap.size());
        components.addAll(componentMap.values());
        // Collections.sort uses the components' natural ordering, so the list order comes from
        // WComponent's compareTo, not from the order of the puts.
        Collections.sort(components);
        if (child != null)
            child.validate();
    }

    /**
     * Counts components as of the last validate; components put after it are not counted.
     */
    public int size()
    {
        return components.size();
    }
}
