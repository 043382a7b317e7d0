package com.ibm.as400.access;

/**
 * Lists the files (*FILE objects) of a library, on the model of CommandList. Not
 * part of jt400.
 */
public class FileList {

	private final AS400 system;
	private final String library;
	private final String filter;

	/**
	 * @param filter a file name, a generic name ("ABC*") or "*ALL"
	 */
	public FileList(AS400 system, String library, String filter) {
		this.system = system;
		this.library = library;
		this.filter = filter;
	}

	public File[] generateList() throws AS400Exception, AS400SecurityException, ErrorCompletingRequestException,
			InterruptedException, java.io.IOException, ObjectDoesNotExistException {
		ObjectDescription[] objects = QsysObject.list(system, library, filter, "*FILE");
		File[] result = new File[objects.length];
		for (int i = 0; i < objects.length; i++) {
			result[i] = new File(objects[i]);
		}
		return result;
	}
}
