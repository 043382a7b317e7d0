package net.sf.elvono.crud.passport;

import net.sf.elvavex.tools.data.HexaConverter;

/**
 * Hexadecimal text of bytes, as {@link HexaConverter} writes it.
 */
public class HexUtils {

	public static String convert(byte[] data) {
		return HexaConverter.convert(data);
	}
}
