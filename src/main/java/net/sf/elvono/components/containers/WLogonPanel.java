/*
 * A logon form panel with an editable login text field, which gets focus, followed by an editable
 * password field; getters expose both so callers can read what was typed.
 */
package net.sf.elvono.components.containers;

import net.sf.elvono.components.primitives.editable.WPasswordField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sourceforge.renrorex.model.Identifier;

public class WLogonPanel extends WPanel
{

	static final long serialVersionUID = 1L;

	private final WTextField			login				= new WTextField(ElvoNoBundle.login);
	private WPasswordField	password;

	public WLogonPanel(Identifier name)
	{
		super(name);
		// setEditable returns the field, so focus is set on the same login field.
		login.setEditable(true).focus();
		add(login);
		// Password is added after login, so it comes second in the panel.
		password = new WPasswordField(ElvoNoBundle.password);
		password.setEditable(true);
		add(password);

	}

	public WTextField getLogin()
	{
		return login;
	}

	public WPasswordField getPassword()
	{
		return password;
	}

}
