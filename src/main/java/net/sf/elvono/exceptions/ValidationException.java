/*
 * Validation error raised on components, which can also hold attribute names, nested
 * ValidationException causes, an internationalized message and an entity. Every constructor chains
 * to the String or InternationalizedText base constructor, which starts the attributes as an empty
 * array, and then applies causes or attributes on top. The setters return this, with the attribute
 * setters narrowing the parent's return type, so calls can be chained.
 */
package net.sf.elvono.exceptions;

import java.util.Collection;
import java.util.Locale;

import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvono.components.ComponentException;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sourceforge.renrorex.model.Identifier;

/**
 * Validation exception, optionally carrying nested causes and an internationalized message.
 *
 */
public class ValidationException extends ComponentException {
	static final long serialVersionUID = 1L;
	
	private ValidationException[] causes;
	private InternationalizedText iMessage;

	private Object entity;
	
	public ValidationException(InternationalizedText message, Collection<ValidationException> causes) {
		this(message);
		this.setCauses(causes);
	}
	public ValidationException(InternationalizedText message, Identifier attribute) {
		this(message);
		this.setIAttribute(attribute);
	}

	public ValidationException(InternationalizedText message) {
		// The base message is fixed in the default locale at construction; iMessage keeps the text
		// itself so it can be rendered in other locales later.
		super(message.getLangage(Locale.getDefault()).getText());
		this.setIMessage(message);
		// Attributes start as an empty array; constructors that take attributes replace it after
		// this call returns.
		setAttributes(new String[0]);					
	}
	public ValidationException(String message, ValidationException... causes) {
		this(message);
		this.setCauses(causes);
	}
	public ValidationException(String message, Identifier attribute) {
		this(message);
		this.setIAttribute(attribute);
	}

	public ValidationException(String message) {
		super(message);
		setAttributes(new String[0]);					
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
		setAttributes(new String[0]);					
	}

	public ValidationException(String message, Throwable cause, String... attributes) {
		this(message,cause);
		setAttributes(attributes);
	}

	public ValidationException(String message, String... attributes) {			
		this(message);
		setAttributes(attributes);					
	}
	
	public ValidationException(String message, Collection<String> attributes) {			
		this(message);
		setAttributes(attributes);					
	}
	public ValidationException(InternationalizedText message, String... attributes) {			
		this(message);
		setAttributes(attributes);					
	}
	public ValidationException(String message, MethodNameInterface ...attributes) {			
		this(message);
		setAttributes(attributes);					
	}
	@Override
	public ValidationException setAttributes(String... attributes) {
		// Narrows the parent's return type so chained calls stay typed as ValidationException; the
		// cast throws ClassCastException if the parent returns an object of another type.
		return (ValidationException) super.setAttributes(attributes);
	}

	@Override
	public ValidationException setAttributes(Collection<String> attributes) {
		return (ValidationException) super.setAttributes(attributes);
	}

	@Override
	public ValidationException setAttributes(MethodNameInterface... attributes) {
		return (ValidationException) super.setAttributes(attributes);
	}
	@Override
	public ValidationException setAttributeNames(Collection<MethodNameInterface> attributes) {
		return (ValidationException) super.setAttributeNames(attributes);
	}
	public ValidationException[] getCauses() {
		return causes;
	}
	/**
	 * Keeps the given array as is; a call with no arguments stores an empty array, while getCauses
	 * stays null until one of these setters runs.
	 */
	public ValidationException setCauses(ValidationException ... exceptions) {
		this.causes = exceptions;
		return this;
	}	
	public ValidationException setCauses(Collection<ValidationException> exceptions) {
		// Copies the collection into a new array; a null collection throws NullPointerException.
		this.causes = exceptions.toArray(new ValidationException[]{});
		return this;
	}


	public InternationalizedText getIMessage() {
		return iMessage;
	}
	public void setIMessage(InternationalizedText message) {
		iMessage = message;
	}
	
	public Object getEntity() {
		return entity;
	}
	
	public void setEntity(Object entity) {
		this.entity = entity;
	}

}
