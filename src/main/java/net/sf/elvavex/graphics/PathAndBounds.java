/*
 * Holds a text shape either as a full glyph outline path or as just a bounding rectangle, keeping
 * bounds in both cases. createOutline starts one from a string, append adds more text at an
 * offset, and transform maps it through an affine transform, each returning a new instance of the
 * same kind.
 */
package net.sf.elvavex.graphics;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class PathAndBounds {

    final Path2D path;
    final Rectangle2D bounds;

    public PathAndBounds(Path2D path) {
        this.path = path;
        this.bounds = path.getBounds2D();
    }

    public PathAndBounds(Rectangle2D bounds) {
        // A null path marks a bounds-only instance; transform checks it to choose which form to
        // rebuild.
        this.path = null;
        this.bounds = bounds;
    }

    public double getX() {
        return bounds.getX();
    }

    public double getY() {
        return bounds.getY();
    }

    public double getW() {
        return bounds.getWidth();
    }

    public double getH() {
        return bounds.getHeight();
    }

    public PathAndBounds transform(AffineTransform trans) {
        if (null == path) {
            // The transformed rectangle may be rotated, so its enclosing box is taken, e.g. a 10x2
            // box rotated 90 degrees gives a 2x10 box.
            return new PathAndBounds(trans.createTransformedShape(bounds).getBounds2D());
        }
        return new PathAndBounds((Path2D) trans.createTransformedShape(path));
    }

    public static PathAndBounds createOutline(boolean bounds, String text, Font font, FontRenderContext frc) {
        if (bounds) {
            TextLayout layout = new TextLayout(text, font, frc);
            return new PathAndBounds(layout.getBounds());
        } else {
            Path2D outline = new Path2D.Double();
            GlyphVector gv = font.createGlyphVector(frc, text);
            outline.append(gv.getOutline(), false);
            return new PathAndBounds(outline);
        }
    }

    public PathAndBounds append(boolean bounds, String text, Font font, FontRenderContext frc, double x, double y) {
        if (bounds) {
            TextLayout layout = new TextLayout(text, font, frc);
            Rectangle2D r = layout.getBounds();
            // Starts a path from the current bounds and adds the new text box moved by x, y, so
            // the result's bounds enclose both.
            Path2D.Double path = new Path2D.Double(this.bounds);
            AffineTransform move = AffineTransform.getTranslateInstance(x, y);
            path.append(r.getPathIterator(move), false);
            return new PathAndBounds(path.getBounds2D());
        } else {
            GlyphVector gv = font.createGlyphVector(frc, text);
            Shape s = gv.getOutline((float) x, (float) y);
            Path2D.Double path = (Path2D.Double) this.path.clone();
            path.append(s, false);
            return new PathAndBounds(path);
        }
    }

    public Path2D getPath() {
        return path;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

}
