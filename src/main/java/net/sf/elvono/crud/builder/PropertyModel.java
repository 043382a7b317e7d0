/*
 * Adapts one bean property to the editable component Model. getValue and setValue go through the
 * MetaProperty on the parent object, and getters that take parameters receive a Finder. The finder
 * can be swapped for a typed one named by RequiredFinder, or replaced from its registry once
 * closed. The model also collects choice data added by builders: allowed values under string keys,
 * display labels and group keys per value. Enums fill their allowed values automatically, and
 * recomputeAllowedValues rebuilds them from a Choice annotation.
 */
package net.sf.elvono.crud.builder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class PropertyModel implements Model
{

	private BeanProperty beanProperty;
	private MetaProperty property;
	private Object parent;
	private Finder finder;
	private Hints hints;
	private DisplayProperties properties;
	private Object maxValue;
	private Object minValue;
	/**
	 * Insertion-ordered and created lazily; for enum types it is filled from the constants on
	 * first read.
	 */
	private Map<String, Object> allowedValues;
	/**
	 * Keyed by the value itself, so adding the same value twice keeps only the last label.
	 */
	private Map<Object, Object> displayValues;
	private Map<Object, Object> groupValues;

	public PropertyModel( final BeanProperty beanProperty,
			final Object parent, final Finder finder, final Hints hints,
			final DisplayProperties properties )
	{
		super();
		this.parent = parent;
		this.beanProperty = beanProperty;
		this.property = beanProperty.getMetaProperty();
		this.hints = hints;
		this.properties = properties;
		this.setFinder( finder );
	}

	public Class getType()
	{
		return this.property.getSupposedType().getReference();
	}

	public Object getValue()
	{
		try
		{
			// The typed finder is resolved on every read; a RequiredFinder on a non-registry
			// finder fails here and is wrapped below.
			final Finder f = this.getTypedFinderIfRequired( this.finder );
			Object contents = null;
			// Getter arity picks the arguments: none gives just the parent, one adds the finder,
			// any other count adds the finder and the display properties.
			if ( this.property.getterHasNoParameter() )
			{
				contents = this.property.getValue( this.parent );
			}
			else if ( this.property.getGetterParameterTypes().length == 1 )
			{
				contents = this.property.getValue( this.parent, f );
			}
			else
			{
				contents = this.property.getValue( this.parent, f,
					this.properties );
			}
			// Preprocessing uses the resolved finder and is skipped when it is null.
			return ( f != null ? f.preprocess( contents ) : contents );
		}
		catch ( final Exception e )
		{
			throw new PropertyModelException( "Unable to get value from "
					+ this.parent + " in " + this.property, e );
		}
	}

	/**
	 * Without a RequiredFinder annotation, f is returned unchanged, even when null.
	 */
	public Finder getTypedFinderIfRequired( final Finder f ) throws Exception
	{
		final RequiredFinder rfAnn = this.property.getAnnotation( RequiredFinder.class );
		if ( null != rfAnn )
		{
			if ( f instanceof FinderRegistry )
			{
				final FinderRegistry finderRegistry = (FinderRegistry) f;
				return finderRegistry.getFinder( rfAnn.value() );
			}
			throw new UnsupportedOperationException(
				"Cannot use @RequiredFinder: Not a FinderRegistry" );
		}
		return f;
	}

	/**
	 * Returns a finder only when it was replaced; null means the getter takes no parameters, or
	 * the finder is not a FinderRegistry or is still open. The replacement is looked up by the
	 * RequiredFinder type, or FinderRegistry.Default when absent.
	 */
	public Finder refreshFinderIfNeeded()
	{
		if ( this.property.getterHasNoParameter() )
		{
			return null;
		}

		if ( ( this.finder instanceof FinderRegistry )
				&& ( ( this.finder.isClosed() ) || ( this.finder
					.isSessionClosed() ) ) )
		{
			Class<?> finderType = FinderRegistry.Default.class;
			final RequiredFinder rfAnn = this.property.getAnnotation( RequiredFinder.class );
			if ( null != rfAnn )
			{
				finderType = rfAnn.value();
			}
			final FinderRegistry finderRegistry = (FinderRegistry) this.finder;
			this.finder = finderRegistry.getFinder( finderType );
			this.setFinder( this.finder );
			return this.finder;
		}
		return null;

	}

	public void setValue( final Object value, final Object... args )
	{
		try
		{
			this.property.setValue( this.parent, value, args );
		}
		catch ( final Exception e )
		{
			// The value's class is added to the message only when value is non-null.
			if ( value != null )
			{
				throw new PropertyModelException( "Unable to set " + value
						+ "(" + value.getClass() + ") on " + this.parent
						+ " in " + this.property, e );
			}
			throw new PropertyModelException( "Unable to set " + value + " on "
					+ this.parent + " in " + this.property, e );
		}
	}

	/**
	 * @return the beanProperty
	 */
	public BeanProperty getBeanProperty()
	{
		return this.beanProperty;
	}

	/**
	 * @return the property
	 */
	public MetaProperty getProperty()
	{
		return this.property;
	}

	/**
	 * @return the parent
	 */
	public Object getParent()
	{
		return this.parent;
	}

	public Finder getFinder()
	{
		return this.finder;
	}

	public void setFinder( final Finder finder )
	{
		this.finder = finder;
	}

	public Map<String, Object> getAllowedValues()
	{
		final Class<?> type = this.getType();
		if ( ( type.isEnum() || Enum.class.isAssignableFrom( type ) ) )
		{
			// For enums the map is built once, keyed by ordinal, e.g. the third constant under
			// "2"; if addAllowedValues created the map first, it is returned as is without the
			// constants.
			if ( this.allowedValues == null )
			{
				this.allowedValues = new LinkedHashMap<String, Object>(
					type.getEnumConstants().length );
				for ( final Object o : type.getEnumConstants() )
				{
					final Enum<?> e = (Enum<?>) o;
					this.allowedValues.put( "" + e.ordinal(), e );
				}
			}
			return this.allowedValues;
		}

		// Non-enum types with nothing added get an empty immutable map, never null.
		return this.allowedValues == null ? Collections.emptyMap()
		        : allowedValues;
	}

	public void addAllowedValues( final String key, final Object data )
	{
		if ( this.allowedValues == null )
		{
			this.allowedValues = new LinkedHashMap<String, Object>();
		}
		this.allowedValues.put( key, data );
	}

	public void addAllowedValues( final Object data )
	{
		if ( this.allowedValues == null )
		{
			this.allowedValues = new LinkedHashMap<String, Object>();
		}
		// The automatic key is the current size in base 36: size 10 gives "a", size 36 gives "10";
		// an explicit key added earlier can match it and have its entry replaced.
		this.allowedValues.put(
			"" + Integer.toString( this.allowedValues.size(), 36 ), data );
	}

	public void addAllowedValues( final String key, final Object data,
			final Object display )
	{
		if ( this.allowedValues == null )
		{
			this.allowedValues = new LinkedHashMap<String, Object>();
		}
		if ( this.displayValues == null )
		{
			this.displayValues = new LinkedHashMap<Object, Object>();
		}
		this.allowedValues.put( key, data );
		this.displayValues.put( data, display );
	}

	public void addAllowedValues( final Object data, final Object display )
	{
		if ( this.allowedValues == null )
		{
			this.allowedValues = new LinkedHashMap<String, Object>();
		}
		if ( this.displayValues == null )
		{
			this.displayValues = new LinkedHashMap<Object, Object>();
		}
		this.allowedValues.put(
			"" + Integer.toString( this.allowedValues.size(), 36 ), data );
		this.displayValues.put( data, display );
	}

	/**
	 * One group key per value; adding the same value again replaces its key.
	 */
	public void addGroupValues( final Object data, final Object grouping )
	{
		if ( this.groupValues == null )
		{
			this.groupValues = new LinkedHashMap<Object, Object>();
		}
		this.groupValues.put( data, grouping );
	}

	/**
	 * Rebuilds allowed values from the property's Choice, taken from the association first and
	 * then the basic mapping; returns unchanged when there is no Choice or it displays as LIST.
	 */
	public void recomputeAllowedValues()
	{
		// find beanProperty
		final BeanModel beanModel = BeanModelFactory.buildFrom(
			ModelRegistry.getInstance().getModelExtractor(),
			this.property.getParent().getReference() );
		final BeanProperty bp = beanModel.getProperty( this.property.getName() );
		final Choice choice = (bp.association() != null ? bp.association()
			.getChoice() : (bp.basic() != null ? bp.basic().getChoice() : null));
		if ( null == choice )
		{
			return;
		}
		if ( choice.display().equals( Choice.Display.LIST ) )
		{
			return;
		}
		// Only allowed values are cleared; display labels from earlier fills remain.
		if ( null != this.allowedValues )
		{
			this.allowedValues.clear();
		}
		// A fresh empty Hints is used for the filter, not this model's hints.
		final Hints hints = new Hints();
		final SearchFilter<?> subElementFilter = BeanModelUtils.buildFilter( bp,
			this.parent, this.finder, hints );
		final Collection<Object> beanChoices = ResumeBuilder.getChoiceValues(
			this.finder, bp, subElementFilter, null );
		// Too many choices leave the cleared map empty, e.g. 25 choices with maxValueForCombo 20.
		if ( beanChoices.size() > choice.maxValueForCombo() )
		{
			return;
		}
		try
		{
			// Primitive and entity properties take different fill paths; a failure in either is
			// logged, not rethrown.
			if ( this.property.getSupposedType().getType() == MetaClass.Type.PRIMITIVE )
			{
				ResumeBuilder.addChoiceValuesForPrimitive( this.finder, bp,
					null, this, beanChoices );
			}
			else
			{
				ResumeBuilder.addChoiceValuesForEntities( this.finder, bp, null,
					this.property.getParent(), this, beanChoices,
					this.properties );
			}
		}
		catch ( final Exception e )
		{
			JCrudLogger.error( e.toString(), e );
		}
	}

	/**
	 * @return the hints
	 */
	public Hints getHints()
	{
		return this.hints;
	}

	/**
	 * @return the properties
	 */
	public DisplayProperties getProperties()
	{
		return this.properties;
	}

	/**
	 * Return a list mapping real values to values to display.<br/>
	 * Keys are the real values<br/>
	 * Values the values to display.
	 * 
	 * @return the displayValues
	 */
	public Map<Object, Object> getDisplayValues()
	{
		return this.displayValues;
	}

	/**
	 * Return a list mapping real values to grouping agents.<br/>
	 * Keys are the real values<br/>
	 * Values the corresponding grouping agent.
	 * 
	 * @return the grouping
	 */
	public Map<Object, Object> getGroupValues()
	{
		return this.groupValues;
	}

	public Object getMaxValue()
	{
		return this.maxValue;
	}

	public void setMaxValue( final Object maxValue )
	{
		this.maxValue = maxValue;
	}

	public Object getMinValue()
	{
		return this.minValue;
	}

	public void setMinValue( final Object minValue )
	{
		this.minValue = minValue;
	}

	/**
	 * Uses the stored finder, not the typed one getValue resolves.
	 */
	public Object preprocess( final Object value )
	{
		return ( null == this.finder ? value : this.finder.preprocess( value ) );
	}

	/**
	 * Unchecked, so callers of getValue and setValue need not declare it.
	 */
	public static class PropertyModelException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public PropertyModelException( final String message, final Throwable cause )
		{
			super( message, cause );
		}
	}

	@Override
	public String toString()
	{
		return "PropertyModel{" + this.property + "/" + this.beanProperty + "}";
	}
}
