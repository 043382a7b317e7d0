/*
 * Component holding an Image, which may be passed at construction or set later through setImage;
 * the name-only constructors leave it null until then.
 */
package net.sf.elvono.components.primitives;

import net.sf.elvono.laf.primitives.Image;
import net.sourceforge.renrorex.model.Identifier;

public class WImage extends WPrimitiveComponent {
	static final long serialVersionUID = 1L;
	
	private Image image;

	public WImage(String name) {
		super(name);
	}
	public WImage(Identifier name) {
		super(name);
	}


	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public WImage(Identifier name, Image image) {
		super(name);
		setImage(image);
	}
	public WImage(String name, Image image) {
		super(name);
		setImage(image);
	}
}
