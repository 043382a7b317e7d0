package net.sf.elvono.components.styles;

public class ImageStyle implements Style {

	private String path;
	private String alt;
	private int width;
	private int height;

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Width and height are set after this(path); the shorter constructors leave them at 0 and alt
	 * at null.
	 */
	public ImageStyle(String path, String alt, int width, int height) {
		this(path);
		this.alt = alt;
		this.width = width;
		this.height = height;
	}

	public ImageStyle(String path, String alt) {
		this(path);
		this.alt = alt;
	}

	/**
	 * @param path
	 */
	public ImageStyle(String path) {
		this.path = path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getPath() {
		return path;
	}

	public String getAlt() {
		return alt;
	}

}
