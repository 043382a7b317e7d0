package com.ibm.as400.access;

/**
 * Lists the libraries (*LIB objects) of a library, QSYS for all of them, on the model of
 * CommandList. Not part of jt400.
 */
public class LibList {

	private final AS400 system;
	private final String library;
	private final String filter;

	/**
	 * @param filter a library name, a generic name ("ABC*") or "*ALL"
	 */
	public LibList(AS400 system, String library, String filter) {
		this.system = system;
		this.library = library;
		this.filter = filter;
	}

	public Lib[] generateList() throws AS400Exception, AS400SecurityException, ErrorCompletingRequestException,
			InterruptedException, java.io.IOException, ObjectDoesNotExistException {
		ObjectDescription[] objects = QsysObject.list(system, library, filter, "*LIB");
		Lib[] result = new Lib[objects.length];
		for (int i = 0; i < objects.length; i++) {
			result[i] = new Lib(objects[i]);
		}
		return result;
	}
}
