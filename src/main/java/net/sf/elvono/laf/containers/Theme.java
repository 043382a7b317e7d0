package net.sf.elvono.laf.containers;

/**
 * jQuery UI themes (the ThemeRoller gallery). The constant name is what the "tm" request parameter
 * carries and names the preview image jquery/themes/&lt;name&gt;.png; the key is the folder of the
 * theme stylesheet, jquery/themes/&lt;key&gt;/jquery-ui.css. base is the stylesheet at jquery/jquery-ui.css.
 */
public enum Theme {

	base("base"),
	black_tie("black-tie"),
	blitzer("blitzer"),
	cupertino("cupertino"),
	dark_hive("dark-hive"),
	dot_luv("dot-luv"),
	eggplant("eggplant"),
	excite_bike("excite-bike"),
	flick("flick"),
	hot_sneaks("hot-sneaks"),
	humanity("humanity"),
	le_frog("le-frog"),
	mint_choc("mint-choc"),
	overcast("overcast"),
	pepper_grinder("pepper-grinder"),
	redmond("redmond"),
	smoothness("smoothness"),
	south_street("south-street"),
	start("start"),
	sunny("sunny"),
	swanky_purse("swanky-purse"),
	trontastic("trontastic"),
	ui_darkness("ui-darkness"),
	ui_lightness("ui-lightness"),
	vader("vader");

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
