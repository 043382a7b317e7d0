/*
 * Resolves resources first inside the web application through the servlet context and, when
 * nothing is found there, on the classpath via this class, returning null if neither has it.
 */
package net.sf.elvono.extensions.servlet;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

public class ServletStreamLoader implements StreamLoader{
	public ServletContext context;
	
	public ServletStreamLoader(ServletContext context) {
		this.context=context;
	}
	public InputStream getLocalResourceAsStream(String name) {
		// ServletContext resource paths must begin with "/", so "img/a.png" becomes "/img/a.png";
		// the same path is then absolute for the classpath fallback.
		if (!name.startsWith("/"))
			name = "/" + name;
		InputStream stream = context.getResourceAsStream(name);
		
		if(null == stream)
			stream=this.getClass().getResourceAsStream(name);
		
		return stream;		
	}

	public URL getLocalResource(String name) { 
		if (!name.startsWith("/"))
			name = "/" + name;
		try {
			final URL resource = context.getResource(name);
			if(null == resource)
				return getClass().getResource(name);
			return resource;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
	}
}
