/*
 * Abstract base for a selection listener whose per-row value is a BigDecimal: it fixes the value
 * type and supplies defaults of no default value, no column name or size, order Integer.MAX_VALUE
 * - 1 and exit to BasicActions.Start, leaving selection handling to subclasses.
 */
package net.sf.elvono.crud.conversation;

import java.math.BigDecimal;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * Listener appelé avec les objets sélectionnés
 */
public abstract class ListSelectSomeWithBigDecimalValueListener<TData> implements ListSelectSomeWithValueListener<TData, BigDecimal> 
{
	@Override
	public Class<BigDecimal> getValueType()
	{
		return BigDecimal.class;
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
	public BigDecimal getDefaultValue(TData data)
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
