package net.sf.elvono.components.transfert;

import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.exceptions.ValidationException;
import net.sourceforge.renrorex.model.Identifier;

/**
 * The sole purpose of this component is to display something even if any
 * component's container have no input / output value.
 */
public class WConversationParameter extends WAbstractComponent {

	private static final long serialVersionUID = 1L;

	public WConversationParameter() {
		// The default name joins nanoTime and a random double so separate instances get distinct
		// names in practice.
		super(System.nanoTime() + "" + Math.random());
	}

	/**
	 * @param name
	 */
	public WConversationParameter(String name) {
		super(name);
	}

	/**
	 * @param name
	 */
	public WConversationParameter(Identifier name) {
		super(name);
	}

	/**
	 * This component holds no entry, so it never reports parse errors or changes, and the apply,
	 * validate and clear hooks do nothing.
	 */
	@Override
	public boolean hasParseErrors() {
		return false;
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

}
