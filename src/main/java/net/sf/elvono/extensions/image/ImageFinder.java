/*
 * Builds image URLs and reads their query parameters back. buildURL writes the keys t, r, p, c, s
 * and e, and the getters read those same keys for BasicImageServlet.service. Each getter returns
 * the first value, or null when the key is absent or empty. isIgnoreNotFound checks the key "i",
 * which buildURL never writes.
 */
package net.sf.elvono.extensions.image;

import java.util.Map;

import net.sf.elvono.laf.primitives.Image;

public class ImageFinder {

	public static Image buildImage(String servlet, String reference, String position, String category, ImageFileStorage fileStorage, String typeImage, boolean useDirectPath) {
		return new Image(buildURL(servlet, reference, position, category, fileStorage, typeImage, useDirectPath));
	}

	public static Image buildImage(String servlet, String reference, String position, String category, ImageFileStorage fileStorage, String typeImage, String extention, boolean useDirectPath) {
		return new Image(buildURL(servlet, reference, position, category, fileStorage, typeImage, extention, useDirectPath));
	}

	public static String buildURL(String servlet, String reference, String position, String category, ImageFileStorage fileStorage, String typeImage, boolean useDirectPath) {
		// The extension defaults to "jpg".
		return buildURL(servlet, reference, position, category, fileStorage, typeImage, "jpg", useDirectPath);
	}

	/**
	 * Example: servlet "/img", ref "ABC12", position "1", category "produits", PLAIN, type "m",
	 * extension "png" give "/img?t=m&r=ABC12&p=1&c=produits&s=p&e=png". Position must be non-null.
	 * The direct-path form always uses the DIRECTORY_111110000011 layout with "jpg" and ignores
	 * fileStorage and extention.
	 */
	public static String buildURL(String servlet, String reference, String position, String category, ImageFileStorage fileStorage, String typeImage, String extention, boolean useDirectPath) {
		if (useDirectPath) {
			return servlet + BasicImageServlet.findReference(typeImage, ImageFileStorage.DIRECTORY_111110000011, category, reference, position, "jpg", true).toString();
		}
		return servlet + "?t=" + typeImage + "&r=" + reference + (position.length() > 0 ? "&p=" + position : "") + "&c=" + category + "&s=" + fileStorage.getCode() + "&e=" + extention;
	}
	/**
	 * Any value counts, including an empty one.
	 */
	public static boolean isIgnoreNotFound(Map<String, String[]> parameters) {
		String[] s = parameters.get("i");
		if (s == null || s.length == 0) {
			return false;
		}
		return true;
	}
	public static String getCategory(Map<String, String[]> parameters) {
		String[] s = parameters.get("c");
		if (s == null || s.length == 0) {
			return null;
		}
		return s[0];
	}
	public static String getReference(Map<String, String[]> parameters) {
		String[] s = parameters.get("r");
		if (s == null || s.length == 0) {
			return null;
		}
		return s[0];
	}
	public static String getPosition(Map<String, String[]> parameters) {
		String[] s = parameters.get("p");
		if (s == null || s.length == 0) {
			return null;
		}
		return s[0];
	}
	public static String getImageType(Map<String, String[]> parameters) {
		String[] s = parameters.get("t");
		if (s == null || s.length == 0) {
			return null;
		}
		return s[0];
	}
	public static ImageFileStorage getFileStorage(Map<String, String[]> parameters) {
		String[] s = parameters.get("s");
		if (s == null || s.length == 0) {
			return null;
		}
		// An unknown code gives null, which readData then treats as PLAIN.
		return ImageFileStorage.findByCode(s[0]);
	}
	public static String getFileExtension(Map<String, String[]> parameters) {
		String[] s = parameters.get("e");
		if (s == null || s.length == 0) {
			return null;
		}
		return s[0];
	}
}
