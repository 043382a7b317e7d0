package net.sf.elvavex.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Money;

public class StringGraphics {

	public static enum Options {
		SHADOW, BOLD, UNDERLINE, DEV, BORDER,
		SCALE_PROPORTIONAL_FROM_Y, SCALE_PROPORTIONAL_FROM_Y_UNLESS_BIGGER,
		ALIGN_RIGHT, ALIGN_LEFT, ALIGN_CENTER,
		V_ALIGN_CENTER, SCALE_TO_FIT,

		;
		/**
		 * Linear scan of the option array. An empty array gives false for every option.
		 */
		public boolean in(Options[] options) {
			for (Options o : options) {
				if (o == this)
					return true;
			}
			return false;
		}
	}

	public static void draw(Graphics2D g2d, Font font, String text, double x1, double y1, double x2, double y2,
			boolean asString, Options... options) {
		draw(g2d, font, text, x1, y1, x2, y2, asString, Color.BLACK, options);
	}

	public static void draw(Graphics2D g2d, Font font, String text, //
			double x1, double y1, double x2, double y2, boolean asString, Color color, Options... options) {
		// Text that is empty or only whitespace draws nothing.
		if (text.trim().length() == 0) {
			return;
		}
		// Only the transform is restored at the end. The font and color set during drawing stay on
		// g2d.
		AffineTransform existing = g2d.getTransform();
		g2d.setFont(font);
		PathAndBounds path = PathAndBounds.createOutline(asString, text, font, g2d.getFontRenderContext());
		buildShape(g2d, x1, y1, x2, y2, path, text, asString, color, options);
		g2d.setTransform(existing);

	}

	private static void buildShape(Graphics2D g2d, double x1, double y1, double x2, double y2, PathAndBounds path,
			String text, boolean asString, Color color, Options... options) {
		AffineTransform scale = computeScale(path.bounds, x1, y1, x2, y2, options);
		path = path.transform(scale);
		// The font is scaled the same way as the outline, so drawString output matches the size
		// computed from the outline.
		if (asString) {
			Font font = g2d.getFont();
			font = font.deriveFont(scale);
			g2d.setFont(font);
		}
		drawShape(g2d, x1, y1, x2, y2, path, text, asString, color, options);
	}

	/**
	 * Returns the transform that maps the text outline onto the box from x1,y1 to x2,y2. Because
	 * translate() is concatenated after scale(), the offsets are in unscaled text units: points
	 * are shifted first, then scaled. Example: a box of 200 by 50 and bounds of 100 by 25 give
	 * scaleX 2 and scaleY 2.
	 */
	private static AffineTransform computeScale(Rectangle2D bounds, //
			double x1, double y1, double x2, double y2, Options... options) {

		double scaleX = (x2 - x1) / bounds.getWidth();
		double scaleY = (y2 - y1) / bounds.getHeight();

		// SCALE_TO_FIT returns early, so the proportional options and the 0.6 ratio limit do not
		// apply to it.
		if (Options.SCALE_TO_FIT.in(options)) {
			double scaleC = Math.min(scaleX, scaleY);
			AffineTransform scale = new AffineTransform();
			scale.scale(scaleC, scaleC);
			scale.translate(-bounds.getX(), bounds.getHeight());
			return scale;
		}

		if (Options.SCALE_PROPORTIONAL_FROM_Y.in(options)) {
			scaleX = scaleY;
		}
		if (Options.SCALE_PROPORTIONAL_FROM_Y_UNLESS_BIGGER.in(options)) {
			// This keeps the smaller of the two scales, so the text is made proportional only when
			// that shrinks it horizontally.
			if (scaleY / scaleX <= 1.0)
				scaleX = scaleY;
		}
		// Limite la deformation horizontale du texte
		double ratio = scaleY / scaleX;
		// The width may stretch to at most 1/0.6 times the height scale. Example: scaleY 1 and
		// scaleX 3 give a ratio of 0.33, so scaleX is cut to 1.667. Narrowing is never limited.
		if (ratio < 0.6) {
			scaleX = scaleY / 0.6;
		}
		AffineTransform scale = new AffineTransform();
		scale.scale(scaleX, scaleY);
		scale.translate(-bounds.getX(), bounds.getHeight());
		return scale;
	}

	private static void drawShape(Graphics2D g2d, double x1, double y1, double x2, double y2, PathAndBounds path,
			String text, boolean asString, Color color, Options... options) {
		// Sizes the shadow offset and the underline thickness. The cast applies to (y2 - y1)
		// before the division by 20. Example: a height of 50 gives 2, and a height of 15 gives 0,
		// which is raised to 1.
		int optionScale = Math.max((int) (y2 - y1) / 20, 1);

		// Subtracting the bounds' y puts the top of the text at y1 rather than its baseline.
		double newY = y1 - path.getY();
		double newX = x1;
		if (Options.ALIGN_CENTER.in(options)) {
			newX = x1 + (x2 - x1 - path.getW()) / 2;
		} else if (Options.ALIGN_RIGHT.in(options)) {
			// Right alignment uses the transformed bounds' maxX, so the right edge of the glyphs
			// touches x2.
			newX = x2 - path.bounds.getMaxX();
		}

		if (Options.V_ALIGN_CENTER.in(options)) {
			// The text's vertical middle is set at the middle of the box.
			newY = y1 + (y2 - y1) / 2 - (path.getH() / 2) - path.getY();
		}

		if (Options.DEV.in(options)) {
			g2d.drawRect((int) x1, (int) y1, (int) (x2 - x1), (int) (y2 - y1));
		}
		// The shadow is drawn before the text so that the text covers it.
		if (Options.SHADOW.in(options)) {
			g2d.setColor(Color.LIGHT_GRAY);
			if (false == asString) {
				AffineTransform move = AffineTransform.getTranslateInstance(newX + optionScale, newY + optionScale);
				Shape shadow = move.createTransformedShape(path.path);
				g2d.fill(shadow);
			} else {
				g2d.drawString(text, (float) newX + optionScale, (float) newY + optionScale);
			}
		}

		// Translation du texte
		AffineTransform move = AffineTransform.getTranslateInstance(newX, newY);
		path = path.transform(move);

		g2d.setColor(color);
		if (false == asString) {
			g2d.fill(path.path);
		} else {
			g2d.drawString(text, (float) newX, (float) newY);
		}

		// Souligné
		if (Options.UNDERLINE.in(options)) {
			double lx = path.getX();
			double lw = path.getW();
			// The underline is shortened by four times optionScale and drawn just below y2, the
			// bottom of the box, not below the glyphs.
			lw -= (optionScale * 2 + optionScale * 2);

			if (Options.SHADOW.in(options)) {
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.fillRect((int) lx + 2 + optionScale, // marge a gauche
						(int) y2 + optionScale + optionScale, // sous la ligne, decale de l'ombre
						(int) (lw), optionScale); // epaisseur optionScale
				g2d.setColor(color);
			}

			g2d.fillRect((int) lx + 2, // marge a gauche
					(int) y2 + optionScale, // sous la zone de texte
					(int) lw, optionScale); // epaisseur optionScale
		}

	}

	private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

	public static void draw(Graphics2D g2d, Font font, Money price, double x1, double y1, double x2, double y2,
			boolean asString, Options... options) {
		draw(g2d, font, price, x1, y1, x2, y2, asString, Color.BLACK, options);
	}

	public static void draw(Graphics2D g2d, Font font, Money price, double x1, double y1, double x2, double y2,
			boolean asString, Color color, Options... options) {
		if (price == null)
			return;

		if (false == asString) {
			// Without asString, the whole price is filled as a single outline and no text is
			// passed to drawShape.
			PathAndBounds path = createOutine(g2d, font, price, asString);
			buildShape(g2d, x1, y1, x2, y2, path, null, false, color, options);
		} else {
			drawAsString(g2d, font, price, x1, y1, x2, y2, color, options);
		}
	}

	private static PathAndBounds createOutine(Graphics2D g2d, Font font, Money price, boolean asString) {
		price = price.setScale(0, 2);
		int integerPartValue = price.intValue();
		String integerPart = String.valueOf(integerPartValue);
		String currency = price.currency().getSymbol();
		// Worked example: 3.69 gives integer part 3 and decimal part (3.69 - 3) * 100 = 69. A
		// price of 3.05 gives 5, which the loop below pads to "05".
		int decimalPartValue = price.toBigDecimal().subtract(BigDecimal.valueOf(integerPartValue)).multiply(HUNDRED)
				.intValue();

		String decimalPart = String.valueOf(decimalPartValue);
		while (decimalPart.length() < 2) {
			decimalPart = "0" + decimalPart;
		}

		Font integerFont = font;
		// The currency is drawn at half the font size and the decimals at two thirds. With integer
		// division, size 30 gives 15 and 20, and size 25 gives 12 and 16.
		Font currencyFont = new Font(font.getName(), font.getStyle(), font.getSize() / 2);
		Font decimalFont = new Font(font.getName(), font.getStyle(), font.getSize() * 2 / 3);
		FontRenderContext frc = g2d.getFontRenderContext();
		PathAndBounds path = PathAndBounds.createOutline(asString, integerPart, integerFont, frc);
		float space = 5;
		// The currency goes after the integer part plus space and is raised by half the integer
		// height, since negative y is upward. The decimals go after everything so far, on the
		// baseline.
		path = path.append(asString, currency, currencyFont, frc, path.getW() + space, -path.getH() / 2);
		path = path.append(asString, decimalPart, decimalFont, frc, path.getW() + space, 0);
		return path;
	}

	public static void drawAsString(Graphics2D g2d, Font font, Money price, double x1, double y1, double x2, double y2,
			Color color, Options... options) {
		drawAsString(g2d, 5, font, price, x1, y1, x2, y2, color, options);
	}

	public static void drawAsString(Graphics2D g2d, float space, Font font, Money price, double x1, double y1,
			double x2, double y2, Color color, Options... options) {
		if (price == null)
			return;
		price = price.setScale(0, 2);
		int integerPartValue = price.intValue();
		String integerPart = String.valueOf(integerPartValue);
		String currency = price.currency().getSymbol();
		int decimalPartValue = price.toBigDecimal().subtract(BigDecimal.valueOf(integerPartValue)).multiply(HUNDRED)
				.intValue();

		String decimalPart = String.valueOf(decimalPartValue);
		while (decimalPart.length() < 2) {
			decimalPart = "0" + decimalPart;
		}

		Font integerFont = font;
		Font currencyFont = new Font(font.getName(), font.getStyle(), font.getSize() / 2);
		Font decimalFont = new Font(font.getName(), font.getStyle(), font.getSize() * 2 / 3);
		FontRenderContext frc = g2d.getFontRenderContext();

		PathAndBounds full;
		// The scale and placement always come from the outline of the whole price, even though
		// each call to drawShape draws only one part.
		if (integerPartValue != 1) {
			full = createOutine(g2d, font, price, true);
		} else {
			/** Pour une partie entiere a 1, la mise a l'echelle se fait sur un prix de reference **/
			full = createOutine(g2d, font, new Money(new BigDecimal(3.69),
					Currency.getInstance(Locale.FRANCE)), true);
		}
		// drawAsString applies the scale here itself rather than through buildShape. This lets it
		// derive a separately offset font for each part.
		AffineTransform fullTrans = computeScale(full.bounds, x1, y1, x2, y2, options);

		full = full.transform(fullTrans);
		g2d.setFont(integerFont.deriveFont(fullTrans));
		drawShape(g2d, x1, y1, x2, y2, full, integerPart, true, color, options);

		PathAndBounds integerPath = PathAndBounds.createOutline(true, integerPart, integerFont, frc);
		// With the default space of 5, a price whose integer part is 1 gets 10 units between its
		// parts.
		if (integerPartValue == 1)
			space += 5;
		PathAndBounds currencyPath = integerPath.append(true, currency, currencyFont, frc, integerPath.getW() + space,
				-integerPath.getH() / 2);

		// Each part is drawn with the same anchor point, computed by drawShape from the whole
		// price. The part's offset is carried in its font transform instead. The offsets come from
		// unscaled outlines and are scaled by fullTrans.
		AffineTransform currencyTrans = new AffineTransform(fullTrans);
		currencyTrans.translate(integerPath.getW() + space, -integerPath.getH() / 2);
		g2d.setFont(currencyFont.deriveFont(currencyTrans));
		drawShape(g2d, x1, y1, x2, y2, full, currency, true, color, options);

		AffineTransform decimalTrans = new AffineTransform(fullTrans);
		decimalTrans.translate(currencyPath.getW() + space, 0);
		g2d.setFont(decimalFont.deriveFont(decimalTrans));
		drawShape(g2d, x1, y1, x2, y2, full, decimalPart, true, color, options);

	}

	public static void drawAsStringFnac(Graphics2D g2d, Font font, Money price, double x1, double y1, double x2,
			double y2, Color color, Options... options) {
		drawAsStringFnac(g2d, 5, font, price, x1, y1, x2, y2, color, options);
	}

	public static void drawAsStringFnac(Graphics2D g2d, float space, Font font, Money price, double x1, double y1,
			double x2, double y2, Color color, Options... options) {
		if (price == null)
			return;
		price = price.setScale(0, 6);
		int integerPartValue = price.intValue();
		String integerPart = String.valueOf(integerPartValue);
		String currency = price.currency().getSymbol();
		int decimalPartValue = price.toBigDecimal().subtract(BigDecimal.valueOf(integerPartValue)).multiply(HUNDRED)
				.intValue();

		String decimalPart = String.valueOf(decimalPartValue);
		while (decimalPart.length() < 2) {
			decimalPart = "0" + decimalPart;
		}

		Font integerFont = font;
		Font currencyFont = new Font(font.getName(), font.getStyle(), font.getSize() / 2);
		Font decimalFont = currencyFont;
		FontRenderContext frc = g2d.getFontRenderContext();

		PathAndBounds full = createOutine(g2d, font, price, true);
		AffineTransform fullTrans = computeScale(full.bounds, x1, y1, x2, y2, options);

		full = full.transform(fullTrans);
		g2d.setFont(integerFont.deriveFont(fullTrans));
		drawShape(g2d, x1, y1, x2, y2, full, integerPart, true, color, options);

		PathAndBounds integerPath = PathAndBounds.createOutline(true, integerPart, integerFont, frc);

		PathAndBounds currencyPath = integerPath.append(true, currency, currencyFont, frc, integerPath.getW() + space,
				-integerPath.getH() / 2);

		AffineTransform currencyTrans = new AffineTransform(fullTrans);
		currencyTrans.translate(integerPath.getW() + space, -integerPath.getH() / 2);
		g2d.setFont(currencyFont.deriveFont(currencyTrans));
		drawShape(g2d, x1, y1, x2, y2, full, currency, true, color, options);

		AffineTransform decimalTrans = new AffineTransform(fullTrans);
		// Unlike drawAsString, the decimal part here is raised by half the integer height, level
		// with the currency. It uses the same half-size font as the currency.
		decimalTrans.translate(currencyPath.getW() + space, -integerPath.getH() / 2);
		g2d.setFont(decimalFont.deriveFont(decimalTrans));
		drawShape(g2d, x1, y1, x2, y2, full, decimalPart, true, color, options);

	}

	public static void drawArrow(Graphics2D g2d, double x1, double y1, double x2, double y2, boolean down) {
		g2d.setColor(Color.black);

		// The box is cut into quarters. The shaft takes the middle half of the width, and the head
		// spans the full width over half the height. Integer division can leave the right or
		// bottom edge short. Example: a width of 10 gives quarters of 2, so the arrow spans 8.
		int partHeight = (int) (y2 - y1) / 4;
		int partWidth = (int) (x2 - x1) / 4;

		Polygon p = new Polygon();
		double leftLine = x1 + partWidth;
		double rightLine = x1 + 3 * partWidth;
		double rightArrow = x1 + 4 * partWidth;
		double leftArrow = x1;
		double center = x1 + 2 * partWidth;

		// Pointing down, the shaft starts at y1 and the tip reaches y1 plus four quarters.
		// Pointing up, the same outline is mirrored.
		if (down) {
			p.addPoint((int) leftLine, (int) y1);
			p.addPoint((int) rightLine, (int) y1);
			p.addPoint((int) rightLine, (int) (y1 + partHeight * 2));
			p.addPoint((int) rightArrow, (int) (y1 + partHeight * 2));
			p.addPoint((int) center, (int) (y1 + partHeight * 4));
			p.addPoint((int) leftArrow, (int) (y1 + partHeight * 2));
			p.addPoint((int) leftLine, (int) (y1 + partHeight * 2));
			p.addPoint((int) leftLine, (int) (y1));
		} else {
			p.addPoint((int) leftLine, (int) (y1 + partHeight * 4));
			p.addPoint((int) rightLine, (int) (y1 + partHeight * 4));
			p.addPoint((int) rightLine, (int) (y1 + partHeight * 2));
			p.addPoint((int) rightArrow, (int) (y1 + partHeight * 2));
			p.addPoint((int) center, (int) (y1));
			p.addPoint((int) leftArrow, (int) (y1 + partHeight * 2));
			p.addPoint((int) leftLine, (int) (y1 + partHeight * 2));
			p.addPoint((int) leftLine, (int) y1 + partHeight * 4);
		}
		g2d.fillPolygon(p);

	}

	public static void registerFont(InputStream is) {
		try {
			// Failures are logged, not thrown. The stream is closed in every case.
			Font font = Font.createFont(Font.TRUETYPE_FONT, is);
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
			is.close();
		} catch (Exception e) {
			Log.getCurrent().error("Error while registering font", e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * <p>
	 * Dessin de texte <BR>
	 * return xFin
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param py
	 *            double - l'echelle verticale
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 * @return int - retourne xChaine+largeur(text) en utilisant la police
	 *         font.
	 */
	public static final int drawText(Graphics2D g, String text, Font font, Color color, int xChaine, int yChaine,
			double py, int shadow) {
		g.setColor(color);
		g.setFont(font);
		AffineTransform previousTransform = g.getTransform();
		// This replaces the whole current transform with a pure vertical scale, so yChaine is
		// multiplied by py as well. The returned width is measured after the transform is
		// restored, so it does not include py.
		if (py != 1.0d)
			g.setTransform(AffineTransform.getScaleInstance(1d, py));
		drawTextWithShadow(g, text, xChaine, yChaine, shadow);
		g.setTransform(previousTransform);
		int wText = (int) computeTextWidth(g, text);
		int xFin = xChaine + wText;
		return xFin;
	}

	/**
	 * <p>
	 * Utilise drawText(g, text, font, Color.BLACK, xChaine, yChaine, py, shadow).
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 * @return int - retourne xChaine+largeur(text) en utilisant la police
	 *         font.
	 */
	public static final int drawText(Graphics2D g, String text, Font font, int xChaine, int yChaine, double py,
			int shadow) {
		return drawText(g, text, font, Color.BLACK, xChaine, yChaine, py, shadow);
	}

	/**
	 * <p>
	 * Utilise drawTextBoundedWidth(g, text, font, color, xChaine, yChaine,
	 * maxWidth, shadow, 1.0f).
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @param color
	 *            - la couleur du texte
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param maxWidth
	 *            int - la largeur maximal de la chaine, si ce n'est pas
	 *            suffisant, la police est diminuée d'une par une.
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 * @return int - retourne xChaine+largeur(text) en utilisant la police
	 *         font.
	 */
	public static final int drawTextBoundedWidth(Graphics2D g, String text, Font font, Color color, int xChaine,
			int yChaine, int maxWidth, int shadow) {
		return drawTextBoundedWidth(g, text, font, color, xChaine, yChaine, maxWidth, shadow, 1.0f);
	}

	/**
	 * <p>
	 * Dessine le texte en réduisant la police tant qu'il dépasse maxWidth.
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @param color
	 *            - la couleur du texte
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param maxWidth
	 *            int - la largeur maximal de la chaine, si ce n'est pas
	 *            suffisant, la police est diminuée du pas delta.
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 * @param delta
	 *            float - le pas utiliser pour réduire la taille.
	 * @return int - retourne xChaine+largeur(text) en utilisant la police
	 *         font.
	 */
	public static final int drawTextBoundedWidth(Graphics2D g, String text, Font font, Color color, int xChaine,
			int yChaine, int maxWidth, int shadow, float delta) {
		Font previousFont = g.getFont();
		g.setColor(color);
		g.setFont(font);
		// The size drops by delta until the text fits within maxWidth, each time derived from the
		// given font. The caller's font is restored at the end, but the color is left set to
		// color.
		while (computeTextWidth(g, text) > maxWidth) {
			g.setFont(font.deriveFont(g.getFont().getSize2D() - delta));
		}
		drawTextWithShadow(g, text, xChaine, yChaine, shadow);
		int wText = (int) computeTextWidth(g, text);
		int xFin = xChaine + wText;
		g.setFont(previousFont);
		return xFin;
	}

	/**
	 * <p>
	 * Utilise drawTextBoundedWidth(g, text, font, Color.BLACK, xChaine,
	 * yChaine, maxWidth, shadow).
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param maxWidth
	 *            int - la largeur maximal de la chaine, si ce n'est pas
	 *            suffisant, la police est diminuée d'une par une.
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 * @return int - retourne xChaine+largeur(text) en utilisant la police
	 *         font.
	 */
	public static final int drawTextBoundedWidth(Graphics2D g, String text, Font font, int xChaine, int yChaine,
			int maxWidth, int shadow) {
		return drawTextBoundedWidth(g, text, font, Color.BLACK, xChaine, yChaine, maxWidth, shadow);
	}

	/**
	 * @param g
	 *            {@link Graphics2D}
	 * @param integerPart
	 *            {@link String} - partie entière de la chaine
	 * @param currency
	 *            {@link String} - la partie devise de la chaine
	 * @param decimalPart
	 *            {@link String} - partie décimale de la chaine
	 * @param integerPartFont
	 *            {@link Font} - la police de la partie entière
	 * @param currencyFont
	 *            {@link Font} - la police devise de la chaine
	 * @param decimalPartFont
	 *            {@link Font} - la police de la partie décimale
	 * @return double - la largeur totale du prix
	 */
	public static final double computePriceWidth(Graphics2D g, String integerPart, String currency, String decimalPart,
			Font integerPartFont, Font currencyFont, Font decimalPartFont) {
		double integerPartWidth = computeTextWidth(g, integerPart, integerPartFont);
		double currencyWidth = computeTextWidth(g, currency, currencyFont);
		double decimalPartWidth = computeTextWidth(g, decimalPart, decimalPartFont);
		// The total is the sum of the three widths, without any space between the parts.
		return integerPartWidth + currencyWidth + decimalPartWidth;
	}

	/**
	 * <p>
	 * Dessine le text avec une ombre si shadow>0 (la taille de l'ombre est
	 * shadow). <br>
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param xChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param yChaine
	 *            int - la position du curseur sur l'écran pour l'écriture de
	 *            la chaine
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 */
	public static final void drawTextWithShadow(Graphics2D g, String text, int xChaine, int yChaine, int shadow) {
		if (shadow > 0) {
			Color previousColor = g.getColor();
			g.setColor(Color.LIGHT_GRAY);
			g.drawString(text, xChaine + shadow, yChaine + shadow);
			g.setColor(previousColor);
		}
		g.drawString(text, xChaine, yChaine);
	}

	/**
	 * <p>
	 * Renvoie la largeur du text en pixel.<br>
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @return double - la largeur
	 */
	public static final double computeTextWidth(Graphics2D g, String text) {
		return g.getFontMetrics().getStringBounds(text, g).getWidth();
	}

	/**
	 * <p>
	 * Renvoie la hauteur du text en pixel.<br>
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @return double - la hauteur
	 */
	public static final double computeTextHeight(Graphics2D g, String text) {
		return g.getFontMetrics().getStringBounds(text, g).getHeight();
	}

	/**
	 * <p>
	 * Renvoie la largeur du text en pixel.<br>
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @return double - la largeur
	 */

	public static final double computeTextWidth(Graphics2D g, String text, Font font) {

		return g.getFontMetrics(font).getStringBounds(text, g).getWidth();
	}

	/**
	 * <p>
	 * Renvoie la hauteur du text en pixel.<br>
	 * 
	 * @param g
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - la chaine à écrire
	 * @param font
	 *            {@link Font} - la police à utiliser
	 * @return double - la hauteur
	 */

	public static final double computeTextHeight(Graphics2D g, String text, Font font) {

		return g.getFontMetrics(font).getStringBounds(text, g).getHeight();
	}

	public static void drawStringInRoundRectangle(Graphics2D g2d, Font font, String text, double x1, double y1,
			double x2, double y2, boolean asString, Color color, Options... options) {
		g2d.drawRoundRect((int) x1, (int) y1, (int) (x2 - x1), (int) (y2 - y1), 5, 5);
		draw(g2d, font, text, x1, y1, x2, y2, asString, color, options);
	}

	public static void drawRedFrame(Graphics2D g2d, double x1, double y1, double x2, double y2) {
		Color previousColor = g2d.getColor();
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(4.0f));
		g2d.setColor(Color.RED);
		g2d.drawRoundRect((int) x1, (int) y1, (int) (x2 - x1), (int) (y2 - y1), 5, 5);
		g2d.setColor(previousColor);
		g2d.setStroke(stroke);
	}

	/**
	 * <Br>
	 * Methode pour centrer une chaine sans saut de ligne (cad sur
	 * une ligne).<br>
	 * Reduit la font si ca ne rentre pas.<br>
	 * Utilise la methode drawTextBoundedWidth.<br>
	 * 
	 * @param g2d
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - LA chaine a dessiner
	 * @param font
	 *            {@link Font} - la font du dessin
	 * @param color
	 *            {@link Color} - la couleur du text
	 * @param x1
	 *            , y1, x2
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 */
	public static void drawTextCenter(Graphics2D g2d, String text, Font font, Color color, int x1, int y1, int x2,
			int shadow) {

		double l = x2 - x1;
		while (computeTextWidth(g2d, text, font) > l) {
			font = font.deriveFont(font.getSize2D() - 1);
			g2d.setFont(font);
		}
		int ttext = (int) computeTextWidth(g2d, text, font);
		int xt = x1 + (x2 - x1 - ttext) / 2;
		Color previousColor = g2d.getColor();
		// The font has already been shrunk to fit. Callers save and restore the color themselves
		// because drawTextBoundedWidth leaves it changed.
		drawTextBoundedWidth(g2d, text, font, color, xt, y1, x2 - x1, shadow);
		g2d.setColor(previousColor);
	}

	/**
	 * <Br>
	 * Methode pour centrer une chaine avec saut de ligne (cad sur
	 * plusieurs lignes).<br>
	 * Reduit la font si ca ne rentre pas.<br>
	 * Utilise la methode drawTextBoundedWidth.<br>
	 * 
	 * @param g2d
	 *            {@link Graphics2D}
	 * @param text
	 *            {@link String} - LA chaine a dessiner
	 * @param font
	 *            {@link Font} - la font du dessin
	 * @param color
	 *            {@link Color} - la couleur du text
	 * @param x1
	 *            , y1, x2, y2
	 * @param shadow
	 *            int - 0 si on ne veut pas d'ombre
	 */
	public static void drawSplitTextCenter(Graphics2D g2d, String text, Font font, Color color, int x1, int y1, int x2,
			int y2, int shadow) {
		// Runs of two or three spaces are collapsed first so that the split on single spaces
		// yields no empty words.
		text = text.replaceAll("   ", " ");
		text = text.replaceAll("  ", " ");
		double l = x2 - x1;
		double hauteurTexte;
		double tailleTotal = computeTextWidth(g2d, text, font);
		int t = 0;
		if (tailleTotal > l) {
			String[] words = text.split(" ");
			if (words.length > 1) {
				// The word wrap keeps at most 20 lines.
				String lines[] = new String[20];
				String line = "";
				for (String word : words) {
					if (line.length() == 0) {
						line += word;
					} else {
						// A word joins the current line only if the result stays strictly narrower
						// than l. Otherwise the line is stored and the word starts the next one.
						if (computeTextWidth(g2d, line + " " + word, font) < l) {
							line += " " + word;
						} else {
							lines[t] = line;
							t++;
							line = word;
							if (t == lines.length - 1)
								break;
						}
					}
				}
				if (line.length() > 0) {
					lines[t] = line;
				}
				hauteurTexte = computeTextHeight(g2d, text, font);
				System.out.println("hauteurTexte= " + hauteurTexte);
				int placeHauteur = y2;
				int nbLignes = t + 1;
				// The space left over in height y2 is shared into nbLignes + 1 equal gaps.
				// Example: y2 100 and 3 lines of 20 give (100 - 60) / 4 = 10.
				double margeY = (placeHauteur - (nbLignes * hauteurTexte)) / (nbLignes + 1);
				/**** si on arrive pas a mettre des espace entre les lignes: on diminu la font ...**/
				while (margeY < 1) {
					font = font.deriveFont(font.getSize2D() - 0.5f);
					g2d.setFont(font);
					hauteurTexte = computeTextHeight(g2d, text, font);
					margeY = (placeHauteur - (nbLignes * hauteurTexte)) / (nbLignes + 1);
					System.out.println("hauteurTexte= " + hauteurTexte);
					System.out.println("margeY= " + margeY);
				}

				for (int i = 0; i < t + 1; i++) {
					// The baseline of line i lies below i gaps and i + 1 line heights, plus half a
					// unit per line.
					int yTmp = (int) (y1 + i * margeY + (i + 1) * hauteurTexte + 0.5f * i);
					/** Si la font est trop grosse -> la diminuer .. ... **/
					int ttext = (int) computeTextWidth(g2d, lines[i], font);
					while (ttext > l) {
						font = font.deriveFont(font.getSize2D() - 0.5f);
						ttext = (int) computeTextWidth(g2d, lines[i], font);
					}

					int xt = x1 + (x2 - x1 - ttext) / 2;
					System.out.println("ligne : " + i + " xt = " + xt + "  y= " + yTmp + " x2-x1 = " + (x2 - x1));
					Color previousColor = g2d.getColor();
					drawTextBoundedWidth(g2d, lines[i], font, color, xt, yTmp, x2 - x1, shadow);
					g2d.setColor(previousColor);
				}
			} else {
				while (computeTextWidth(g2d, text, font) > l) {
					font = font.deriveFont(font.getSize2D() - 1);
					g2d.setFont(font);
				}
				int ttext = (int) computeTextWidth(g2d, text, font);
				int xt = x1 + (x2 - x1 - ttext) / 2;
				Color previousColor = g2d.getColor();
				drawTextBoundedWidth(g2d, text, font, color, xt, y1, x2 - x1, shadow);
				g2d.setColor(previousColor);
			}

		} else {
			double hauteur = computeTextHeight(g2d, text, font);
			// When the text fits on one line, it is centred horizontally and placed halfway down
			// the remaining height.
			double margeY = (y2 - y1 - hauteur) / 2;
			int ttext = (int) computeTextWidth(g2d, text, font);
			int xt = x1 + (x2 - x1 - ttext) / 2;
			Color previousColor = g2d.getColor();
			drawTextBoundedWidth(g2d, text, font, color, xt, (int) (y1 + margeY), x2 - x1, shadow);
			g2d.setColor(previousColor);
		}

	}

	/**
	 * Draw a String, truncated until it fits in margeX, then shortened by one
	 * more character.
	 * 
	 * @param g2d
	 *            Graphics2D
	 * @param font
	 *            font
	 * @param text
	 *            string to draw
	 * @param x1
	 *            left
	 * @param y1
	 *            up
	 * @param margeX
	 *            maximum width
	 * @param color
	 *            color of the draw
	 */
	public static void drawTruncatText(Graphics2D g2d, Font font, String text, int x1, int y1, int margeX,
			Color color) {
		g2d.setFont(font);
		Color previousColor = g2d.getColor();
		g2d.setColor(color);

		// Characters are removed from the end until the text fits in margeX. The line after the
		// loop then removes one more character when any is left.
		while (computeTextWidth(g2d, text, font) > margeX) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		g2d.drawString(text, x1, y1);
		g2d.setColor(previousColor);
	}

}
