package net.sf.elvono.laf.helpers;

public enum FaqPosition
{
	/**
	 * Codes are the tip position strings written to each step's JS 'position'. NONE gives an empty
	 * string.
	 */
	TOP_LEFT("TL"), TOP_RIGHT("TR"), BOTTOM_LEFT("BL"), BOTTOM_RIGHT("BR"), LEFT_TOP("LT"), LEFT_BOTTOM(
		"LB"), RIGHT_TOP("RT"), RIGHT_BOTTOM("RB"), TOP("T"), RIGHT("R"), BOTTOM("B"), LEFT("L"), NONE(
		"");

	private String code;

	/**
	 * @param code
	 */
	private FaqPosition(String code)
	{
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code)
	{
		// Changing code affects every use of this constant in the JVM.
		this.code = code;
	}

}
