/*
 * Abstract base for a selection listener whose per-row value is an Integer: it fixes the value
 * type and supplies defaults of no default value, no column name or size, order Integer.MAX_VALUE
 * - 1 and exit to BasicActions.Start, leaving selection handling to subclasses.
 */
package net.sf.elvono.crud.conversation;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * Listener appelé avec les objets sélectionnés
 */
public abstract class ListSelectSomeWithIntegerValueListener<TData> implements ListSelectSomeWithValueListener<TData, Integer> 
{
	@Override
	public Class<Integer> getValueType()
	{
		return Integer.class;
	}

	@Override
	public Transition exit ()
	{
		return BasicActions.Start;
	}

	@Override
	public boolean hasDefaultValue()
	{
		return false;
	}

	@Override
	public Integer getDefaultValue(TData data)
	{
		return null;
	}

	@Override
	public String getColumnName()
	{
		return null;
	}

	@Override
	public Double getSize()
	{
		return null;
	}

	@Override
	public int getOrder()
	{
		return Integer.MAX_VALUE - 1;
	}
}
