/*
 * Binds an editable UI field to a Model and buffers user input apart from it until applyChanges
 * writes it back. setValue validates a candidate value against the date range and the model's min
 * and max, stores it in inputValue, and marks the field dirty when it differs from the current
 * value. While the field is dirty, getValue serves the buffered value instead of the model's.
 * Entry type, formatter, alignment and width are derived from the model's type and, for a
 * PropertyModel, from annotations on its property. The Ajax, hiding and render-cache interfaces
 * work on this same state.
 */
package net.sf.elvono.components.primitives.editable;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.sql.Time;
import java.text.Format;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.primitives.ajax.ICacheableAjaxField;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.ajax.IHideableAjaxField;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.gui.Radio;
import net.sf.elvono.crud.annotations.gui.Stepper;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.crud.formaters.FormaterFactory;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * This component displays and allows to edit the value of a given
 * model. 
 */
public class WModelField<TValue> extends WPrimitiveComponent 
		implements IEditableAjaxField, IHideableAjaxField, ICacheableAjaxField {
	
	static final long serialVersionUID = 3690760600523192372L;
	
	/*
	 * Data model
	 */
	private Model<TValue> model;
	/**
	 * Passed to FormaterFactory only when the default formatter is built, so changing it after
	 * viewFormater has been cached has no effect.
	 */
	private String preferedFormatPattern;

	public static enum EntryType {
		/**
		 * Plain text input
		 */
		TEXT,
		/**
		 * Time input
		 */
		TIME, 
		/**
		 * Password text input 
		 */
		PASSWORD, 
		/**
		 * Button input that performs an action
		 */
		BUTTON,
		/**
		 * displays a list of allowed values
		 */
		LIST, 
		/**
		 * Date input
		 */
		DATE,
		/**
		 * Checkbox input
		 */
		BOOLEAN,
		/**
		 *  Progress Bar
		 */
		PROGRESS_BAR, 
		/**
		 * File upload Input
		 */
		FILE,
		
		/**
		 * Returned by getEntryType when the PropertyModel's property carries the Stepper or Radio
		 * annotation respectively.
		 */
		STEPPER,
		RADIO
	}
	
	/**
	 * Only the last fallback of getEntryType. Annotation-derived and type-derived kinds win, so a
	 * value set here is seen only when none of those rules match, for example PASSWORD on a String
	 * model with no allowed values.
	 */
	private EntryType entryType = EntryType.TEXT;
	private int columns;
	private boolean editable;
	private boolean required;
	private Format viewFormater;
	private Format editFormater;
	/**
	 * Set from outside through setParseErrors and reset by clearErrors; the field itself never
	 * sets it to true.
	 */
	private boolean parseErrors = false; 
	private int rows;
	/**
	 * While non-null, getText returns this raw text in preference to the formatted value.
	 */
	private String unvalidatedText;
	/**
	 * When true, inputValue shadows the model value in getValue and is pushed to the model by
	 * applyChanges; clearEntry resets both.
	 */
	private boolean isDirty = false;
	private TValue inputValue;
	private int maxLength;
	private String placeHolder;
	private String mask;
	/**
	 * Stored and returned as given; setValue does not reset it, so the caller must refresh it when
	 * the value changes.
	 */
	private String cachedRenderedValue;

	

	public WModelField(Identifier name, Model<TValue> model){
		this(name, model, null, EntryType.TEXT);
		
	}
	
	public WModelField(Identifier name, Model<TValue> model, EntryType entryType){
		
		this(name, model, null, entryType);
	}
	
	public WModelField(Identifier name, Model<TValue> model, String preferedFormatPattern ){
		
		this(name, model, preferedFormatPattern, EntryType.TEXT);
		
	}
	
	/**
	 * The entry type is stored before setup runs, and setup reads the model's type, so the model
	 * must be assigned first.
	 */
	public WModelField(Identifier name, Model<TValue> model, String preferedFormatPattern, EntryType entryType){
		
		super(name);
		this.model = model;
		setEntryType(entryType);
		//Check for dates
		setup(preferedFormatPattern);
		
	}
	
	public WModelField(String name, Model<TValue> model, EntryType entryType){
		
		this(name, model, null,  entryType);
		
	}
	
	public WModelField(String name, Model<TValue> model){
		
		this(name, model, null, EntryType.TEXT);
		
	}
	
	public WModelField(String name, Model<TValue> model, String preferedFormatPattern){
		
		this(name, model, preferedFormatPattern, EntryType.TEXT);
		
	}
	
	public WModelField(String name, Model<TValue> model, String preferedFormatPattern, EntryType entryType){
		
		super(name);
		this.model = model;
		setEntryType(entryType);
		//Check for dates
		setup(preferedFormatPattern);
		
	}

	public WModelField(Identifier name, Class<TValue> model, EntryType entryType){
		
		this(name, model, null, entryType);
	}
	
	public WModelField(Identifier name, Class<TValue> model){
		this(name, model, null, EntryType.TEXT);
		
	}
	
	public WModelField(Identifier name, Class<TValue> model, String preferedFormatPattern){
		
		this(name, model, preferedFormatPattern, EntryType.TEXT);
		
	}
	
	/**
	 * Wraps the given class in a new ValuedModel; the remaining steps match the Model-based
	 * constructors.
	 */
	public WModelField(Identifier name, Class<TValue> model, String preferedFormatPattern, EntryType entryType){
		
		super(name);
		this.model = new ValuedModel<TValue>(model);
		setEntryType(entryType);
		setup(preferedFormatPattern);
		
	}
	
	public WModelField(String name, Class<TValue> model){
		this(name, model, null, EntryType.TEXT);
		
	}
	
	public WModelField(String name, Class<TValue> model,  String preferedFormatPattern){
		
		this(name, model, preferedFormatPattern, EntryType.TEXT);
		
	}
	
	public WModelField(String name, Class<TValue> model,  String preferedFormatPattern, EntryType entryType){
		
		super(name);
		this.model = new ValuedModel<TValue>(model);
		setEntryType(entryType);
		//Check for dates
		setup(preferedFormatPattern);
		
	}
	

	/**
	 * Also drops the parse-error flag so hasParseErrors reports false after errors are cleared.
	 */
	@Override
	public WComponent clearErrors() {
		parseErrors = false;
		return super.clearErrors();
	}
	
	public Object convert(Object parseObject) {
		return FormaterFactory.convert(model, parseObject);
	}
	
	

	protected String format(final Locale locale) {
		return format(locale, getValue());
	
	}
	
	/**
	 * Without a formatter String.valueOf is used, so a null value becomes the text "null"; getText
	 * avoids this by returning an empty string for null.
	 */
	public String format(final Locale locale, TValue value) {
        if (getFormater(locale) != null) {
            return getFormater(locale).format(value);
        }
        else {
        
            return String.valueOf(value);
        }

	}
	
	public Map<String, TValue> getAllowedValues() {
		return model.getAllowedValues();
	}
	
	public Map<TValue, Object> getDisplayValues() {
		return model.getDisplayValues();
	}
	
	public Map<TValue, Object> getGroupValues() {
		return model.getGroupValues();
	}
	
	public int getColumns() {
		return columns;
	}
	
	
	/**
	 * For Money types the current value is passed along with the type so the factory can use it;
	 * for every other type the value argument is null.
	 */
	protected Format getDefaultFormater(final Locale locale) {
		Class<?> type = model.getType();
		//Money values are passed to the formater along with their type.
		Object value = null;
		if(null != type && Money.class.isAssignableFrom(type))
			value = getValue();
        return FormaterFactory.getFormater(type, preferedFormatPattern, locale, value);
    }

	/**
	 * Checks run in a fixed precedence: Stepper, Radio, enum property, non-empty allowed values,
	 * Time, Date (with Temporal TIME turning it into TIME), DateMonthYear, Boolean, FileUpload,
	 * and finally the stored entryType.
	 */
	public EntryType getEntryType() {
		
		if (getModel() instanceof PropertyModel){
			PropertyModel prop = (PropertyModel)getModel();
			MetaProperty meta  = prop.getProperty();
			if(meta.getAnnotation(Stepper.class) != null)
				return EntryType.STEPPER;
			if( meta.getAnnotation(Radio.class) != null)
				return EntryType.RADIO;
			if (prop.getType().isEnum() )
				return EntryType.LIST;
		}
		//By default, if there is some defined value, then the EntryType is LIST
		if(getAllowedValues() != null && getAllowedValues().size() > 0)
			return EntryType.LIST;
		
		// Must come before the Date check because java.sql.Time is a subclass of java.util.Date
		// and would otherwise be treated as DATE.
		if (Time.class.isAssignableFrom(model.getType()))
		    return EntryType.TIME;
			
	    if (Date.class.isAssignableFrom(model.getType())){
	        //Check annotation:
	        if(getModel() instanceof PropertyModel){
	            // A plain Date property annotated with Temporal TIME is edited as a time; any
	            // other temporal value falls through to DATE.
	            Temporal temporal = ((PropertyModel)getModel()).getProperty().getAnnotation(Temporal.class);
	            if(temporal != null){
	            	if(temporal.value().equals(TemporalType.TIME))
	            		return EntryType.TIME;
	            }
	        }
			return EntryType.DATE;
	    }
	    
	    if (DateMonthYear.class.isAssignableFrom(model.getType()))
			return EntryType.DATE;

		if (Boolean.class.isAssignableFrom(model.getType()))
		    return EntryType.BOOLEAN;
		  
		if (FileUpload.class.isAssignableFrom(model.getType()))
			return EntryType.FILE;
		  
		return entryType;
	}
	
	
	/**
	 * An edit formatter is used only while the field is editable. Otherwise the view formatter is
	 * used, and the first default built is cached, so the locale of the first call fixes it for
	 * later calls.
	 */
	public final Format getFormater(final Locale locale) {
        if (isEditable() && editFormater != null) {
            return editFormater;
        } else if (viewFormater != null){
        	
            return viewFormater;
        }
        else {
            viewFormater = getDefaultFormater(locale);
            return viewFormater;
        }
    }
	
	public Model<TValue> getModel() {
		return model;
	}
	
	public String getPreferedFormatPattern() {
		return preferedFormatPattern;
	}

	
	public int getRows() {
		return rows;
	}
	
	/**
	 * Priority is raw unvalidated text, then the formatted value, then an empty string when the
	 * value is null.
	 */
	@Deprecated
	public final String getText(final Locale locale) {
        if (unvalidatedText != null) {
            return unvalidatedText;
        }

        if (getValue() != null) {
            return format(locale);
        } else {
            return "";
        }
    }
	
	public String getUnvalidatedText() {
        return unvalidatedText;
    }
	
	/**
	 * Before any change this reads through to the model; after a differing setValue or a
	 * flagAsDirty it returns the buffered input.
	 */
	public TValue getValue() {
		
		 if(isDirty)
			 return inputValue;
		 else {
			 return model.getValue();
		 }
	       
	}
	
	@Override
	public boolean hasChanges() {
	
        return isDirty;
	}
	
	@Override
	public boolean hasParseErrors() {
		return parseErrors;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public WModelField<TValue> setColumns(int columns) {
		this.columns = columns;
		return this;
	}
	
	
	
	public WModelField<TValue> setEditable(boolean editable) {
		this.editable = editable;
		
		return this;
	}
	
	public void setEditFormater(Format editFormater) {
		this.editFormater = editFormater;
	}
	
	public void setEntryType(EntryType entryType) {
		this.entryType = entryType;
	}
	
	public void setParseErrors(boolean parseErrors) {
		this.parseErrors = parseErrors;
	}
	
	public void setPreferedFormatPattern(String preferedFormatPattern) {
		this.preferedFormatPattern = preferedFormatPattern;
	}
	
	public WModelField<TValue>  setRequired(boolean required) {
		
		this.required = required;
		return this;
	}
	
	public WModelField<TValue> setRows(final int rows) {
		this.rows = rows;
		return this;
	}
	
	public void setUnvalidatedText(String text) {
        unvalidatedText = text;
    }

	/**
	 * Date models get 10 columns, numbers are right-aligned, and file uploads are left-aligned and
	 * tagged as the FileUpload special component type.
	 */
	private void setup(String preferedFormatPattern) {
		// Check for dates
		if (model != null
				&& Date.class.isAssignableFrom(model.getType()) ) {
			setColumns(10);
		}
		
		setPreferedFormatPattern(preferedFormatPattern);
		if(Number.class.isAssignableFrom(model.getType()))
			setAlignement(Alignement.RIGHT);
		
		if(FileUpload.class.isAssignableFrom(model.getType())){
			setAlignement(Alignement.LEFT);
			addSpecialComponentType(SpecialComponentTypes.FileUpload);
		}
		
	}
	
	/**
	 * A value that fails validation adds an error and leaves both inputValue and the dirty flag
	 * unchanged.
	 */
	public WModelField<TValue> setValue(final TValue value) {
		
		try{
			validateValue(value);
			TValue previousValue = getValue();
			
			// The comparison runs against getValue, so on a clean field with model value "a",
			// setValue("a") stores the input but leaves isDirty false, and getValue keeps reading
			// the model.
			if(!ObjectUtils.equalsObjDateBgD(previousValue, value)){
				isDirty = true;
			}
			inputValue = value;
		}
		catch(ValidationException e){
			// The component's own message object is preferred; the localized exception text is
			// used only when it is absent.
			if(e.getIMessage() != null)
				addError(e.getIMessage());
			else
				addError(e.getLocalizedMessage());
			
		}
		
		
		return this;
	}
	
	/*
	 * @return true if and only if value has changed 
	 */
	public boolean isDirty(){
		return isDirty;
	}
	
	/**
     * Provides access to the value entered by the user.
     *
     * @return the value the user has entered or null.
     */
    public TValue getInputValue() {
        return inputValue;
    }
    
    /**
     * 1 Jan 1800 at midnight in the default time zone.
     */
    private static final Date LOWER_LIMIT = new GregorianCalendar(1800, Calendar.JANUARY, 1).getTime(); 
    /**
     * Upper bound for DATE entries; validateValue rejects only dates strictly after it or strictly
     * before LOWER_LIMIT, so both limits themselves are accepted.
     */
    private static final Date HIGHTER_LIMIT = new GregorianCalendar(9999, Calendar.JANUARY, 1).getTime();
    
	
	/**
	 * Null values pass every check. The date range applies only when the entry type resolves to
	 * DATE; the min and max bounds apply to any Comparable value.
	 */
	private void validateValue(TValue value) throws ValidationException {		
		//Check that type is included in model boundaries, if any.
		if(getEntryType() == EntryType.DATE && value != null && value instanceof Date){
			//Check for min and max values.
			Date d  = (Date)value;
			if(d.after(HIGHTER_LIMIT) || d.before(LOWER_LIMIT))
				throw new ValidationException("La date doit être comprise entre le 1/01/1800 et " +
						"le 1/01/9999");
		}
		// The value is compared against the model bounds with its own compareTo, so it throws when
		// it falls below getMinValue or above getMaxValue.
		if(value != null && value instanceof Comparable){
			Comparable<Object> comparable = (Comparable<Object>)value;
			if(model.getMinValue() != null){
				int c = comparable.compareTo(model.getMinValue());
				if(c < 0)
					throw new ValidationException("La valeur doit être supérieure ou égale à " 
							+ model.getMinValue());
					
			}
			if(model.getMaxValue() != null){
				int c = comparable.compareTo(model.getMaxValue());
				if(c > 0)
					throw new ValidationException("La valeur doit être inférieure ou égale à " 
							+ model.getMaxValue());
				
			}	
		}
	 
	}

	public void setViewFormater(Format format) {
		viewFormater = format;
	}

	
	/**
	 * A clean field writes nothing, so the model keeps its value; the extra arguments are passed
	 * through to Model.setValue unchanged.
	 */
	@Override
	public void applyChanges(Object ... changesArgs) {
		if(isDirty){
			model.setValue(inputValue, changesArgs);
		}
		
	}

	/**
	 * A dirty PropertyModel field reports exactly one parent-to-property pair. It reports none
	 * when the field is clean or the property is null; other model kinds defer to the superclass.
	 */
	@Override
	public Multimap<Object, MetaProperty> getChangedProperties() {
		if(!isDirty)
			return Multimaps.forMap(Collections.<Object, MetaProperty>emptyMap());
		if(model instanceof PropertyModel){
			PropertyModel propertyModel = (PropertyModel)model;
			
			MetaProperty prop = propertyModel.getProperty();
			Object parent = propertyModel.getParent();
			
			if(null == prop)
				return Multimaps.forMap(Collections.<Object, MetaProperty>emptyMap());
			return Multimaps.forMap(Collections.<Object, MetaProperty>singletonMap(parent, prop));
		}
		else 
			return super.getChangedProperties();
	}
	
	/**
     * resets changeable entries to their pre-changed state
     */
    @Override
    public void clearEntry() {
        // Afterwards getValue reads the model again, which discards any pending input.
        if (isDirty) {
            inputValue = null;
            isDirty = false;
        }
    }
    
	/**
	 * Copies the current model value into the buffer, so a later applyChanges writes it back even
	 * though the user typed nothing. A non-settable model only logs an error and stays clean.
	 */
	public void flagAsDirty() {
		if(!isDirty){
			if(isSettable()){
				isDirty = true;
				inputValue = model.getValue();
			}
			else
				JCrudLogger.error("Cannot flag as dirty a non settable property: " + model);
		}
	}

	/**
	 * Only a PropertyModel whose property has a setter for its parent counts as settable; every
	 * other model returns false.
	 */
	private boolean isSettable() {
		if(model instanceof PropertyModel){
			PropertyModel pm = (PropertyModel)model;
			return pm.getProperty().getAccessors().hasSet(pm.getParent());
		}
		return false;
	}

	@Override
	public TValue getAjaxValue() {
		return getValue();
	}

	/**
	 * Clearing the dirty flag first makes setValue compare against the model value rather than an
	 * earlier input. The field is then queued as output so the listener re-renders it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setAjaxValue(Object value, ActionListener_Ajax listener) {
		isDirty = false;
		setValue((TValue)value);
		listener.addOutputComponent(this);
		
	}
	
	private boolean hidden = false;
	
	/**
	 * A non-editable FILE field switches itself to hidden. This sticks: it stays hidden until
	 * setHidden(false) is called, even after it becomes editable again.
	 */
	@Override
	public boolean isHidden() {
		//Hack to hide a file upload form when it is not editable:
		if(!isEditable() && EntryType.FILE.equals(getEntryType()) )
			setHidden(true);
		return hidden;
	}

	@Override
	public WComponent setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	/**
	 * Queues the component on the listener so the hide or show state is sent with the Ajax
	 * response.
	 */
	@Override
	public void setHidden(boolean hidden, ActionListener_Ajax actionListener) {
		setHidden(hidden);
		actionListener.addHideableComponent(this);
		
	}

	@SuppressWarnings("unchecked")
	public Object preprocess(Object value) {
		return model.preprocess(value);
	}
	
	public void setModel(Model<TValue> model){
		this.model = model;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public String getCachedRenderedValue() {
		return cachedRenderedValue;
	}

	@Override
	public void setCachedRenderedValue(String cachedRenderedValue) {
		this.cachedRenderedValue = cachedRenderedValue;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String substitute) {
		this.placeHolder = substitute;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	

}
