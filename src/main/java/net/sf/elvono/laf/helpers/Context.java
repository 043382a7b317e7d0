package net.sf.elvono.laf.helpers;

import net.sf.elvono.crud.builder.DisplayMode;

/**
 * Carries the entity class, display mode and label shared by the FAQ steps and renderers. number
 * is the 1-based position of a FAQ context, set from FaqHelper.
 */
public class Context
{
	public Class<?> entity;
	public DisplayMode mode;
	private String label = "";
	private int number;
	
	/**
	 * 
	 * @param entity
	 * @param mode
	 * @param label
	 */
	public Context(Class<?> entity, DisplayMode mode, String label)
	{
		this.entity = entity;
		this.mode = mode;
		this.label = label;
	}

	/**
	 * 
	 * @param entity
	 */
	public Context(Class<?> entity)
	{
		this.entity = entity;
	}
	
	/**
	 * The argument is ignored, so this builds the same empty context as the no-argument
	 * constructor.
	 */
	public Context(Object o)
	{
		super();
	}

	public Context()
	{
		super();
	}

	/**
	 * @return the entity
	 */
	public Class<?> getEntity()
	{
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public void setEntity(Class<?> entity)
	{
		this.entity = entity;
	}

	/**
	 * @return the mode
	 */
	public DisplayMode getMode()
	{
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(DisplayMode mode)
	{
		this.mode = mode;
	}

	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Matches only a String equal to the label, so another Context is never equal here.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof String && getLabel().equals(obj))
		{
			equals = true;
		}
		
		return equals;
	}

	/**
	 * @return the number
	 */
	public int getNumber()
	{
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number)
	{
		this.number = number;
	}
	

}
