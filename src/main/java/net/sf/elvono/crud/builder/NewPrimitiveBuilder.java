/*
 * Builds the text field for a primitive, enum or date bean property. buildPrimitive first decides
 * whether the field is editable and wraps the property in a PropertyModel behind a WModelField. In
 * edit mode it then fills choice values and enum group keys. It always installs view and edit
 * formats, applies default text and values, and attaches any action script. Last, again only in
 * edit mode, it sets the editable, required and size attributes. The format lookups are public
 * statics, and buildField makes a standalone field from a plain value without a PropertyModel.
 */
package net.sf.elvono.crud.builder;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.components.primitives.editable.RangeModel;
import net.sf.elvono.components.primitives.editable.ValuedModel;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.ActionScript;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Default;
import net.sf.elvono.crud.annotations.gui.DefaultEditValue;
import net.sf.elvono.crud.annotations.gui.DefaultFocusAction;
import net.sf.elvono.crud.annotations.gui.DefaultStringValue;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.format.FormatDecimal;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.gui.format.MoneyAnnotations;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.formaters.DecimalFormater;
import net.sf.elvono.crud.formaters.MoneyFormater;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaMethod;

/**
 * Build primitives (including enums & dates).
 */
public class NewPrimitiveBuilder extends Builder
{
	/**
	 * Returns the configured field; parentBean is the object the PropertyModel reads and writes,
	 * while bean is the value compared against the choices, checked for null before defaults apply
	 * and passed to the editability check.
	 */
	public WModelField buildPrimitive( final Finder finder,
			final Object parentBean, final Object bean,
			final BeanProperty beanBp, final DisplayMode mode,
			final DisplayProperties properties, final Hints beanHints )
			throws Exception
	{
		final boolean editMode = isEditMode( mode );

		// Construct component from bean
		boolean fieldEditMode = editMode;
		
		//in view or lists, check if user forces edit mode
		if ( !fieldEditMode 
				&& ( ( mode == DisplayMode.VIEW 
						&& beanBp.hasPresentationAttribute( beanHints, PresentationChild.Attributes.FORCE_EDIT_IN_VIEW  ) )
					|| ( mode == DisplayMode.LIST 
						&& beanBp.hasPresentationAttribute( beanHints, PresentationChild.Attributes.FORCE_EDIT_IN_LIST  ) ) ) )
		{
			// Only the attribute matching the current mode counts: a LIST field marked
			// FORCE_EDIT_IN_VIEW stays read-only.
			fieldEditMode = true;
		}

		// model
		final PropertyModel beanModel = new PropertyModel( beanBp, parentBean,
				finder, beanHints, properties );
		final WModelField<Object> beanCmp = new WModelField<Object>( beanBp,
			beanModel, WModelField.EntryType.TEXT );

		// choice
		final Choice choice = (beanBp.basic() != null ? beanBp.basic().getChoice()
			: null);
		// Choice values are loaded only for editable fields, through a filter built from the
		// property, the parent bean and the hints.
		if ( fieldEditMode && ( choice != null ) )
		{
			final SearchFilter<?> subElementFilter = BeanModelUtils.buildFilter(
				beanBp, parentBean, finder, beanHints );
			final Collection<Object> choiceValues = ResumeBuilder.getChoiceValues( finder,
					beanBp, subElementFilter, beanCmp );
			final boolean isRadio = (beanCmp.getEntryType() == WModelField.EntryType.RADIO);
			Object beanForChoice = bean;
			// For a radio field whose bean is already among the loaded choices, null is handed to
			// addChoiceValuesForPrimitive in its place; otherwise bean is passed as is, including
			// when choiceValues is null.
			if ( isRadio && ( null != choiceValues ) && choiceValues.contains( bean ) )
			{
				beanForChoice = null;
			}
			ResumeBuilder.addChoiceValuesForPrimitive( finder, beanBp,
				beanForChoice, beanModel, choiceValues );
		}

		// is enum ?
		if ( fieldEditMode && ( beanModel.getType().isEnum() || Enum.class
			.isAssignableFrom( beanModel.getType() ) ) )
		{
			// Each enum constant gets a group key from the property type's methods annotated
			// InSelect with groupBy set, invoked on the constant; if several such methods exist,
			// the last one iterated wins, and constants whose key is null get no group entry.
			for ( final Object allowedValue : beanModel.getAllowedValues().values() )
			{
				Object groupKey = null;

				for ( final MetaMethod m : beanBp.getMetaProperty()
					.getSupposedType().getMethods( Visibilities.InSelect.class ) )
				{
					final Visibilities.InSelect inSelect = m.getAnnotation( Visibilities.InSelect.class );
					if ( inSelect.groupBy() )
					{
						groupKey = m.invoke( allowedValue );
					}
				}

				if ( groupKey == null )
				{
					continue;
				}

				beanModel.addGroupValues( allowedValue, groupKey );
			}
		}

		// Format
		this.setupFormaters( beanBp, beanCmp, beanHints );

		if ( beanCmp != null )
		{
			// value & default value
			this.setupDefaultTextValues( bean, beanHints, beanBp, mode,
				properties, beanCmp );

			// A property-level ActionScript annotation is copied field by field into a component
			// script attached to the field.
			final ActionScript as = beanBp.getActionScript();
			if ( as != null )
			{
				final net.sf.elvono.components.ActionScript script = new net.sf.elvono.components.ActionScript();
				script.setName( as.name() );
				script.setCode( as.code() );
				script.setVars( as.vars() );
				beanCmp.addScript( script );
			}

			// Edition
			if ( fieldEditMode )
			{
				// Edition settings run last, after formats and defaults, and only for fields
				// judged editable above.
				this.setupEdition( beanBp, beanCmp, mode, bean, beanHints );
			}
		}

		return beanCmp;
	}

	/**
	 * Enum classes get a RangeModel and anything else a ValuedModel, both seeded with bean; no
	 * formats, defaults or edit settings are applied.
	 */
	public static WModelField<?> buildField( final Identifier beanName, final Class beanClass, final Object bean )
	{
		final Model<Object> model;
		if (beanClass.isEnum()) {
			model = new RangeModel<Object>(beanClass);
		} else {
			model = new ValuedModel<Object>(beanClass);
		}
		model.setValue( bean );
		return new WModelField<Object>( beanName,
			model, WModelField.EntryType.TEXT );
	}

	private void setupDefaultTextValues( final Object bean,
			final Hints beanHints, final BeanProperty beanBp,
			final DisplayMode mode, final DisplayProperties properties,
			final WModelField<Object> beanCmp )
	{
		// The focus action is looked up by name in the hints' display properties and cast to
		// Action; a missing entry leaves the default focus button unset.
		final DefaultFocusAction defaultFocusAction = beanBp.basic().getDefaultFocusAction( beanHints );
		if (defaultFocusAction != null) {
			final Object property = beanHints.getDisplayProperties().getProperty( defaultFocusAction.value() );
			if (property != null) {
				beanCmp.setDefaultFocusButton( (Action) property );
			}
		}
		// Defaults apply only when there is no value and the mode passes isEditOrEL.
		if ( ( bean == null ) && mode.isEditOrEL() )
		{
			final DefaultStringValue defaultStringValue = ( beanBp.basic() != null
					? beanBp.basic().getDefaultStringValue( beanHints )
					: null );
			// A DefaultStringValue wins over the default user value; the user name from properties
			// is used only when no string default exists.
			if ( defaultStringValue != null )
			{
				beanCmp.setUnvalidatedText( defaultStringValue.value() );
			}
			else if ( ( beanBp.basic().getDefaultUserValue() != null ) )
			{
				final String user = properties.getUser();
				beanCmp.setUnvalidatedText( user );
			}

			// The DefaultEditValue is applied after the text defaults, so both may be set; its
			// class is instantiated through its no-argument constructor on each call, and
			// instantiation failures are logged rather than thrown.
			final DefaultEditValue defaultValue = beanBp.basic().getDefaultEditValue( beanHints );
			if ( defaultValue != null )
			{
				try {
					final Default newInstance = (Default) defaultValue.value().newInstance();
					final Object newValue = newInstance.getValue();
					beanCmp.setValue( newValue );
				} catch ( final InstantiationException e ) {
					JCrudLogger.error( "", e );
				} catch ( final IllegalAccessException e ) {
					JCrudLogger.error( "", e );
				}
			}

		}
	}

	protected void setupFormaters(	final BeanProperty beanBp,
									final WModelField beanCmp,
									final Hints beanHints )
			throws InstantiationException, IllegalAccessException
	{
		// Both formats are resolved before the DISABLE_FORMAT check, so instantiation errors
		// surface even when formatting is disabled.
		final Format viewFormat = getViewFormat( beanBp, beanHints );
		final Format editFormat = getEditFormat( beanBp, beanHints );

		if ( !beanHints.getPropertyHints( beanBp ).contains( Hints.PropertyHint.DISABLE_FORMAT ) )
		{
			if ( viewFormat != null )
			{
				beanCmp.setViewFormater( viewFormat );
			}
			if ( editFormat != null )
			{
				beanCmp.setEditFormater( editFormat );
			}
		}
	}

	/**
	 * Precedence: a FormatDecimal with a non-empty edit pattern, then a FormatText whose edit
	 * class is not the Format.class marker, otherwise null; a FormatDecimal with an empty edit
	 * pattern falls through to FormatText.
	 */
	public static Format getEditFormat( final BeanProperty beanBp,
			final Hints hints ) throws InstantiationException, IllegalAccessException
	{
		final FormatDecimal format = ( beanBp.basic() != null
				? beanBp.basic().getFormatDecimal( hints )
				: null );
		if ( format != null )
		{
			if (format.edit().length() > 0) {
				return new DecimalFormater( format.edit() );
			}
		}

		final FormatText tf = beanBp.basic() != null ? beanBp.basic()
			.getFormatText( hints ) : null;
		if ( tf != null )
		{
			if ( tf.edit() != Format.class )
			{
				return (Format) tf.edit().newInstance();
			}
		}
		return null;
	}
	
	/**
	 * Precedence: FormatDecimal value pattern, FormatText value class, money format with its
	 * fraction digit bounds, then a TIME temporal shown as 24-hour hours and minutes such as
	 * 14:05, otherwise null; unlike the edit format, the first two apply without any emptiness
	 * check.
	 */
	public static Format getViewFormat( final BeanProperty beanBp, final Hints hints ) throws InstantiationException, IllegalAccessException
	{
		final FormatDecimal format = ( beanBp.basic() != null
				? beanBp.basic().getFormatDecimal( hints )
				: null );
		if ( format != null )
		{
			return new DecimalFormater( format.value() );
		}

		final FormatText tf = beanBp.basic() != null ? beanBp.basic()
			.getFormatText( hints ) : null;
		if ( tf != null )
		{
			return (Format) tf.value().newInstance();
		}
		
		final MoneyAnnotations.MoneyFormat mf = beanBp.basic() != null ? beanBp.basic()
		.getMoneyFormat( hints ) : null;
		if ( mf != null )
		{
			return  MoneyFormater.getMoneyFormater( mf.minDecimalFractionDigit(), mf.maxDecimalFractionDigit());
		}
		
		final Temporal temporal = beanBp.basic().getTemporal();
		if ((temporal != null) && (temporal.value() == TemporalType.TIME)) 
		{
			return new SimpleDateFormat( "HH:mm" );
		}
		
		return null;
	}

	/**
	 * SEARCH counts as edit mode, so search fields are editable; VIEW and LIST are not.
	 */
	private boolean isEditMode( final DisplayMode mode )
	{
		return ( mode == DisplayMode.EDITION )
				|| ( mode == DisplayMode.SEARCH )
				|| ( mode == DisplayMode.EDITABLE_LIST );
	}

	private void setupEdition(	final BeanProperty beanBp,
								final WModelField<?> beanCmp,
								final DisplayMode mode,
								final Object bean,
								final Hints hints )
	{
		// Non-editable properties return here, before editable, style, required and size are set.
		if ( !beanBp.isEditable( mode, bean, hints ) )
		{
			return;
		}

		beanCmp.setEditable( true );
		
		if (beanBp.basic().getWysiwyg() != null) {
			beanCmp.addStyle( Styles.WYSIWYG );
		}
		
		//never required in search mode
		if ( mode != DisplayMode.SEARCH && beanBp.isRequiredByHintOrAnnotation( hints ) )
		{
			// Required from hints or annotation is ignored in SEARCH mode.
			beanCmp.setRequired( true );
		}
		else
		{
			//may still be required when user force it using annotation
			final PresentationChild presentationChild = beanBp.getPresentationChild( hints );
			// FORCE_REQUIRED is checked in the else branch, which SEARCH mode also reaches, so it
			// makes a search field required too.
			final boolean forceRequired = ( null != presentationChild)
					&& PresentationChild.Attributes.FORCE_REQUIRED.in( presentationChild.value() );
			if ( forceRequired )
			{
				beanCmp.setRequired( true );
			}
		}

		final Size size = beanBp.getSize( hints );
		if ( size != null )
		{
			final int[] sizes = size.value();
			// One size value sets columns only; two set columns then rows, e.g. {40, 5} gives 40
			// columns and 5 rows; any other count is ignored.
			if ( sizes.length == 1 )
			{
				beanCmp.setColumns( sizes[ 0 ] );
			}
			else if ( sizes.length == 2 )
			{
				beanCmp.setColumns( sizes[ 0 ] );
				beanCmp.setRows( sizes[ 1 ] );
			}
		}

	}

}
