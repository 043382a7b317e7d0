/*
 * ComponentException reports a component error and can also carry the names of the attributes
 * involved and an Identifier. Every setAttributes overload ends up filling the same String array
 * and returns this, so calls chain after construction. Method-name inputs are first turned into
 * capitalized property names.
 */
package net.sf.elvono.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvavex.tools.MethodNameInterfaceSupport;
import net.sourceforge.renrorex.model.Identifier;

public class ComponentException extends Exception {

	private static final long serialVersionUID = 1L;
	private String[] attributes;
	
	private Identifier iattribute;

	public Identifier getIAttribute() {
		return iattribute;
	}

	public void setIAttribute(Identifier iattribute) {
		this.iattribute = iattribute;
	}

	public ComponentException(String text) {
		super(text);
	}
	
	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}

	public String[] getAttributes() {
		return attributes;
	}

	public ComponentException setAttributes(String... attributes) {
		// Cloned so later changes to the caller's array do not reach the exception; null stays
		// null.
		this.attributes = null == attributes? null : attributes.clone();
		return this;
	}

	public ComponentException setAttributes(Collection<String> attributes) {
		this.attributes =  null == attributes? null : attributes.toArray(new String[0]);
		return this;
	}
	
	public ComponentException setAttributes(MethodNameInterface... attributes) {
		// Unlike the String overload, a null array is not mapped to null here, because
		// Arrays.stream needs a non-null array.
		var atts = Arrays.stream(attributes)
			.map(MethodNameInterfaceSupport::getCapitalizedPropertyName).toArray(String[]::new);
		return setAttributes(atts);
	}
	
	/**
	 * Named differently because it would share its erasure with setAttributes(Collection<String>).
	 */
	public ComponentException setAttributeNames(Collection<MethodNameInterface> attributes) {
		List<String> atts = attributes.stream()
			.map(MethodNameInterfaceSupport::getCapitalizedPropertyName).collect(Collectors.toList());
		return setAttributes(atts);
	}

	
}
