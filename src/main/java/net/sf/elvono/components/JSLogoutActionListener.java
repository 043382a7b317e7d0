/*
 * Pure-JavaScript listener whose script calls logout with the confirm flag, e.g. "logout(true);"
 * after withConfirm(true). The flag defaults to false.
 */
package net.sf.elvono.components;

public class JSLogoutActionListener extends ActionListener_PureJS
{
	private boolean confirmLogout = false;

	public JSLogoutActionListener withConfirm(boolean confirm)
	{
		confirmLogout = confirm;
		return this;
	}

	@Override
	public String getCodeJavascript()
	{
		return "logout(" + confirmLogout + ");";
	}
}
