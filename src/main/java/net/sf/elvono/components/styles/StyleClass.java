package net.sf.elvono.components.styles;

/**
 * A style rendered as a CSS class name (its key). Equality is identity: two constants may share a
 * key and still be told apart (HIDE_LABEL and HIDE_LABEL_PRESERVE_FIELDSET).
 */
public class StyleClass implements IStyleClass {

	private final String key;

	public StyleClass(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

}
