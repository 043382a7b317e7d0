/*
 * Base for leaf components. It supplies no-op defaults for the change, validation and clearing
 * hooks, moves focus to the component before any error is recorded, and keeps lazily created
 * collections of action scripts and per-event script actions. The event map holds one action per
 * event, so a second action for the same event replaces the first. clone copies both collections,
 * so a clone can add scripts or actions without changing the original's.
 */
package net.sf.elvono.components.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvono.components.ActionScript;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.JScriptActions.JScriptAction;
import net.sf.elvono.components.JScriptActions.JScriptEvent;
import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sourceforge.renrorex.model.Identifier;

public abstract class WPrimitiveComponent extends WAbstractComponent {
	
	static final long serialVersionUID = 3257852099227432248L;

	private List<ActionScript> scripts;
	
	private Map<JScriptEvent, JScriptAction> jscriptActions;
	
	public WPrimitiveComponent(String name) {
		super(name);
	}
	
	public WPrimitiveComponent(Identifier name) {
		super(name);
	}
	
	public boolean hasParseErrors() {
		return false;
	}

	public WComponent addError(Identifier key, Object... arguments) {
		// Focus is requested before delegating, and the other two overloads do the same, so
		// whichever key form is used the erroneous field takes focus.
		focus();
		return super.addError(key, arguments);
	}

	public WComponent addError(InternationalizedText key, Object... arguments) {
		focus();
		return super.addError(key, arguments);
	}

	public WComponent addError(String key, Object... arguments) {
		focus();
		return super.addError(key, arguments);
	}
	
	public boolean hasChanges() {
		return false;
	}
	
	public void applyChanges(Object... changesArgs) {
	}


	public void runValidator(Object... changesArgs) throws ValidationException {
	}

	public void clearEntry() {
	}
	
	
	public Set<JScriptAction> getJScriptActions() {
		// Builds a new set on each call, so changing the returned set does not affect this
		// component's actions.
		return null == jscriptActions ? new HashSet<JScriptAction>() : new HashSet<JScriptAction>(jscriptActions.values());
	}

	public void addJScriptAction(JScriptAction jscriptAction) {
		if(jscriptActions == null){
			jscriptActions = new HashMap<JScriptEvent, JScriptAction>();
		}
		jscriptActions.put(jscriptAction.getEvent(), jscriptAction);
	}

	public List<ActionScript> getScripts() {
		if(null == scripts)
			return Collections.emptyList();
		return scripts;
	}

	public void addScript(ActionScript script) {
		if(scripts == null){
			scripts = new ArrayList<ActionScript>(1);
		}
		scripts.add(script);
	}
	
	public WComponent addButton(JScriptEvent event, Button button) {
		// Registers the click action for the event first, then adds the button through the
		// one-argument addButton and returns its result.
		addButtonClickOnEvent(event, button);
		return addButton(button);
	}
	
	
	/**
	 * Declare this component as trigger for a JScript Button On action for the given action.
	 * */
	public void addButtonClickOnEvent(JScriptEvent event, Button buttonref) {
		addJScriptAction(JScriptActions.ClickButton(event, buttonref));
	}
	
	public WPrimitiveComponent clone() {
		WPrimitiveComponent clone = (WPrimitiveComponent) super.clone();
		if(null != this.scripts)
			clone.scripts = new ArrayList<ActionScript>(this.scripts);
		if (null != this.jscriptActions)
			clone.jscriptActions = new HashMap<JScriptActions.JScriptEvent, JScriptActions.JScriptAction>(this.jscriptActions);
		return clone;
	}

}
