/*
 * Describes a map type as a MetaClass of kind MAP, with key and value metadata supplied through
 * setters after construction.
 */
package net.sourceforge.renrorex.model;

/**
 * A MetaDefition for MAP.
 * 
 */
public class MetaMap extends MetaClass {

	private MetaClass keyType;
	private MetaClass valueType;

	/**
	 * Returns the supposed KeyType.
	 */
	public MetaClass getKeyType() {
		return keyType;
	}

	/**
	 * Defines the supposed keyType.
	 */
	public void setKeyType(MetaClass keyType) {
		this.keyType = keyType;
	}

	public MetaMap(Class<?> reference) {
		super(Type.MAP, reference);
	}

	public MetaClass getValueType() {
		return valueType;
	}

	public void setValueType(MetaClass valueType) {
		this.valueType = valueType;
	}

	@Override
	public String toTXT(int level) {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toTXT(level));
		sb.append("\n");
		for (int i = 0; i < level + 1; i++)
			sb.append("   ");
		// Only the value type is rendered, on a new line indented three spaces per level plus one;
		// valueType must be set first.
		sb.append(valueType.toTXT(level + 1));
		return sb.toString();
	}

}
