/*
 * JScriptActions describes JavaScript attached to a component event. Each JScriptAction pairs a
 * JScriptEvent, whose attribute holds the HTML event name, with code produced for a given
 * component. Two kinds exist: fixed script text, and a click on a referenced button whose
 * identifier is generated relative to the component running the script. The ClickButton and
 * PureJScript factories build them.
 */
package net.sf.elvono.components;

import net.sf.elvono.laf.WComponentUI;

/**
 * Actions JScript associé à une scré ou à un composant (si possible !)
 *
 */
public final class JScriptActions {

	
	public static enum JScriptEvent {
		/**
		 * OnChange and ValidateBeforeOnChange share the "onchange" attribute, so they differ by
		 * constant only, not by the rendered attribute.
		 */
		OnClick("onclick"), OnChange("onchange"), ValidateBeforeOnChange("onchange"), OnFocus("onfocus"),
		OnBlur("onblur"), OnKeyUp("onKeyUp"), OnLoad("onLoad");
		private final String attribute;

		private JScriptEvent(String attribute) {
			this.attribute = attribute;
		}

		public String getAttribute() {
			return attribute;
		}
	};
	
	public abstract static class JScriptAction
	{
		protected JScriptEvent event;
		
		public JScriptAction(JScriptEvent event){
			this.event = event;
		}
		
		public JScriptEvent getEvent() {
			return event;
		}
		
		/**
		 * 
		 * @param component the component on which the script is executed, which can be used to generate some identifiers...
		 */
		public abstract String getJScriptCode(WComponent component);
	};
	
	public static class JScriptAction_PureJavaScript extends JScriptAction {
		private final String jscriptCode;
		public JScriptAction_PureJavaScript(JScriptEvent event, String jscriptCode) {
			super(event);
			this.jscriptCode = jscriptCode;
		}
		@Override
		public String getJScriptCode(WComponent component) {
			return jscriptCode;
		}
		
	}
	
	public static class JScriptAction_ClickButton extends JScriptAction {
		private final Button ref_button;
		
		public JScriptAction_ClickButton(JScriptEvent event, Button ref_button) {
			super(event);
			this.ref_button = ref_button;
		}
		
		@Override
		public String getJScriptCode(WComponent component) {
			// The identifier depends on both the referenced button and the component running the
			// script, so one action can yield different calls on different components.
			return "clickButton('"+WComponentUI.generateFieldOid(ref_button, component)+"')";
		}
	}

	public static JScriptAction ClickButton(JScriptEvent event, Button button) {
		return new JScriptAction_ClickButton(event, button);
	}
	
	public static JScriptAction PureJScript(JScriptEvent event, String jscriptCode) {
		return new JScriptAction_PureJavaScript(event, jscriptCode);
	}
}
