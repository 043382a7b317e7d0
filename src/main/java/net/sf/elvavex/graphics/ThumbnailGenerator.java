package net.sf.elvavex.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Builds bounded thumbnails with AWT and writes them through ImageIO; every public method declares
 * Exception, so read, scale and write failures all reach the caller.
 */
public class ThumbnailGenerator {
	public enum Options {
		FIXED_SIZE, BLACK_BORDER, GRAY_BORDER, DRAW_SHADOW, RED_CROSS;

		/**
		 * Linear scan of the given options; an empty list matches nothing, and a null array throws
		 * NullPointerException.
		 */
		public boolean in(final Options... os) {
			if (os.length == 0) {
				return false;
			}

			for (final Options o : os) {
				if (o == this) {
					return true;
				}
			}

			return false;
		}
	}

	private static final Color GRAY_COLOR = new Color(11515320);

	public static String saveThumbnail(final File intputFile, final File outputFile, final String imageType, final int maxWidth,
			final int maxHeight, final float quality, final Options... options) throws Exception {
		// ImageIO.read returns null when no reader accepts the file, which later surfaces as a
		// NullPointerException during scaling.
		final BufferedImage source = ImageIO.read(intputFile);
		return saveThumbnail(source, outputFile, imageType, maxWidth, maxHeight, quality, options);
	}


	public static void saveThumbnailDrive(final BufferedImage source, final OutputStream outputFile, final String imageType,
			final int maxWidth, final int maxHeight, final int woffset, final int hoffset, final float quality) throws Exception {

		// Only the longer source side is fitted to its own limit, and there is no clamp here, so
		// small sources are enlarged. Example: 800x600 with max 200x200 gives factor 4 and
		// 200x150.
		double factor = 0;
		final double originalWidth = source.getWidth(null);
		final double originalHeight = source.getHeight(null);
		if (originalWidth > originalHeight) {
			factor = originalWidth / (maxWidth);
		} else {
			factor = originalHeight / (maxHeight);
		}
		final int newWidth = (int) Math.round(originalWidth / factor);
		final int newHeight = (int) Math.round(originalHeight / factor);

		final Image scaledInstance = source.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
		// Wrapping in ImageIcon waits for the asynchronous scaled image to load, so its pixels are
		// ready when drawn.
		final Image thumbnail = new ImageIcon(scaledInstance).getImage();

		// Create a buffered image and draw the thumbnail to it
		final BufferedImage image = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = image.getGraphics();

		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, maxWidth, maxHeight);

		// The canvas is always maxWidth x maxHeight; the picture is placed at the given offsets on
		// white and anything outside is cut off.
		graphics.drawImage(thumbnail, 0 + woffset, 0 + hoffset, null);

		final ImageOutputStream outputS = ImageIO.createImageOutputStream(outputFile);
		writeFileOS(outputS, imageType, quality, image);

	}

	public static void saveThumbnail(final File intputFile, final File[] outputFile, final String imageType, final int[] maxWidth,
			final int[] maxHeight, final float quality, final Options... options) throws Exception {
		final BufferedImage source = ImageIO.read(intputFile);
		// Only the two size arrays are compared; outputFile (and options in the overload below)
		// must have at least as many entries or the loop throws ArrayIndexOutOfBoundsException.
		if (maxWidth.length != maxHeight.length) {
			throw new IllegalArgumentException("maxWidth.lenght != maxHeight.lenght ");
		}
		// The source is decoded once and reused for every size.
		for (int i = 0; i < maxWidth.length; i++) {
			saveThumbnail(source, outputFile[i], imageType, maxWidth[i], maxHeight[i], quality, options);
		}
	}

	public static void saveThumbnail(final File intputFile, final File[] outputFile, final String imageType, final int[] maxWidth,
			final int[] maxHeight, final float quality, final Options[][] options) throws Exception {
		final BufferedImage source = ImageIO.read(intputFile);
		if (maxWidth.length != maxHeight.length) {
			throw new IllegalArgumentException("maxWidth.lenght != maxHeight.lenght ");
		}
		for (int i = 0; i < maxWidth.length; i++) {
			saveThumbnail(source, outputFile[i], imageType, maxWidth[i], maxHeight[i], quality, options[i]);
		}

	}

	public static String saveThumbnail(final Image source, final File outputFile, final String imageType, final int maxWidth,
			final int maxHeight, final float quality, final Options... options) throws Exception {
		final BufferedImage image = createThumbnail(source, maxWidth, maxHeight, options);
		writeFile(outputFile, imageType, image, quality);
		// Returns "grandparent/parent/name" of the output file, e.g. "a/b/c.jpg"; the path needs
		// two parent levels or this throws NullPointerException.
		return outputFile.getParentFile().getParentFile().getName() + "/" + outputFile.getParentFile().getName() + "/"
				+ outputFile.getName();
	}

	public static BufferedImage createThumbnail(final Image source, final int maxWidth, final int maxHeight, final Options... options) {
		// Scale the image to fit in the maximum allowed dimensions.
		// The image is positioned in the center of the resulting rectangle.
		double factor = 0;
		final double originalWidth = source.getWidth(null);
		final double originalHeight = source.getHeight(null);

		// find the appropriate scale factor for the image size and
		// maximal (desired) dimensions such that the image is never stretched
		if (originalWidth > originalHeight) {
			factor = Math.max(originalWidth / (maxWidth), originalHeight / (maxHeight));
		} else {
			factor = Math.max(originalWidth / (maxWidth), originalHeight / (maxHeight));
		}

		// do not scale images that are smaller than the requested size
		if (!Options.FIXED_SIZE.in(options) && (factor < 1)) {
			// Without FIXED_SIZE a source smaller than the limits keeps its size, e.g. 100x80 with
			// max 200x200 stays 100x80.
			factor = 1;
		}

		// calculate the size of the resulting image
		final int width = (int) Math.round(originalWidth / factor);
		final int height = (int) Math.round(originalHeight / factor);

		// offsets and extra size needed by the border or shadow
		int woffset = 0;
		int hoffset = 0;
		int wsize = 0;
		int hsize = 0;
		// A shadow reserves 3 pixels per axis and a border 2, both shifted by 1; the first
		// matching option wins, so DRAW_SHADOW takes precedence over the borders.
		if (Options.DRAW_SHADOW.in(options)) {
			woffset = 1;
			hoffset = 1;
			wsize = 3;
			hsize = 3;
		} else if (Options.BLACK_BORDER.in(options)) {
			woffset = 1;
			hoffset = 1;
			wsize = 2;
			hsize = 2;
		} else if (Options.GRAY_BORDER.in(options)) {
			woffset = 1;
			hoffset = 1;
			wsize = 2;
			hsize = 2;
		}

		int imageWidth = width;
		int imageHeight = height;
		int scaledWith = imageWidth;
		int scaledHeight = imageHeight;

		// With FIXED_SIZE a result under half the limit on either axis is rescaled from the
		// original so its shorter side reaches maxWidth / 2, never enlarging. Example: 1000x100
		// into 200x200 first gives 200x20; then factor 100/100 = 1 keeps 1000x100, and centring on
		// the 200x200 square shows only its middle.
		if (((imageHeight < maxHeight / 2.0) || (imageWidth < maxWidth / 2.0)) && Options.FIXED_SIZE.in(options)) {
			// the image is scaled so that its smaller side reaches half of the maximal width
			final double minSize = maxWidth / 2.0;
			final double minImageSize = Math.min(originalWidth, originalHeight);

			factor = minImageSize / minSize;
			if (factor < 1) {
				factor = 1;
			}
			scaledWith = (int) Math.round(originalWidth / factor);
			scaledHeight = (int) Math.round(originalHeight / factor);
		}

		// FIXED_SIZE makes the canvas square, taking the larger of the two fitted sides.
		if (Options.FIXED_SIZE.in(options)) {
			// if the option is set, the resulting image is a square
			if (imageWidth < imageHeight) {
				imageWidth = imageHeight;
			} else {
				imageHeight = imageWidth;
			}
		}

		if (imageWidth != -1) {
			// The reserve is subtracted here and added back to the canvas size below, so the
			// canvas keeps the fitted size and the picture shrinks to leave room. Example: 200x150
			// with a border draws 198x148 on a 200x150 canvas.
			imageWidth -= wsize;
			scaledWith -= wsize;
		}
		if (imageHeight != -1) {
			imageHeight -= hsize;
			scaledHeight -= hsize;
		}

		// Scale the image
		final Image scaledInstance = source.getScaledInstance(scaledWith, scaledHeight, Image.SCALE_SMOOTH);
		// ImageIcon waits for the scaled image to finish loading; otherwise getWidth and getHeight
		// could return -1 and break the centring.
		final Image thumbnail = new ImageIcon(scaledInstance).getImage();
		final int thumbnailWidth = thumbnail.getWidth(null);
		final int thumbnailHeight = thumbnail.getHeight(null);

		// Create a buffered image and draw the thumbnail to it
		final BufferedImage image = new BufferedImage(imageWidth + wsize, imageHeight + hsize, BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = image.getGraphics();

		// fill the background with white
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(null), image.getHeight(null));

		// draw the image centred
		if (!Options.DRAW_SHADOW.in(options)) {
			// Centre on the canvas; a negative position crops the
			// picture on both sides.
			final int imageX = image.getWidth(null) / 2 - thumbnailWidth / 2;
			final int imageY = image.getHeight(null) / 2 - thumbnailHeight / 2;

			// draw a black border
			if (Options.BLACK_BORDER.in(options)) {

				graphics.drawImage(thumbnail, imageX, imageY, null);

				// The border is drawn after the picture so it stays on top; drawRect covers width
				// + 1 pixels, hence the -1 to stay inside the canvas.
				graphics.setColor(Color.BLACK);
				graphics.drawRect(0, 0, image.getWidth(null) - 1, image.getHeight(null) - 1);

				// draw a gray border
			} else if (Options.GRAY_BORDER.in(options)) {

				graphics.drawImage(thumbnail, imageX, imageY, null);

				graphics.setColor(GRAY_COLOR);
				graphics.drawRect(0, 0, image.getWidth(null) - 1, image.getHeight(null) - 1);
			} else {

				// draw the image
				graphics.drawImage(thumbnail, imageX, imageY, null);
			}
		} else {
			// Centre the picture in the canvas less the shadow reserve, shifted by the offsets, over
			// a gray shadow of its size two pixels lower and to the right.
			final int imageX = (image.getWidth(null) - wsize) / 2 - thumbnailWidth / 2 + woffset;
			final int imageY = (image.getHeight(null) - hsize) / 2 - thumbnailHeight / 2 + hoffset;
			graphics.setColor(GRAY_COLOR);
			graphics.fillRect(imageX + 2, imageY + 2, thumbnailWidth, thumbnailHeight);
			graphics.drawImage(thumbnail, imageX, imageY, null);
		}

		// draw a red cross
		if (Options.RED_CROSS.in(options)) {
			// Drawn last so the cross lies over the picture and any border.
			graphics.setColor(Color.RED);
			graphics.drawLine(0, 0, image.getWidth(null) - 1, image.getHeight(null) - 1);
			graphics.drawLine(0, image.getHeight(null) - 1, image.getWidth(null) - 1, 0);
		}
		return image;
	}

	private static void writeFile(final File output, final String imageType, final BufferedImage bimage, final float quality) throws Exception {
		final FileImageOutputStream outputS = new FileImageOutputStream(output);
		writeFileOS(outputS, imageType, quality, bimage);

	}

	private static void writeFileOS(final ImageOutputStream outputS, final String imageType, final float quality, final BufferedImage bimage)
			throws Exception {
		final Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName(imageType);
		if (!iter.hasNext()) {
			outputS.close();
		}
		// Throws NoSuchElementException when ImageIO has no writer for imageType.
		final ImageWriter writer = iter.next();
		final ImageWriteParam iwp = writer.getDefaultWriteParam();
		try {
			// Formats without compression support throw here; the error is ignored so the image is
			// still written with the writer defaults.
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		} catch (final Throwable e) {
		}
		try {
			iwp.setCompressionQuality(quality);
		} catch (final Throwable e) {
		}

		try {
			writer.setOutput(outputS);
			final IIOImage image = new IIOImage(bimage, null, null);
			writer.write(null, image, iwp);
			// The stream is closed after one image, so it cannot take further writes.
			outputS.flush();
		} finally {
			writer.dispose();
			outputS.close();
		}
	}

}
