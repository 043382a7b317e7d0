/*
 * Contract for a container of WComponent children that can be found by name or Identifier,
 * iterated, emptied, and asked for its layout and column count; add returns the panel so calls can
 * chain.
 */
package net.sf.elvono.components.containers;

import java.util.Iterator;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.layout.Layout;
import net.sourceforge.renrorex.model.Identifier;

public interface IPanel extends WContainer, Iterable<WComponent>
{
	public abstract IPanel add(WComponent wcomponent);

	public abstract WComponent get(String name);

	public abstract WComponent get(Identifier identifier);

	public abstract Iterator<WComponent> iterator();

	public abstract void clearComponents();

	public abstract int getMultiColumns();

	public abstract Layout getLayout();
}
