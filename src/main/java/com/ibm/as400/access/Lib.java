package com.ibm.as400.access;

/**
 * A library (*LIB object) listed by LibList. Not part of jt400.
 */
public class Lib extends QsysObject {

	Lib(ObjectDescription description) {
		super(description);
	}
}
