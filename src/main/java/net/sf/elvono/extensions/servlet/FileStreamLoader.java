/*
 * Opens named resources relative to a base directory, joining directory and name with a slash.
 * When a class was given, it uses that class's resource lookup; otherwise it reads straight from
 * the file system.
 */
package net.sf.elvono.extensions.servlet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileStreamLoader  implements StreamLoader{
	private final String directory;
	private Class loader;
	
	public FileStreamLoader(Class loader, String directory) {
		this.directory=directory;
		this.loader=loader;
	}
	public FileStreamLoader(String directory) {
		this.directory=directory;
	}
	/**
	 * With an empty directory the lookup path becomes "/" + name, e.g. "x.css" turns into
	 * "/x.css", which Class resource lookup resolves from the classpath root.
	 */
	public FileStreamLoader(Class loader) {
	  this.loader = loader;
	  this.directory = "";
  }


	public InputStream getLocalResourceAsStream(String name) {
		try {
			if (loader != null)
				return loader.getResourceAsStream(directory+"/"+name);
			return new FileInputStream(directory+"/"+name);
		} catch (Exception e) {
			throw new RuntimeException("Unable to load "+directory+"/"+name , e);
		} 
	}

	public URL getLocalResource(String name) { 
		try {
			if (loader != null)
				return loader.getResource( directory+"/"+name );
				
			// Without a class the directory must itself form a valid URL prefix; otherwise the
			// MalformedURLException is wrapped in a RuntimeException.
			return new URL(directory+"/"+name);
		} catch (MalformedURLException e) {
			throw new RuntimeException("Unable to load "+directory+"/"+name , e);
		} 
	}
	

}
