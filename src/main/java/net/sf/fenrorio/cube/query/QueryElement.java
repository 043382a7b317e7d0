package net.sf.fenrorio.cube.query;

import java.io.Serializable;

import net.sf.fenrorio.warehouse.Field;

/**
 * Element d'une requête (vue ou filtre) portant sur un champ du Cube.
 * The id is -1 until the Query assigns one (see Query.addView / addFilter).
 */
public abstract class QueryElement implements Serializable {

	static final long serialVersionUID = 270277L;
	
	private Field field;
	private int id = -1;
	
	public QueryElement() {
		super();
	}
	
	public QueryElement(Field field) {
		setField(field);
	}
	
	public QueryElement(Field field, int id) {
		setField(field);
		setId(id);
	}
	
	public Field getField() {
		return field;
	}
	
	public void setField(Field field) {
		this.field = field;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * @return the string code of this element, read back by its parse method
	 */
	public abstract String getCode();
}
