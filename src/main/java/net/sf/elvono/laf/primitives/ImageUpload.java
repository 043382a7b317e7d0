package net.sf.elvono.laf.primitives;

/**
 * Upload of an image whose size in pixels must stay within bounds, set by a subclass. A bound of
 * 0 or less is not checked. Sizes are given height first, then width.
 */
public class ImageUpload extends FileUpload {

	protected int minHeight;
	protected int minWidth;
	protected int maxHeight;
	protected int maxWidth;
	protected boolean displayImage;

	/**
	 * @return true when the image is at least minHeight high and minWidth wide
	 */
	public boolean checkMinDimensions(int height, int width) {
		return (minHeight <= 0 || height >= minHeight) && (minWidth <= 0 || width >= minWidth);
	}

	/**
	 * @return true when the image is at most maxHeight high and maxWidth wide
	 */
	public boolean checkMaxDimensions(int height, int width) {
		return (maxHeight <= 0 || height <= maxHeight) && (maxWidth <= 0 || width <= maxWidth);
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * @return true to show the uploaded image under the upload field
	 */
	public boolean isDisplayImage() {
		return displayImage;
	}
}
