package net.sf.elvono.components;

import java.io.Serializable;

/**
 * A named script attached to a field, copied from the annotation
 * {@link net.sf.elvono.crud.annotations.gui.ActionScript}. The code is a MessageFormat pattern:
 * {i} is replaced by the oid of the sibling field named vars[i].
 */
public class ActionScript implements Serializable {

	static final long serialVersionUID = 1L;

	private String name;
	private String code;
	private String[] vars;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String[] getVars() {
		return vars;
	}

	public void setVars(String[] vars) {
		this.vars = vars;
	}

}
