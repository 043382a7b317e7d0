/*
 * Abstracts where named resources come from, as a stream or as a URL.
 */
package net.sf.elvono.extensions.servlet;

import java.io.InputStream;
import java.net.URL;

public interface StreamLoader {

	InputStream getLocalResourceAsStream(String name);

	URL getLocalResource(String name);
}
