package com.ibm.as400.access;

/**
 * Description of a field that is a structure (AS400Structure) of other fields. jt400 has none;
 * it lives in jt400's package because FieldDescription can only be extended there. Like
 * ArrayFieldDescription, it has no DDS form.
 */
public class StructFieldDescription extends FieldDescription {

	static final long serialVersionUID = 1L;

	public StructFieldDescription(AS400Structure dataType, String name) {
		super(dataType, name);
	}

	@Override
	String[] getDDSDescription() {
		return null;
	}
}
