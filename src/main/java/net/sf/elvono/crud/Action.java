package net.sf.elvono.crud;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.ActionListener_PureJS;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.actions.ActionCommand;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.actions.ajax.ActionCommand_Ajax;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;

/**
 * Button which populate links used in the navigation. Different types of links:
 * <ul>
 * <li>Change the state of a conversation by calling a listener.</li>
 * <li>Jump to an external URL.</li>
 * <li>Navigate with a {@link BasicActions} transition.</li>
 * </ul>
 * <p>
 * Actions can be of different implementations:
 * <ul>
 * <li>A {@link BasicActions}: to navigate to common node pages</li>
 * <li>A {@link CrudCommand}</li>
 * <li>An {@link ActionCommand}, {@link ActionCommand_Ajax} or {@link ActionListener_PureJS}</li>
 * </ul>
 * </p>
 * 
 */
public class Action extends Button {

	private static final long serialVersionUID = 1L;

	/**
	 * All overloads forward to Button and differ only in the listener type. The static type of the
	 * argument picks the constructor.
	 */
	public Action(InternationalizedCommand name, ActionCommand actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(InternationalizedCommand name, ActionListener actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(InternationalizedCommand name, Transition actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	/**
	 * BasicActions implements both Transition and ActionListener. Without this more specific
	 * overload, a BasicActions argument would match both and fail to compile as ambiguous.
	 */
	public Action(InternationalizedCommand name, BasicActions actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	/**
	 * Create an internationalized action
	 * 
	 * @param name
	 *            the name of the action
	 * @param actionListener
	 *            the action
	 * @param requiredRoles
	 *            collection of roles
	 */
	public Action(InternationalizedCommand name, CrudCommand actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	/**
	 * Takes roles as a PatternedRole array rather than role-name strings. It is not varargs, so an
	 * array must be built.
	 */
	public Action(InternationalizedCommand name, CrudCommand actionListener, PatternedRole[] requiredRoles) {
		super(name, actionListener, requiredRoles);
	}


	public Action(InternationalizedCommand name, ActionCommand_Ajax actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}



	public Action(InternationalizedCommand name, ActionListener_PureJS actionListener,
			String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	/**
	 * Make a jump to an external link
	 * 
	 * @param name
	 * @param url
	 * @param target
	 */
	public Action(InternationalizedCommand name, java.lang.String url, java.lang.String target) {
		super(name, url, target);
	}

	/**
	 * Create an action
	 * 
	 * @param name
	 *            name of the action
	 * @param actionListener
	 *            action to be called
	 * @param requiredRoles
	 *            roles required to execute
	 */
	public Action(String name, CrudCommand actionListener, java.lang.String... requiredRoles) {
		// Same as the internationalized variant but with a plain string as the name.
		super(name, actionListener, requiredRoles);
	}

	public Action(String name, CrudCommand actionListener, PatternedRole[] requiredRoles) {
		super(name, actionListener, requiredRoles);
	}
	/**
	 *
	 * @param name the name
	 * @param actionListener the listener
	 * @param requiredRoles roles required to execute
	 */
	public Action(java.lang.String name, ActionCommand_Ajax actionListener, String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}


	public Action(java.lang.String name, ActionListener_PureJS actionListener, String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(java.lang.String name, ActionListener actionListener, String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(java.lang.String name, ActionCommand actionListener, String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(java.lang.String name, Transition actionListener, String... requiredRoles) {
		super(name, actionListener, requiredRoles);
	}

	public Action(java.lang.String name, BasicActions actionListener, String... requiredRoles) {
		// Needed for the same reason as the internationalized BasicActions overload: it avoids
		// ambiguity between Transition and ActionListener.
		super(name, actionListener, requiredRoles);
	}

	/**
	 * Name only, with no listener and no required roles.
	 */
	public Action(java.lang.String name) {
		super(name);
	}

	@Override
	public Action addStyle(Style... styles) {
		// Narrows the return type so chained calls keep returning Action. The cast holds only
		// while Button returns this same instance.
		return (Action) super.addStyle(styles);
	}

	@Override
	public Action setToolTip(final InternationalizedText toolTip) {
		// Narrows the return type for chaining, with the same reliance on Button returning this.
		return (Action) super.setToolTip(toolTip);
	}

	/**
	 * @param buttonOrder the buttonOrder to set
	 */
	@Override
	public Action setOrder(int buttonOrder) {
		// Narrows the return type for chaining, with the same reliance on Button returning this.
		return (Action) super.setOrder(buttonOrder);
	}
}
