package net.sf.elvono.laf.primitives;

import java.io.Serializable;

/**
 * Reference to an image: its URL, an optional size in pixels (null when not given, the browser then
 * uses the natural size) and an optional URL of a tooltip shown over it.
 */
public class Image implements Serializable {
	static final long serialVersionUID = 1L;

	private final String url;
	private final Integer width;
	private final Integer height;
	private String tooltipURL;

	public Image(String url) {
		this.url = url;
		this.width = null;
		this.height = null;
	}

	public Image(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	/**
	 * @return the URL whose contents are shown as a tooltip over the image, or null for none
	 */
	public String getTooltipURL() {
		return tooltipURL;
	}
}
