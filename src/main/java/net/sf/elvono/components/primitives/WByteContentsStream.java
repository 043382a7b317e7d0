/*
 * Wraps a ByteContents value as a component that ajax calls can read, replace and hide. Each ajax
 * setter updates local state first and then registers this component with the given listener, as
 * an output or hideable component.
 */
package net.sf.elvono.components.primitives;

import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.ajax.IHideableAjaxField;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sourceforge.renrorex.model.Identifier;

public class WByteContentsStream extends WPrimitiveComponent implements IEditableAjaxField, IHideableAjaxField{
	static final long serialVersionUID = 1L;
	
	private ByteContents contents;
	public ByteContents getContents() {
		return contents;
	}
	public void setContents(ByteContents image) {
		this.contents = image;
	}

	public WByteContentsStream(Identifier name, ByteContents image) {
		super(name);
		setContents(image);
	}
	public WByteContentsStream(String name, ByteContents image) {
		super(name);
		setContents(image);
	}

	@Override
	public ByteContents getAjaxValue() {
		return getContents();
	}

	@Override
	public void setAjaxValue(Object value, ActionListener_Ajax listener) {
		// The cast throws ClassCastException for any value that is not a ByteContents; null passes
		// through.
		setAjaxValue((ByteContents)value, listener);
	}

	public void setAjaxValue(ByteContents value, ActionListener_Ajax listener) {
		setContents(value);
		listener.addOutputComponent(this);
	}
	
	/**
	 * Starts visible and changes only through the setHidden methods.
	 */
	private boolean hidden = false;
	
	@Override
	public boolean isHidden() {
		return this.hidden;
	}
	
	@Override
	public WComponent setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}
	
	@Override
	public void setHidden(boolean hidden, ActionListener_Ajax actionListener) {
		setHidden(hidden);
		actionListener.addHideableComponent(this);
	}
	
	/**
	 * Returns true only when contents exist and their display-label flag is Boolean.TRUE; a null
	 * flag counts as false.
	 */
	public boolean displayLabel() {
		if (contents == null) return false;
		return Boolean.TRUE.equals(contents.getDisplayLabel());
	}
}
