package net.sf.elvavex.tools.data;

import java.util.HexFormat;

/**
 * Conversion octets ↔ texte hexadécimal : deux chiffres majuscules par octet à l'écriture,
 * majuscules ou minuscules acceptées à la lecture.
 */
public class HexaConverter {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	public static String convert(byte[] data) {
		return HEX.formatHex(data);
	}

	/**
	 * @throws IllegalArgumentException si le texte n'est pas une suite de paires de chiffres
	 *             hexadécimaux
	 */
	public static byte[] convert(String text) {
		return HEX.parseHex(text);
	}
}
