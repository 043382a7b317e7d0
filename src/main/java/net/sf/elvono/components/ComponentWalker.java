package net.sf.elvono.components;

import java.util.HashSet;
import java.util.Set;

/**
 * Utilitary class to walk the component hierarchy. 
 * Each component is processed at most once, then its children are walked if it is a container.
 */
public class ComponentWalker
{
    private final ComponentProcessor processor;

    /**
     * HashSet uses equals/hashCode, so components that are equal count as one visit.
     */
    private final Set<WComponent> visitedComponents;

    public ComponentWalker(final ComponentProcessor processor)
    {
        this.processor = processor;
        this.visitedComponents = new HashSet<>();
    }

    public void walk(final WComponent component)
    {
        // add returns false for a component already seen; this stops repeats and endless loops
        // through shared or cyclic children.
        if (!this.visitedComponents.add(component))
        {
            return;
        }

        // Pre-order: a container is processed before its children.
        this.processor.process(component);

        if (component instanceof WAbstractContainer)
        {
            final WAbstractContainer container = (WAbstractContainer) component;
            
            for (WComponent child : container)
            {
                walk(child);
            }
        }
    }
}
