/*
 * Ordered set of batch classes that BatchMenu.buildFrom iterates; classes come out in constructor
 * order, and a class given twice appears once.
 */
package net.sf.elvono.crud.tools.batchmenu;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class BatchStore implements Iterable<Class<?>> {
	
	private final Set<Class<?>> classes ;
	
	public BatchStore(Class<?>... classes) {
		this.classes = new LinkedHashSet<Class<?>>(Arrays.asList(classes));
	}

	@Override
	public Iterator<Class<?>> iterator() {
		return classes.iterator();
	}
}
