package com.ibm.as400.access;

/**
 * A program (*PGM object) listed by ProgramList. Not part of jt400.
 */
public class Program extends QsysObject {

	Program(ObjectDescription description) {
		super(description);
	}
}
