package net.sf.fenrorio.warehouse;

import java.io.Serializable;
import java.util.Collection;

/**
 * Common parent of Dimension and Measures: a named group of fields of a cube. The id is the
 * prefix of the ids of its fields (see Field.getId), the name is the one of the static field
 * declaring it in the table interface (set by TableFactory).
 */
public abstract class Hierarchy implements Serializable
{
	static final long serialVersionUID = 1;
	
	private String id;
	private String description;
	private String example;
	private String name;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the levels or measures of this hierarchy
	 */
	public abstract Collection<? extends Field> getFields();
	
	public abstract boolean isMeasure();
	
	public abstract boolean isTimeDimension();
}
