/*
 * Defines a fixed set of named colour styles, each a constant carrying a packed integer colour
 * code and a flag that marks it as a foreground or a background colour. Callers pick a constant
 * and read its code as an int or as a zero-padded lowercase hex string. The setters change the
 * constant itself, so any change is seen by every user of that constant. A third field, a style
 * class name, is filled only by the one-argument constructor, and hasStyleClass tells the two
 * kinds apart.
 */
package net.sf.elvono.laf.styles;

import net.sf.elvono.components.styles.Style;

/**
 * Implements Style, so these constants can be passed where a Style is expected; the values below
 * are built through the two-argument constructor.
 */
public enum StylesColor implements Style {
	/**
	 * Every FG_ constant passes true for foreground; some names share a code (FG_Fuchsia and
	 * FG_Magenta, FG_Aqua and FG_Cyan), yet each stays its own constant, so equality checks on the
	 * enum never treat them as one.
	 */
	FG_Aliceblue(true, 15792383),
		FG_Aquamarine(true, 8388564),
		FG_Bisque(true, 16770244),
		FG_Blue(true, 255),
		FG_Burlywood(true, 14596231),
		FG_Chocolate(true, 13789470),
		FG_Cornsilk(true, 16775388),
		FG_Darkblue(true, 139),
		FG_Darkgray(true, 11119017),
		FG_Darkmagenta(true, 9109643),
		FG_Darkorchid(true, 10040012),
		FG_Darkseagreen(true, 9419919),
		FG_Darkturquoise(true, 52945),
		FG_Deepskyblue(true, 49151),
		FG_Firebrick(true, 11674146),
		FG_Fuchsia(true, 16711935),
		FG_Gold(true, 16766720),
		FG_Green(true, 32768),
		FG_Hotpink(true, 16738740),
		FG_Ivory(true, 16777200),
		FG_Lavenderblush(true, 16773365),
		FG_Lightblue(true, 11393254),
		FG_Lightgoldenrodyellow(true, 16448210),
		FG_Lightpink(true, 16758465),
		FG_Lightskyblue(true, 8900346),
		FG_Lightyellow(true, 16777184),
		FG_Linen(true, 16445670),
		FG_Mediumaquamarine(true, 6737322),
		FG_Mediumpurple(true, 9662680),
		FG_Mediumspringgreen(true, 64154),
		FG_Midnightblue(true, 1644912),
		FG_Moccasin(true, 16770229),
		FG_Oldlace(true, 16643558),
		FG_Orange(true, 16753920),
		FG_Palegoldenrod(true, 15657130),
		FG_Palevioletred(true, 14184595),
		FG_Peru(true, 13468991),
		FG_Powderblue(true, 11591910),
		FG_Rosybrown(true, 12357519),
		FG_Salmon(true, 16416882),
		FG_Seashell(true, 16774638),
		FG_Skyblue(true, 8900331),
		FG_Snow(true, 16775930),
		FG_Tan(true, 13808780),
		FG_Tomato(true, 16737095),
		FG_Wheat(true, 16113331),
		FG_Yellow(true, 16776960),
		FG_Antiquewhite(true, 16444375),
		FG_Azure(true, 15794175),
		FG_Black(true, 0),
		FG_Blueviolet(true, 9055202),
		FG_Cadetblue(true, 6266528),
		FG_Coral(true, 16744272),
		FG_Crimson(true, 14423100),
		FG_Darkcyan(true, 35723),
		FG_Darkgreen(true, 25600),
		FG_Darkolivegreen(true, 5597999),
		FG_Darkred(true, 9109504),
		FG_Darkslateblue(true, 4734347),
		FG_Darkviolet(true, 9699539),
		FG_Dimgray(true, 6908265),
		FG_Floralwhite(true, 16775920),
		FG_Gainsboro(true, 14474460),
		FG_Goldenrod(true, 14329120),
		FG_Greenyellow(true, 11403055),
		FG_Indianred(true, 13458524),
		FG_Khaki(true, 15787660),
		FG_Lawngreen(true, 8190976),
		FG_Lightcoral(true, 15761536),
		FG_Lightgreen(true, 9498256),
		FG_Lightsalmon(true, 16752762),
		FG_Lightslategray(true, 7833753),
		FG_Lime(true, 65280),
		FG_Magenta(true, 16711935),
		FG_Mediumblue(true, 205),
		FG_Mediumseagreen(true, 3978097),
		FG_Mediumturquoise(true, 4772300),
		FG_Mintcream(true, 16121850),
		FG_Navajowhite(true, 16768685),
		FG_Olive(true, 8421376),
		FG_Orangered(true, 16729344),
		FG_Palegreen(true, 10025880),
		FG_Papayawhip(true, 16773077),
		FG_Pink(true, 16761035),
		FG_Purple(true, 8388736),
		FG_Royalblue(true, 4286945),
		FG_Sandybrown(true, 16032864),
		FG_Sienna(true, 10506797),
		FG_Slateblue(true, 6970061),
		FG_Springgreen(true, 65407),
		FG_Teal(true, 32896),
		FG_Turquoise(true, 4251856),
		FG_White(true, 16777215),
		FG_YellowGreen(true, 10145074),
		FG_Aqua(true, 65535),
		FG_Beige(true, 16119260),
		FG_Blanchedalmond(true, 16772045),
		FG_Brown(true, 10824234),
		FG_Chartreuse(true, 8388352),
		FG_Cornflowerblue(true, 6591981),
		FG_Cyan(true, 65535),
		FG_Darkgoldenrod(true, 12092939),
		FG_Darkkhaki(true, 12433259),
		FG_Darkorange(true, 16747520),
		FG_Darksalmon(true, 15308410),
		FG_Darkslategray(true, 3100495),
		FG_Deeppink(true, 16716947),
		FG_Dodgerblue(true, 2003199),
		FG_Forestgreen(true, 2263842),
		FG_Ghostwhite(true, 16316671),
		FG_Gray(true, 8421504),
		FG_Honeydew(true, 15794160),
		FG_Indigo(true, 4915330),
		FG_Lavender(true, 15132410),
		FG_Lemonchiffon(true, 16775885),
		FG_Lightcyan(true, 14745599),
		FG_Lightgrey(true, 13882323),
		FG_Lightseagreen(true, 2142890),
		FG_Lightsteelblue(true, 11584734),
		FG_Limegreen(true, 3329330),
		FG_Maroon(true, 8388608),
		FG_Mediumorchid(true, 12211667),
		FG_Mediumslateblue(true, 8087790),
		FG_Mediumvioletred(true, 13047173),
		FG_Mistyrose(true, 16770273),
		FG_Navy(true, 128),
		FG_Olivedrab(true, 6852131),
		FG_Orchid(true, 14315734),
		FG_Paleturquoise(true, 11529966),
		FG_Peachpuff(true, 16767673),
		FG_Plum(true, 14524637),
		FG_Red(true, 16711680),
		FG_Saddlebrown(true, 9127187),
		FG_Seagreen(true, 3050327),
		FG_Silver(true, 12632256),
		FG_Slategray(true, 7372944),
		FG_Steelblue(true, 4620980),
		FG_Thistle(true, 14204888),
		FG_Violet(true, 15631086),
		FG_Whitesmoke(true, 16119285),
		
		/**
		 * Every BG_ constant passes false for foreground, and each name from here to BG_Whitesmoke
		 * repeats the code of its FG_ counterpart, so a colour differs between the two groups only
		 * by the flag.
		 */
		BG_Aliceblue(false, 15792383),
		BG_Aquamarine(false, 8388564),
		BG_Bisque(false, 16770244),
		BG_Blue(false, 255),
		BG_Burlywood(false, 14596231),
		BG_Chocolate(false, 13789470),
		BG_Cornsilk(false, 16775388),
		BG_Darkblue(false, 139),
		BG_Darkgray(false, 11119017),
		BG_Darkmagenta(false, 9109643),
		BG_Darkorchid(false, 10040012),
		BG_Darkseagreen(false, 9419919),
		BG_Darkturquoise(false, 52945),
		BG_Deepskyblue(false, 49151),
		BG_Firebrick(false, 11674146),
		BG_Fuchsia(false, 16711935),
			BG_Gold(false, 16766720),
			BG_Green(false, 32768),
			BG_Hotpink(false, 16738740),
			BG_Ivory(false, 16777200),
			BG_Lavenderblush(false, 16773365),
			BG_Lightblue(false, 11393254),
			BG_Lightgoldenrodyellow(false, 16448210),
			BG_Lightpink(false, 16758465),
			BG_Lightskyblue(false, 8900346),
			BG_Lightyellow(false, 16777184),
			BG_Linen(false, 16445670),
			BG_Mediumaquamarine(false, 6737322),
			BG_Mediumpurple(false, 9662680),
			BG_Mediumspringgreen(false, 64154),
			BG_Midnightblue(false, 1644912),
			BG_Moccasin(false, 16770229),
			BG_Oldlace(false, 16643558),
			BG_Orange(false, 16753920),
			BG_Palegoldenrod(false, 15657130),
			BG_Palevioletred(false, 14184595),
			BG_Peru(false, 13468991),
			BG_Powderblue(false, 11591910),
			BG_Rosybrown(false, 12357519),
			BG_Salmon(false, 16416882),
			BG_Seashell(false, 16774638),
			BG_Skyblue(false, 8900331),
			BG_Snow(false, 16775930),
			BG_Tan(false, 13808780),
			BG_Tomato(false, 16737095),
			BG_Wheat(false, 16113331),
			BG_Yellow(false, 16776960),
			BG_Antiquewhite(false, 16444375),
			BG_Azure(false, 15794175),
			BG_Black(false, 0),
			BG_Blueviolet(false, 9055202),
			BG_Cadetblue(false, 6266528),
			BG_Coral(false, 16744272),
			BG_Crimson(false, 14423100),
			BG_Darkcyan(false, 35723),
			BG_Darkgreen(false, 25600),
			BG_Darkolivegreen(false, 5597999),
			BG_Darkred(false, 9109504),
			BG_Darkslateblue(false, 4734347),
			BG_Darkviolet(false, 9699539),
			BG_Dimgray(false, 6908265),
			BG_Floralwhite(false, 16775920),
			BG_Gainsboro(false, 14474460),
			BG_Goldenrod(false, 14329120),
			BG_Greenyellow(false, 11403055),
			BG_Indianred(false, 13458524),
			BG_Khaki(false, 15787660),
			BG_Lawngreen(false, 8190976),
			BG_Lightcoral(false, 15761536),
			BG_Lightgreen(false, 9498256),
			BG_Lightsalmon(false, 16752762),
			BG_Lightslategray(false, 7833753),
			BG_Lime(false, 65280),
			BG_Magenta(false, 16711935),
			BG_Mediumblue(false, 205),
			BG_Mediumseagreen(false, 3978097),
			BG_Mediumturquoise(false, 4772300),
			BG_Mintcream(false, 16121850),
			BG_Navajowhite(false, 16768685),
			BG_Olive(false, 8421376),
			BG_Orangered(false, 16729344),
			BG_Palegreen(false, 10025880),
			BG_Papayawhip(false, 16773077),
			BG_Pink(false, 16761035),
			BG_Purple(false, 8388736),
			BG_Royalblue(false, 4286945),
			BG_Sandybrown(false, 16032864),
			BG_Sienna(false, 10506797),
			BG_Slateblue(false, 6970061),
			BG_Springgreen(false, 65407),
			BG_Teal(false, 32896),
			BG_Turquoise(false, 4251856),
			BG_White(false, 16777215),
			BG_YellowGreen(false, 10145074),
			BG_Aqua(false, 65535),
			BG_Beige(false, 16119260),
			BG_Blanchedalmond(false, 16772045),
			BG_Brown(false, 10824234),
			BG_Chartreuse(false, 8388352),
			BG_Cornflowerblue(false, 6591981),
			BG_Cyan(false, 65535),
			BG_Darkgoldenrod(false, 12092939),
			BG_Darkkhaki(false, 12433259),
			BG_Darkorange(false, 16747520),
			BG_Darksalmon(false, 15308410),
			BG_Darkslategray(false, 3100495),
			BG_Deeppink(false, 16716947),
			BG_Dodgerblue(false, 2003199),
			BG_Forestgreen(false, 2263842),
			BG_Ghostwhite(false, 16316671),
			BG_Gray(false, 8421504),
			BG_Honeydew(false, 15794160),
			BG_Indigo(false, 4915330),
			BG_Lavender(false, 15132410),
			BG_Lemonchiffon(false, 16775885),
			BG_Lightcyan(false, 14745599),
			BG_Lightgrey(false, 13882323),
			BG_Lightseagreen(false, 2142890),
			BG_Lightsteelblue(false, 11584734),
			BG_Limegreen(false, 3329330),
			BG_Maroon(false, 8388608),
			BG_Mediumorchid(false, 12211667),
			BG_Mediumslateblue(false, 8087790),
			BG_Mediumvioletred(false, 13047173),
			BG_Mistyrose(false, 16770273),
			BG_Navy(false, 128),
			BG_Olivedrab(false, 6852131),
			BG_Orchid(false, 14315734),
			BG_Paleturquoise(false, 11529966),
			BG_Peachpuff(false, 16767673),
			BG_Plum(false, 14524637),
			BG_Red(false, 16711680),
			BG_Saddlebrown(false, 9127187),
			BG_Seagreen(false, 3050327),
			BG_Silver(false, 12632256),
			BG_Slategray(false, 7372944),
			BG_Steelblue(false, 4620980),
			BG_Thistle(false, 14204888),
			BG_Violet(false, 15631086),
			BG_Whitesmoke(false, 16119285),
			
			/**
			 * These four background codes have no FG_ counterpart and lie within 0 to 16777215,
			 * like all codes above them.
			 */
			BG_YellowPastel(false, 16777164),
			BG_CyanPastel(false, 13434879),
			BG_GreenPastel(false, 13434828),
			BG_RedPastel(false, 16764108),
			
			/**
			 * The only negative code: its top byte is nonzero, unlike every other constant, which
			 * fits in the low 24 bits, so getHexCode returns eight hex digits for it instead of
			 * six.
			 */
			BG_WhiteSmokeWAlpha(false, -168430119);

	/**
	 * Packed colour value whose low 24 bits hold the six hex digits that getHexCode prints; it
	 * stays 0 for constants made with the one-argument constructor.
	 */
	int colorCode;
	/**
	 * True for FG_ constants and false for BG_ constants; constants made with the one-argument
	 * constructor get the default false.
	 */
	boolean foreground;
	/**
	 * Stays null for every constant made by the two-argument constructor, which is what
	 * hasStyleClass tests.
	 */
	String styleClass;
	
	/**
	 * Sets the code and flag and leaves styleClass null.
	 */
	StylesColor(boolean foreground, int colorCode) {
		this.colorCode = colorCode;
		this.foreground = foreground;
	}
	
	/**
	 * Leaves colorCode at 0 and foreground at false, so only the class name carries meaning for
	 * such a constant.
	 */
	StylesColor(String styleClass) {
		this.styleClass = styleClass;
	}
	
	/**
	 * Returns the raw int, including any bits above the low 24, unlike the padded text form.
	 */
	public int getColorCode() {
		return colorCode;
	}
	
	/**
	 * Builds lowercase hex with no prefix through Integer.toHexString, which drops leading zeros;
	 * for example FG_Darkblue's 139 gives "8b", and FG_Black's 0 gives "0".
	 */
	public String getHexCode() {
		String hexString = Integer.toHexString(colorCode);
		// left-pad with zeros to six hex digits
		if (hexString.length() < 6) {
			// Counts the missing digits: for "8b" that is 4, so the result becomes "00008b", and
			// "0" becomes "000000"; a six-digit value such as FG_White's "ffffff" skips this
			// block.
			int nb = 6 - hexString.length();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < nb; i++)
				sb.append("0");
			sb.append(hexString);
			hexString = sb.toString();
		}
		// Negative codes reach here with eight digits, because toHexString prints the full
		// unsigned 32-bit pattern, so callers cannot assume a length of six.
		return hexString;
	}

	/**
	 * Overwrites the code on the shared constant, so every later getColorCode or getHexCode call
	 * anywhere returns the new value, and nothing checks its range.
	 */
	public void setColorCode(int colorCode) {
		this.colorCode = colorCode;
	}

	/**
	 * Reports the flag set at construction or by the last setForeground call.
	 */
	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Changes the flag on the shared constant, so an FG_ constant can come to report false and no
	 * longer match its prefix.
	 */
	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}
	
	/**
	 * False for any constant made by the two-argument constructor, since those leave styleClass
	 * null.
	 */
	public boolean hasStyleClass() {
		return styleClass != null;
	}
	
	/**
	 * May return null; call hasStyleClass first when a name is required.
	 */
	public String getStyleClass() {
		return styleClass;
	}
	
}
