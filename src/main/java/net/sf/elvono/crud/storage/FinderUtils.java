/*
 * Closes a finder and ignores any exception; null or already closed finders are skipped.
 */
package net.sf.elvono.crud.storage;

import net.sf.elvono.crud.builder.Finder;

public class FinderUtils {
	
	public static void closeQuietly (Finder f) {
		if (null == f)
			return;
		
		try {
			if (f.isClosed())
				return;
			f.close();
		} catch (Exception e) {
			//ignore
		}
	}

}
