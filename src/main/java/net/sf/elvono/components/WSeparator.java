/*
 * Leaf component that draws a dividing line and carries a single optional no-border flag. It holds
 * no value, so the change, validation and clearing methods do nothing and it never reports changes
 * or parse errors.
 */
package net.sf.elvono.components;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.exceptions.ValidationException;
import net.sourceforge.renrorex.model.Identifier;

public class WSeparator extends WAbstractComponent {

	private static final long serialVersionUID = 1;

	/**
	 * Chains to the String constructor, so the name is trimmed before the flag is stored.
	 */
	public WSeparator(String name, Boolean withoutBorder) {
		this(name);
		this.withoutBorder = withoutBorder;
	}

	public WSeparator(Identifier name) {
		super(name);
	}

	public WSeparator(String name) {
		super(name);
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public void applyChanges(Object... changesArgs) {
	}

	@Override
	public void runValidator(Object... changesArgs) throws ValidationException {
	}

	@Override
	public void clearEntry() {
	}

	@Override
	public boolean hasParseErrors() {
		return false;
	}

	/**
	 * @return whether the separator is drawn without a border
	 */
	public Boolean getWithoutBorder() {
		// The stored Boolean may be null. The getter runs it through ObjectUtils.isTrue instead of
		// returning the field directly.
		return ObjectUtils.isTrue(withoutBorder);
	}

	/**
	 * @param withoutBorder
	 *            whether the separator is drawn without a border
	 */
	public void setWithoutBorder(Boolean withoutBorder) {
		this.withoutBorder = withoutBorder;
	}

	private Boolean withoutBorder;

}
