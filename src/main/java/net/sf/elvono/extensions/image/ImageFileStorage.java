/*
 * Lists the two file layouts findReference handles, each with a one-letter code carried in the URL
 * parameter "s".
 */
package net.sf.elvono.extensions.image;

public enum ImageFileStorage {
	PLAIN("p"), DIRECTORY_111110000011("d");

	private ImageFileStorage(String code) {
		this.code = code;
	}

	private String code;

	public String getCode() {
		return code;
	}

	/**
	 * Matches ignoring case and returns null for unknown or null codes.
	 */
	public static ImageFileStorage findByCode(String code) {
		for (ImageFileStorage s : values()) {
			if (s.getCode().equalsIgnoreCase(code)) {
				return s;
			}
		}
		return null;
	}
}
