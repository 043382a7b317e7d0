package net.sf.elvono.components.primitives.number;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sourceforge.renrorex.model.Identifier;

/**
 * Type spécifique pour la gestion numérique d'une saisie.
 */
public class WNumberField<T extends Number> extends WModelField<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param clazz
	 */
	public WNumberField(Identifier name, Class<T> clazz) {
		super(name, clazz);
		// Numeric entries default to ten columns and right alignment so digits line up; all four
		// constructors repeat these two settings.
		setColumns(10);
		setAlignement(WComponent.Alignement.RIGHT);
	}

	/**
	 * @param name
	 * @param clazz
	 * @param value
	 */
	public WNumberField(Identifier name, Class<T> clazz, T value) {
		super(name, clazz);
		// The value is set only after the parent constructor, which receives just the name and
		// type.
		setValue(value);
		setColumns(10);
		setAlignement(WComponent.Alignement.RIGHT);
	}

	/**
	 * @param name
	 * @param clazz
	 */
	public WNumberField(String name, Class<T> clazz) {
		super(name, clazz);
		setColumns(10);
		setAlignement(WComponent.Alignement.RIGHT);
	}

	/**
	 * @param name
	 * @param clazz
	 * @param value
	 */
	public WNumberField(String name, Class<T> clazz, T value) {
		super(name, clazz);
		setValue(value);
		setColumns(10);
		setAlignement(WComponent.Alignement.RIGHT);
	}

}
