package com.ibm.as400.access;

/**
 * A file (*FILE object) listed by FileList. Not part of jt400.
 */
public class File extends QsysObject {

	File(ObjectDescription description) {
		super(description);
	}
}
