package com.ibm.as400.access;

/**
 * Lists the programs (*PGM objects) of a library, on the model of CommandList. Not
 * part of jt400.
 */
public class ProgramList {

	private final AS400 system;
	private final String library;
	private final String filter;

	/**
	 * @param filter a program name, a generic name ("ABC*") or "*ALL"
	 */
	public ProgramList(AS400 system, String library, String filter) {
		this.system = system;
		this.library = library;
		this.filter = filter;
	}

	public Program[] generateList() throws AS400Exception, AS400SecurityException, ErrorCompletingRequestException,
			InterruptedException, java.io.IOException, ObjectDoesNotExistException {
		ObjectDescription[] objects = QsysObject.list(system, library, filter, "*PGM");
		Program[] result = new Program[objects.length];
		for (int i = 0; i < objects.length; i++) {
			result[i] = new Program(objects[i]);
		}
		return result;
	}
}
