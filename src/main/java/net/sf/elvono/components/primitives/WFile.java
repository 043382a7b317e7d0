/*
 * Component describing a file by URL, a Serializable payload, a key and an auto-open flag.
 * Constructors take either a String or an Identifier name, and the fluent setters return this so
 * calls can be chained.
 */
package net.sf.elvono.components.primitives;

import java.io.Serializable;

import net.sourceforge.renrorex.model.Identifier;

public class WFile extends WPrimitiveComponent {
	
	static final long serialVersionUID = 4121133649615140921L;
	
	private String url;

	/**
	 * Protected, so subclasses can read or replace the payload directly; getFile and setFile
	 * expose the same field.
	 */
	protected Serializable value;

	private String key;
	
	public WFile(String name) {
		super(name);
	}

	public WFile(String name, String url, Serializable file) {
		this(name, url);
		this.value = file;
	}
	
	public WFile(String name, String url) {
		super(name);
		this.url = url;
	}
	
	public WFile(Identifier name) {
		super(name);
	}

	public WFile(Identifier name, String url, Serializable file) {
		this(name, url);
		this.value = file;
	}
	
	public WFile(Identifier name, String url) {
		super(name);
		this.url = url;
	}

	public Serializable getFile() {
		return this.value;
	}

	public String getUrl() {
		return this.url;
	}

	public WFile setFile(Serializable file) {
		this.value = file;
		return this;
	}
	
	public WFile setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getKey() {
		return key;
	}

	public WFile setKey(String key) {
		this.key = key;
		return this;
	}
	
	/**
	 * Defaults to false; unlike the other setters, setAutoOpen returns nothing and cannot be
	 * chained.
	 */
	private boolean autoOpen = false;

	public boolean isAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}
	

}
