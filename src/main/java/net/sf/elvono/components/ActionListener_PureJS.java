/*
 * Builds a client-side JavaScript snippet for a button: subclasses supply a MessageFormat pattern,
 * and getResultingCodeJavascript fills its {0}, {1}… placeholders with generated field ids. The
 * ids come either from components given directly or from names looked up in the top panel of the
 * button given to setParent. The server-side actionPerformed returns null.
 */
package net.sf.elvono.components;

import java.text.MessageFormat;

import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.laf.WComponentUI;

public abstract class ActionListener_PureJS implements ActionListener {

	private Button parent;

	private final String[] 			vars;
	private final WComponent[] 	components;
	
	public ActionListener_PureJS() {
		super();
		vars 				= new String[0];
		components 	= new WComponent[0];
	}
	
	public ActionListener_PureJS(String... vars) {
		this.vars 			= vars;
		this.components = new WComponent[0];
	}

	public ActionListener_PureJS(WComponent... components) {
		this.vars				= new String[0];
		this.components = components;
	}

	public abstract String getCodeJavascript();
	
	/**
	 * Gives the javascript code, with the MessageFormat arguments replaced 
	 * by the ids of the components (or of the components named by vars).
	 * 
	 * @return the resulting javascript code
	 */
	public final String getResultingCodeJavascript() {
		String result = getCodeJavascript();

		Object[] args = null;
		// Components win over vars. When both are empty, args stays null and the pattern is
		// returned as written, without MessageFormat quote or brace handling.
		if (components.length > 0) {

			args = new Object[components.length];
			for(int i = 0; i < components.length;i++)
				args[i] = WComponentUI.generateFieldOid(components[i]);
		} else if (vars.length > 0) {

			args = new Object[vars.length];
			 // setParent must have been called first, and the button's top parent must be a
			 // WPanel.
			 WPanel panel = (WPanel)parent.getTopParent();

			for(int i = 0; i < vars.length;i++) {

				String name = vars[i];
				
				WComponent component = panel.get(name);
				// A name with no matching component leaves its argument null, which MessageFormat
				// writes as the text "null".
				if (null != component) {
					args[i] = WComponentUI.generateFieldOid(component);
				}
			}
		}
		
		if (args != null) {
			MessageFormat form 	= new MessageFormat(result);
			result 							= form.format(args);
		}
		
		return result;
	}
	
	@Override
	public final Transition actionPerformed(ActionEvent event) throws Exception {
		return null;
	}

	public final void setParent(Button button) {
		this.parent = button;
	}
}
