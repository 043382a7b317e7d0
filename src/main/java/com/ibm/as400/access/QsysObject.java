package com.ibm.as400.access;

/**
 * An object of the IBM i library system (QSYS), as listed by the list classes of this package
 * written on the model of CommandList/Command (LibList, ProgramList, FileList). Not part of jt400.
 */
abstract class QsysObject {

	private final ObjectDescription description;

	QsysObject(ObjectDescription description) {
		this.description = description;
	}

	/**
	 * @return the integrated file system path, e.g. "/QSYS.LIB/MYLIB.LIB/MYPGM.PGM"
	 */
	public String getPath() {
		return description.getPath();
	}

	/**
	 * @return the text description of the object
	 */
	public String getDescription() throws AS400Exception, AS400SecurityException, ErrorCompletingRequestException,
			InterruptedException, java.io.IOException, ObjectDoesNotExistException {
		return description.getValueAsString(ObjectDescription.TEXT_DESCRIPTION);
	}

	/**
	 * Lists the objects of a type in a library.
	 *
	 * @param filter a name, a generic name ("ABC*") or "*ALL"
	 * @param type the object type, e.g. "*PGM"
	 */
	static ObjectDescription[] list(AS400 system, String library, String filter, String type) throws AS400Exception,
			AS400SecurityException, ErrorCompletingRequestException, InterruptedException, java.io.IOException,
			ObjectDoesNotExistException {
		ObjectList list = new ObjectList(system, library, filter, type);
		list.addObjectAttributeToRetrieve(ObjectDescription.TEXT_DESCRIPTION);
		try {
			list.load();
			return list.getObjects(0, list.getLength());
		} finally {
			list.close();
		}
	}
}
