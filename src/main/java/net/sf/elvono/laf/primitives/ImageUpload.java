package net.sf.elvono.laf.primitives;

/**
 * Upload of an image whose size in pixels must stay within bounds. A bound of 0 or less is not
 * checked. Sizes are given height first, then width.
 */
public class ImageUpload extends FileUpload {

	private final int minHeight;
	private final int minWidth;
	private final int maxHeight;
	private final int maxWidth;
	private boolean displayImage;

	public ImageUpload(String[] allowedExtensions, Long sizeMax, int minHeight, int minWidth, int maxHeight, int maxWidth) {
		super(allowedExtensions, sizeMax);
		this.minHeight = minHeight;
		this.minWidth = minWidth;
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}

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

	public ImageUpload setDisplayImage(boolean displayImage) {
		this.displayImage = displayImage;
		return this;
	}
}
