/*
 * Supplies a map of named values through a single getter.
 */
package net.sf.elvavex.tools;

import java.util.Map;

public interface MockAnnotation {
	Map<String, Object> getValues();
}
