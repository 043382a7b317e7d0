/*
 * Button holds everything needed to render and run one clickable control: label, method name,
 * action listener, required roles, optional URL and target, display order, tooltip and enabled
 * flag. Nearly all constructors chain to a label-only constructor, which sets type SUBMIT and
 * takes the method name from the label; the caller's constructor then adds a listener, roles and
 * width. setActionListener is the only place the JScriptType changes, so that type always follows
 * the last listener set. The input-field overrides do nothing because a button holds no entered
 * value, and ORDER_COMPARATOR sorts buttons by their order.
 */
package net.sf.elvono.components;

import java.util.Comparator;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.annotations.gui.LabelForAction;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.lang.InternationalizedText;

/**
 * Création de buttons<br/>

 */
public class Button extends WAbstractComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared listener that does no work and returns a null Transition from actionPerformed.
	 */
	public final static ActionListener EXIT_ACTION = new ActionListener() {
		@Override
		public Transition actionPerformed(ActionEvent cc) throws Exception {
		 return null;
		}
	};

	
	/**
	 * Constructors here set only SUBMIT and URL; URL buttons also carry a url and a target.
	 */
	public enum ButtonType {
		SUBMIT, URL, NORMAL_BUTTON
	};

	/**
	 * Callers never set this directly: it is AJAX for an ActionListener_Ajax, PUREJSCRIPT for an
	 * ActionListener_PureJS, and null otherwise.
	 */
	public enum JScriptType {
		AJAX, PUREJSCRIPT
	};

	
	
	@Override
	public String toString() {
		// For a button built from a String label the command stays null, so a label "Save" prints
		// as "Button:null -> Save".
		return "Button:" + command + " -> " + method;
	}

	/**
	 * Name of the method to execute
	 */
	private String method;

	/**
	 * Name of the button
	 */
	private InternationalizedText command;

	private LabelForAction labelForAction;

	/**
	 * activation of the button : default value is true
	 */
	private boolean enabled = true;

	/**
	 * Creates an unlabeled button: the superclass gets a null label, and buttonType, method and
	 * command stay null until set. Every other constructor sets a button type, so only this one
	 * leaves getButtonType returning null.
	 */
	public Button(WComponent parent) {
		super(((InternationalizedText) null));
		setParent(parent);
	}

	/**
	 *
	 * @param method
	 * @param widthInEm
	 * @deprecated
	 */
	@Deprecated
	public Button(InternationalizedText method, double widthInEm) {
		// The label doubles as the command, and its name() becomes the method name. A null label
		// fails with NullPointerException at name(), after the superclass constructor has already
		// run.
		super(method);
		setButtonType(ButtonType.SUBMIT);
		this.method = method.name();
		this.command = method;
		setWidthInEm(widthInEm);
	}

	@Deprecated
	public Button(InternationalizedText method, double widthInEm, PatternedRole[] roles) {
		this(method, widthInEm);
		
		setRequiredPatternedRoles(roles);

	}
	
	
	/**
	 *
	 * @param label
	 * @deprecated
	 */
	@Deprecated
	public Button(InternationalizedText label) {
		// Base for most InternationalizedText overloads. After it, callers only add a listener,
		// roles or width to a SUBMIT button whose method name is label.name().
		super(label);
		setButtonType(ButtonType.SUBMIT);
		method = label.name();
		this.command = label;

	}

	/**
	 *
	 * @param label
	 * @param url
	 * @param target
	 * @deprecated
	 */
	@Deprecated
	public Button(InternationalizedText label, String url, String target) {
		// URL buttons still take their method name from the label, but record the url and target
		// to open instead of submitting.
		super(label);
		setButtonType(ButtonType.URL);
		method = label.name();
		this.command = label;

		setUrl(url);
		setTarget(target);
	}

	/**
	 *
	 * @param label
	 * @param url
	 * @param target
	 * @param widthInEm
	 * @deprecated
	 */
	@Deprecated
	public Button(InternationalizedText label, String url, String target, double widthInEm) {
		super(label);
		setButtonType(ButtonType.URL);

		method = label.name();
		this.command = label;

		setUrl(url);
		setTarget(target);
		setWidthInEm(widthInEm);
	}

	
	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param roles
	 */
	public Button(InternationalizedText label, ActionListener actionListener, String... roles) {
		// The chained constructor already set SUBMIT; repeating it keeps the type explicit.
		// Passing no roles stores an empty array rather than null.
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(roles);
	}

	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param roles
	 */
	public Button(InternationalizedText label, StartActionListener actionListener, String... roles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(roles);
	}

	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param roles
	 */
	public Button(InternationalizedText label, BasicActions actionListener, String... roles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(roles);
	}
	
	/**
	 * 
	 * @param label
	 * @param action
	 * @param roles
	 */
	public Button(String label, ActionListener action,
			String... roles) {
		// Through Button(String) the command stays null, so getCommand returns null for every
		// String-labelled button while getMethod returns the raw label.
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(action);
		setRequiredRoles(roles);
	}

	/**
	 * 
	 * @param label
	 * @param action
	 * @param roles
	 */
	public Button(String label, StartActionListener action,
			String... roles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(action);
		setRequiredRoles(roles);
	}

	
	/**
	 * 
	 * @param label
	 * @param widthInEm
	 * @param roles
	 */
	@Deprecated
	public Button(String label, double widthInEm, String... roles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setWidthInEm(widthInEm);
		setRequiredRoles(roles);
	}

	/**
	 *
	 * @param label
	 * @param widthInEm
	 * @param roles
	 */
	@Deprecated
	public Button(InternationalizedText label, double widthInEm, String... roles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setWidthInEm(widthInEm);
		setRequiredRoles(roles);
	}

	
	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param patternedRoles
	 */
	public Button(String label, ActionListener actionListener, PatternedRole[] patternedRoles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredPatternedRoles(patternedRoles);
	}

	/**
	 * 	
	 * @param label
	 * @param actionListener
	 * @param widthInEm
	 * @param requiredRoles
	 */
	public Button(String label, ActionListener actionListener, double widthInEm, 
			String... requiredRoles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(requiredRoles);
		setWidthInEm(widthInEm);
	}

	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param requiredRoles
	 */
	public Button( String label, BasicActions actionListener, String... requiredRoles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(requiredRoles);
	}
	
	/**
	 * 
	 * @param label
	 * @param actionListener
	 * @param widthInEm
	 * @param requiredRoles
	 */
	public Button( String label, BasicActions actionListener, double widthInEm,  String... requiredRoles) {
		this(label);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredRoles(requiredRoles);
		setWidthInEm(widthInEm);
	}
	
	/**
	 *
	 * @param label
	 * @deprecated
	 */
	@Deprecated
	public Button(String label) {
		// The raw String becomes the method name with no InternationalizedText command, unlike the
		// InternationalizedText constructors.
		super(label);
		setButtonType(ButtonType.SUBMIT);
		this.method = label;

	}
		
	/**
	 * 
	 * @param command
	 * @param actionListener
	 * @param widthInEm
	 * @param roles
	 */
	public Button(InternationalizedText command, BasicActions actionListener, double widthInEm,
			String... roles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setWidthInEm(widthInEm);
		setRequiredRoles(roles);
	}
			
		/**
		 * 
		 * @param command
		 * @param actionListener
		 * @param widthInEm
		 * @param roles
		 */
	public Button(InternationalizedText command, ActionListener actionListener, double widthInEm,
			String... roles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setWidthInEm(widthInEm);
		setRequiredRoles(roles);
	}
	
	
	public Button(String command, ActionListener actionListener, double widthInEm, PatternedRole[] roles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setWidthInEm(widthInEm);
		setRequiredPatternedRoles(roles);
	}
	
	public Button(InternationalizedText command, ActionListener actionListener, double widthInEm,
			PatternedRole[] requiredRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setWidthInEm(widthInEm);
		setRequiredPatternedRoles(requiredRoles);
	}
	
	public Button(InternationalizedText command, ActionListener actionListener, PatternedRole[] patternedRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(actionListener);
		setRequiredPatternedRoles(patternedRoles);
	}

	public Button(InternationalizedText command, ActionListener actionListener, PatternedRole[] roles, double widthInEm) {
		// Same as the three-argument constructor, with the width applied afterwards.
		this(command, actionListener, roles);
		setWidthInEm(widthInEm);
	}
	
	public Button(InternationalizedText command, ActionListener actionListener, PatternedRole roles, 
			double widthInEm) {
		// A single role is wrapped in a one-element array, so a null role yields an array holding
		// null rather than no roles.
		this(command, actionListener, new PatternedRole[] {roles});
		setWidthInEm(widthInEm);
	}

	
	public Button(InternationalizedText command, Transition transition, double widthInEm,
			String... requiredRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		// A fixed Transition is adapted through ActionListener.of, and the result goes through
		// setActionListener so the script type is derived as for any other listener.
		setActionListener(ActionListener.of(transition));
		setWidthInEm(widthInEm);
		setRequiredRoles(requiredRoles);
	}
	
	public Button(InternationalizedText command, Transition transition, String... requiredRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(ActionListener.of(transition));
		setRequiredRoles(requiredRoles);
	}

	public Button(String command, Transition transition, String... requiredRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(ActionListener.of(transition));
		setRequiredRoles(requiredRoles);
	}
	
	public Button(InternationalizedText command, Transition transition,
			PatternedRole[] requiredRoles) {
		this(command);
		setButtonType(ButtonType.SUBMIT);
		setActionListener(ActionListener.of(transition));
		setRequiredPatternedRoles(requiredRoles);
	}
	
	public Button(InternationalizedText command, Transition transition, double widthInEm,
			PatternedRole[] requiredRoles) {
		this(command, transition, requiredRoles);
		setWidthInEm(widthInEm);
	}

	public Button(InternationalizedText command, Transition transition, PatternedRole[] requiredRoles, 
			double widthInEm) {
		// Only the parameter order differs from the overload above; both delegate to the same
		// constructor and then set the width.
		this(command, transition, requiredRoles);
		setWidthInEm(widthInEm);
	}
	
	
	public InternationalizedText getCommand() {
		return command;
	}


	
	public String getMethod() {
		return method;
	}

	/**
	 * Changes only the method name; command and label keep their construction-time values. Returns
	 * this for chaining.
	 */
	public Button setMethod(String method) {
		this.method = method;
		return this;
	}

	public LabelForAction getLabelForAction() {
		return labelForAction;
	}

	public void setLabelForAction(LabelForAction labelForAction) {
		this.labelForAction = labelForAction;
	}


	/**
	 * True unless setEnabled(false) was called, since the field starts true.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public Button setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	/**
	 * A button has no typed input, so the field-editing hooks below report no errors and no
	 * changes, and do nothing.
	 */
	@Override
	public boolean hasParseErrors() {
		return false;
	}

	@Override
	public void runValidator(Object... otherParams) throws ValidationException {

	}
	
	@Override
	public void clearEntry() {
		
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public void applyChanges(Object... data) {

	}

	@Override
	public Button addStyle(Style... styles) {
		// Narrows the return type so chained calls keep Button methods. The cast throws
		// ClassCastException if the superclass returns anything other than a Button.
		return (Button) super.addStyle(styles);
	}

	

	private ActionListener actionListener;

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		// The script type follows the listener's type. Any other listener clears the
		// JScriptType, so replacing an Ajax listener with a plain one drops AJAX.
		if (actionListener instanceof ActionListener_Ajax) {
			setJScriptType(JScriptType.AJAX);
			ActionListener_Ajax act = (ActionListener_Ajax) actionListener;
			// For an Ajax listener, only its additional script, when present, is parented to this
			// button.
			if (act.additionalJavaScript() != null)
					act.additionalJavaScript().setParent(this);
		}
		else if (actionListener instanceof ActionListener_PureJS) {
			setJScriptType(JScriptType.PUREJSCRIPT);
			ActionListener_PureJS act = (ActionListener_PureJS) actionListener;
			// A pure-JS listener is itself parented to this button.
			act.setParent(this);

		}
		else {
			setJScriptType(null);
		}
	}


	private ButtonType buttonType;

	private JScriptType jscriptType;

	/**
	 * Order in which the buttons are displayed
	 */
	private int order;

	public ButtonType getButtonType() {
		return buttonType;
	}

	public void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
	}

	public JScriptType getJScriptType() {
		return jscriptType;
	}

	/**
	 * Private so the script type cannot drift from the listener; setActionListener is its only
	 * caller.
	 */
	private void setJScriptType(JScriptType jscriptType) {
		this.jscriptType = jscriptType;
	}

	/**
	 * Url which will be called
	 */
	private String url;

	/**
	 * target of the url
	 */
	private String target;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url= url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Stored as given without copying, so later writes to the caller's array show through
	 * getRequiredRoles.
	 */
	private String[] requiredRoles;
	
	
	public String[] getRequiredRoles() {
		return requiredRoles;
	}

	
	public void setRequiredRoles(String... requiredRoles) {
		this.requiredRoles = requiredRoles;
	}




	private PatternedRole[] requiredPatternedRoles;

	public PatternedRole[] getRequiredPatternedRoles() {
		return requiredPatternedRoles;
	}

	/**
	 * Stores the array as given. A call with a PatternedRole[] argument resolves here, not to the
	 * String overload.
	 */
	public Button setRequiredPatternedRoles(PatternedRole... requiredPatternedRoles) {
		this.requiredPatternedRoles = requiredPatternedRoles;
		return this;		
	}
	
	/**
	 * Builds one PatternedRole per pattern in the same order, e.g. {"a","b"} gives two roles. A
	 * null array throws NullPointerException at patterns.length.
	 */
	public Button setRequiredPatternedRoles(String... patterns) {
		PatternedRole[] requiredPatternedRoles = new PatternedRole[patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			requiredPatternedRoles[i] = new PatternedRole(patterns[i]);
		}
		return setRequiredPatternedRoles(requiredPatternedRoles);
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Sets the ordering key read by ORDER_COMPARATOR; the default is 0.
	 */
	public Button setOrder(int buttonOrder) {
		this.order = buttonOrder;
		return this;		
	}

	
	private InternationalizedText toolTip;
	
	public Button setToolTip(InternationalizedText toolTip) {
		this.toolTip = toolTip;
		return this;
	}
	
	public InternationalizedText getToolTip() {
		return toolTip;
	}
	
	
	
	/**
	 * Sorts by ascending order: buttons with orders 3 and 1 come out as 1 then 3. Integer.compare
	 * avoids the overflow that subtracting orders could hit. Equal orders compare as 0, so stable
	 * sorts such as List.sort keep their insertion order.
	 */
	public static final Comparator<? super Button> ORDER_COMPARATOR = (b1, b2) -> 
		Integer.compare(b1.getOrder(), b2.getOrder());		

}
