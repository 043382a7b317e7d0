/*
 * Checks that a shadowed thumbnail of a solid blue 100 by 80 picture, fitted into 200 by 200, is
 * blue at pixel (50, 40) and not white at pixel (99, 79).
 */
package net.sf.elvavex.graphics;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ThumbnailGeneratorTest {

	@Test
	void aShadowedThumbnailShowsThePictureAndItsShadow() {
		BufferedImage source = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = source.getGraphics();
		graphics.setColor(Color.BLUE);
		graphics.fillRect(0, 0, 100, 80);

		BufferedImage thumbnail = ThumbnailGenerator.createThumbnail(source, 200, 200, ThumbnailGenerator.Options.DRAW_SHADOW);

		assertEquals(Color.BLUE.getRGB(), thumbnail.getRGB(50, 40));
		assertNotEquals(Color.WHITE.getRGB(), thumbnail.getRGB(99, 79));
	}
}
