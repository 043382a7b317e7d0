package net.sf.elvono.crud;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.crud.builder.DisplayProperties;

/**
 * Represent an extra criteria used to extract data lines from database
 * 
 * 
 */
public class AdditionalEntry<TData> implements Model<TData> {

	public enum Operation {
		/**
		 * Text used for the comparison operator.
		 */
		Equal("="), LessEqual("<="), GreaterEqual(">="), Less("<"), Greater(">"), Like("like"),
		/**
		 * LikeUpper shares the text "like" with Like, so getValue alone cannot tell them apart.
		 * Compare the constants instead.
		 */
		LikeUpper("like");

		private String value;

		private Operation(String value) {
			setValue(value);
		}


		/**
		 * 
		 * @return the textual representation
		 */
		public String getValue() {
			return value;
		};


		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Attibute name like name, lastName, n.entity.date...
	 */
	private String attribute;
	/**
	 * Sentences to be joined previous to where like join n.entity person...
	 */
	private String join;
	/**
	 * True if the data is stored in a list
	 */
	private boolean isList;
	/**
	 * Name of the method to get the data of the attribute
	 */
	private String methodName;
	/**
	 * Operator used to compare the data
	 */
	private Operation operation;
	/**
	 * Map with valid elements
	 */
	private Map<java.lang.String, TData> allowedValues;
	/**
	 * Keyed by value, while allowedValues is keyed by string key. addAllowedValues fills both
	 * together.
	 */
	private Map<TData, Object> displayValues;
	/**
	 * Select extra attribute like from Person p join n.entity person where n.date="2012-1-1"
	 */
	private String from;
	/**
	 * Clause where
	 */
	private String where;
	/**
	 * Extra attributes to get from main query like select p.name
	 */
	private String select;
	/**
	 * Comment with the description of the entry
	 */
	private String comment;
	/**
	 * Data type of the entry. It drives getAllowedValues when no values were added.
	 */
	private Class<TData> type;
	private java.lang.String name;
	private TData value;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * Type of the aditional entry
	 */
	private Class<TData> attClass;

	public AdditionalEntry() {
		super();
	}

	/**
	 * Initialize the additional entry
	 * 
	 * @param name
	 *            see {@link #setName(String)}
	 * @param join
	 *            see {@link #setJoin(String)}
	 * @param attribute
	 *            see {@link #setAttribute(String)}
	 * @param type
	 *            the type of the data
	 */
	public AdditionalEntry(java.lang.String name, java.lang.String join,
			java.lang.String attribute, Class<TData> type) {
		// No operation is set here, so getOperation reports Equal.
		setName(name);
		setType(type);
		setAttribute(attribute);
		setJoin(join);
	}

	/**
	 * Initialize the additional entry with a default value
	 * 
	 * @param name
	 *            see {@link #setName(String)}
	 * @param join
	 *            see {@link #setJoin(String)}
	 * @param attribute
	 *            see {@link #setAttribute(String)}
	 * @param type
	 *            the type of the data
	 * @param value
	 *            the data itself
	 */
	public AdditionalEntry(java.lang.String name, java.lang.String join,
			java.lang.String attribute, Class<TData> type, TData value) {
		setName(name);
		setType(type);
		setAttribute(attribute);
		setJoin(join);
		setValue(value);
	}

	/**
	 * Initialize the additional entry with a comparison operator
	 * 
	 * @param name
	 *            see {@link #setName(String)}
	 * @param join
	 *            see {@link #setJoin(String)}
	 * @param attribute
	 *            see {@link #setAttribute(String)}
	 * @param type
	 *            the type of the data
	 * @param operation
	 *            the operator to compare the data
	 */
	public AdditionalEntry(java.lang.String name, java.lang.String join,
			java.lang.String attribute, Class<TData> type, Operation operation) {
		this(name, join, attribute, type);
		setOperation(operation);
	}

	/**
	 * 
	 * @param name
	 *            see {@link #setName(String)}
	 * @param join
	 *            see {@link #setJoin(String)}
	 * @param attribute
	 *            see {@link #setAttribute(String)}
	 * @param type
	 *            the type of the data
	 * @param attClass
	 *            class of the entity where to extract the data
	 * @param methodName
	 *            method name to extract the value
	 * @param isList
	 *            if true the method call returns a collection where to extract the values
	 */
	public AdditionalEntry(java.lang.String name, java.lang.String join,
			java.lang.String attribute, Class<TData> type, Class<TData> attClass,
			java.lang.String methodName, boolean isList) {
		// Reuses the basic constructor, then records where and how the value is extracted.
		this(name, join, attribute, type);
		setAttClass(attClass);
		setMethodName(methodName);
		setList(isList);
	}

	/**
	 * The name to show in the entry box
	 * 
	 * @return
	 */
	public java.lang.String getName() {
		return name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	/**
	 * The class expected by the user by of the data to return and compare in the query
	 * 
	 * @param type
	 */
	public void setType(Class<TData> type) {
		this.type = type;
	}

	@Override
	public Class<TData> getType() {
		return type;
	}

	@Override
	public TData getValue() {
		return value;
	}

	@Override
	public Object preprocess(Object value) {
		// Always returns null, whatever the input.
		return null;
	}

	@Override
	public void setValue(TData value, Object... args) {
		// Any extra arguments are ignored.
		this.value = value;
	}

	/**
	 * @param isList
	 *            the isList to set
	 */
	public void setList(boolean isList) {
		this.isList = isList;
	}

	/**
	 * @return the isList
	 */
	public boolean isList() {
		return isList;
	}

	/**
	 * @param attClass
	 *            the attClass to set
	 */
	public void setAttClass(Class<TData> attClass) {
		this.attClass = attClass;
	}

	/**
	 * @return the attClass compared with the field
	 */
	public Class<TData> getAttClass() {
		return attClass;
	}

	/**
	 * @param methodName
	 *            the methodName to set
	 */
	public void setMethodName(java.lang.String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the methodName
	 */
	public java.lang.String getMethodName() {
		return methodName;
	}

	/**
	 * @param allowedValues
	 *            the allowedValues to set
	 */
	public void setAllowedValues(Map<java.lang.String, TData> allowedValues) {
		this.allowedValues = allowedValues;
	}

	/**
	 * @param displayValues
	 *            the displayValues to set
	 */
	public void setDisplayValues(Map<TData, Object> displayValues) {
		this.displayValues = displayValues;
	}



	/**
	 * Add a valid value for this additional entry
	 * 
	 * @param key
	 *            the key of the value
	 * @param value
	 *            the value to set
	 * @param name
	 *            the description of the init
	 */
	public void addAllowedValues(java.lang.String key, TData value, Object name) {
		// Both maps are created lazily. LinkedHashMap keeps insertion order for display.
		if (allowedValues == null)
			allowedValues = new LinkedHashMap<>();
		if (displayValues == null)
			displayValues = new LinkedHashMap<>();

		// Reusing a key replaces its value but leaves the old value's display entry. For example,
		// ("a", X, "x") then ("a", Y, "y") gives allowedValues {a=Y} but displayValues {X=x, Y=y}.
		allowedValues.put(key, value);
		displayValues.put(value, name);
	}

	@Override
	public Map<java.lang.String, TData> getAllowedValues() {
		if (allowedValues == null) {
			// getType() must be non-null here. Enum types get their constants as allowed values.
			if (getType().isEnum() || Enum.class.isAssignableFrom(getType())) {
				if (allowedValues == null) {
					// The map is built once and kept, so later calls return the same map. For enum
					// Color {RED, GREEN} it gives {"RED"=RED, "GREEN"=GREEN}. displayValues is not
					// filled here.
					allowedValues = new LinkedHashMap<>(getType().getEnumConstants().length);
					for (Object o : (Object[]) getType().getEnumConstants()) {
						TData e = (TData) o;
						allowedValues.put(((Enum<?>) e).name(), e);
					}
				}
				// Non-enum types without added values get an empty immutable map, which is not
				// stored.
				return allowedValues;
			} else
				return Collections.emptyMap();
		}
		return allowedValues;
	}

	@Override
	public Map<TData, Object> getDisplayValues() {
		// Null until addAllowedValues or setDisplayValues is called.
		return displayValues;
	}

	@Override
	public Map<TData, Object> getGroupValues() {
		// Null means no grouping is offered.
		return null;
	}

	@Override
	public TData getMaxValue() {
		// Null means no upper bound.
		return null;
	}

	@Override
	public TData getMinValue() {
		// Null means no lower bound.
		return null;
	}

	@Override
	public DisplayProperties getProperties() {
		return null;
	}

	/**
	 * @return the operation
	 */
	public Operation getOperation() {
		// Falls back to Equal whenever no operation was set.
		if (operation == null) {
			// Default operation
			return Operation.Equal;
		}
		return operation;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	/**
	 * @return the from
	 */
	public java.lang.String getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(java.lang.String from) {
		this.from = from;
	}

	/**
	 * @return the join
	 */
	public java.lang.String getJoin() {
		return join;
	}

	/**
	 * @param join
	 *            the join to set
	 */
	public void setJoin(java.lang.String join) {
		this.join = join;
	}

	/**
	 * @return the where
	 */
	public java.lang.String getWhere() {
		return where;
	}

	/**
	 * @param where
	 *            the where to set
	 */
	public void setWhere(java.lang.String where) {
		this.where = where;
	}

	/**
	 * @return the select
	 */
	public java.lang.String getSelect() {
		return select;
	}

	/**
	 * @param select
	 *            the select to set
	 */
	public void setSelect(java.lang.String select) {
		this.select = select;
	}

	/**
	 * @return the comment
	 */
	public java.lang.String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(java.lang.String comment) {
		this.comment = comment;
	}
}
