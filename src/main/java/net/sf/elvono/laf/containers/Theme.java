package net.sf.elvono.laf.containers;

/**
 * jQuery UI themes: base and one ThemeRoller theme, redmond. The constant name is what the "tm" request parameter
 * carries and names the preview image jquery/themes/&lt;name&gt;.png; the key is the folder of the
 * theme stylesheet, jquery/themes/&lt;key&gt;/jquery-ui.css. base is the stylesheet at jquery/jquery-ui.css.
 */
public enum Theme {

	base("base"),
	redmond("redmond");

	private final String key;

	Theme(String key) {
		this.key = key;
	}

	/**
	 * @return the folder of the theme under jquery/themes/
	 */
	public String getKey() {
		return key;
	}
}
