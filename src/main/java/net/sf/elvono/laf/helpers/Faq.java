package net.sf.elvono.laf.helpers;

/**
 * One step of the guided FAQ tour, as written into the JavaScript config by
 * FaqHelper#buildJsStep. name is the style class set on the target field.
 */
public class Faq
{
	private Context context;
	private String name;
	private String bgColor;
	private String fontColor;
	private String tipPosition;
	private String text;
	private int time;

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(String bgColor)
	{
		this.bgColor = bgColor;
	}

	public String getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	public String getTipPosition()
	{
		return tipPosition;
	}

	public void setTipPosition(String tipPosition)
	{
		this.tipPosition = tipPosition;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @return the display time of the step, in milliseconds
	 */
	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}
}
