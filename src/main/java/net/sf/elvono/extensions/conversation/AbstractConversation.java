/*
 * Base for conversations, supplying access control, error pages, page decoration, command lookup,
 * Excel export and exit handling. The public checkPermission overloads store a UserPrincipal that
 * every role helper then reads, so role tests answer false until a principal has been given. The
 * static streamLoader, pageRenderer and config are shared by all instances, and pageRenderer must
 * be set before the URL, support, decoration or rendering methods run, since they dereference it.
 * Error pages gather up to three levels of exception messages on the top parent of an input
 * component and return that parent as the next transition.
 */
package net.sf.elvono.extensions.conversation;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.security.RolesAllowed;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.Command;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.servlet.AbstractPresentationConfig;
import net.sf.elvono.extensions.servlet.StreamLoader;
import net.sf.elvono.laf.PageRenderer;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.ApplicationRole;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.valvovio.reflexion.ReflexionUtil;

/**
 * Abstract Conversation.<br>
 */
public abstract class AbstractConversation implements Conversation {

 	/**
 	 * Set by checkPermission when a non-null principal is passed, or by setUserPrincipal; while
 	 * null, every role check fails and getUser returns an empty string.
 	 */
 	private UserPrincipal principal = null;

 	/** Stream loader. */
 	public static StreamLoader streamLoader;
 	/** Page renderer. */
 	public static PageRenderer pageRenderer;
 	/** presentation config*/
	public static AbstractPresentationConfig config; 
 	
 	private ConversationListener exitListener;
 	/**
 	 * Keyed by each command's concrete class, so adding a second command of the same class
 	 * replaces the first; the map is created on the first add.
 	 */
 	private Map<Class, Command> commands;
 	
 	private String name;
 	
 	@Override
	public void initialize() {
	}
 	
 	public void addCommand(Command command) {
 		if (commands == null)
 			commands = new HashMap<Class, Command>();
 		commands.put(command.getClass(), command);
 	}
 	/**
 	 * Looks up by exact class, so a command registered under a subclass is not found through its
 	 * parent class; returns null when nothing was added.
 	 */
 	public <T extends Command> T getCommand(Class<T> commandClass) {
 		if (commands == null)
 			return null;
 		return (T) commands.get(commandClass);
 	}
 	
 	protected StreamLoader getStreamLoader() {
		return streamLoader;
	}
 	
 	protected String getApplicationName() {
 		net.sf.elvono.engine.Process pc = ProcessManager.getCurrentProcess();
 		if (pc == null)
 			return "";
 		return pc.getApplicationName();

 	}
 	
 	protected String getHelpURL() {
		return pageRenderer.getHelpURL();
	}
	protected String getHomeURL() {
		return pageRenderer.getHomeURL();
	}

	protected String getFaqURL() {
		return pageRenderer.getFaqURL();
	}
	

 	/** Get support email server. */
 	public String getSupportServer() {
 		return pageRenderer.getSupportServer();
	}
	/** Get support email sender. */
	public String getSupportSender() {
		return pageRenderer.getSupportSender();
	}
	/** Get support email. */
	public String getSupportMel() {
		return pageRenderer.getSupportMel();
	}
	
	// -- Error page
	
	public static Transition buildError(WComponent input, Throwable e) {
		// Adds to the top parent of input the message of e, or its toString when the message is
		// null or empty, then the toString of its cause and of the cause's cause. Either of those
		// is skipped when it equals the first message ignoring case, and causes nested deeper are
		// not shown.
		ElvoNoLogger.error("",e);
		String message1 = e.getMessage();
		if (message1 == null || message1.length() == 0)
			message1 = e.toString();
		input.getTopParent().addError(message1);
		if (e.getCause() != null) {
			String message2 = e.getCause().toString();
			if (! message1.equalsIgnoreCase(message2))
			    input.getTopParent().addError(message2);
			
			if (e.getCause().getCause()!= null) {
				String message3 = e.getCause().getCause().toString();
				if (! message1.equalsIgnoreCase(message3))
					input.getTopParent().addError(message3);
			}
		}
		return input.getTopParent();
	}
	
	public Transition buildBackError(Throwable e) {
		// Builds a fresh error panel with a back button and lets buildError fill it with the
		// messages.
		WPanel input = new WPanel("error");			
		input.addButton(new Button("back"));		
		return buildError(input, e);
	}

	protected Transition buildStartError(Throwable e) {
		WPanel input = new WPanel("error");			
		input.addButton(new Button("start"));	
		return buildError(input, e);
	}
	
	/// --- Checking acl  	
	private final boolean checkPermission(Button button, String methodName) {
		// Admins pass every check, even when user access is disabled; the disable flag blocks
		// everyone else.
		if (isUserAdmin()) 
			return true;
   		if (AdminMessages.getInstance().isUsersAccessDisabled()) 
   			return false;
   		
		// Principals not on the new model are checked against plain string roles from the button
		// or from RolesAllowed annotations; the new model also accepts patterned roles.
		boolean isNewModel = principal != null && principal.isNewModel();
		if (isNewModel == false) {
			// Roles required by the button take precedence: holding any one of them grants access,
			// and holding none denies it.
			if (button != null && button.getRequiredRoles() != null && button.getRequiredRoles().length > 0 ) {
				for (String r : button.getRequiredRoles() ) {
					if (isUserInRole(r))
						return true;
				}					
				return false;						
			} 	 
			// Anotated button ActionListener			
			else if (button != null && button.getActionListener() != null) {	
				// Otherwise the RolesAllowed annotation on the listener's actionPerformed decides;
				// if no such annotated method is found, control falls through to the final grant.
				for (Method m : ReflexionUtil.getMethodsWithAnnotation(button.getActionListener().getClass(),RolesAllowed.class)){
				   if (m.getName().equals("actionPerformed")) {
					   	RolesAllowed restrictTo = m.getAnnotation(RolesAllowed.class);	
					   	for (String r : restrictTo.value())
					   		if (isUserInRole(r))
					   			return true;
					   				
						return false;			    
				   }
				}  
			} else {  // Anotated Ressource access
				// The button's method name replaces methodName, and the annotation on this
				// conversation's method of that name decides; with no name or no matching method,
				// access is granted.
				if (button != null && button.getMethod() != null) 
					methodName = button.getMethod();
				for (Method m : ReflexionUtil.getMethodsWithAnnotation(getClass(),RolesAllowed.class)){
				   if (m.getName().equals(methodName)) {
					   	RolesAllowed restrictTo = m.getAnnotation(RolesAllowed.class);	
					   					   	
					   	for (String r : restrictTo.value())
					   		if (isUserInRole(r))
					   			return true;
					   	return false;			     
				   }
				}  
			}
			// Nothing restricts the action, so access is granted.
			return true;
		} else { // new model					
			// Patterned roles on the button are checked before its plain roles, and either list
			// decides alone once it is non-empty.
			if (button != null && button.getRequiredPatternedRoles() != null && button.getRequiredPatternedRoles().length > 0 ) {
				for (PatternedRole role : button.getRequiredPatternedRoles() ) {
					if (isUserInRole(role))
						return true;
				}					
				return false;						
			} 	
			else if (button != null && button.getRequiredRoles() != null && button.getRequiredRoles().length > 0 ) {
				for (String role : button.getRequiredRoles() ) {
					if (isUserInRole(role))
						return true;
				}					
				return false;						
			} 
			// Anotated button ActionListener			
			else if (button != null && button.getActionListener() != null) {	
				
			   return isUserInAnnotatedPatternedRole(button.getActionListener().getClass(), "actionPerformed") ;
			} else {  // Anotated Ressource access
				if (button != null && button.getMethod() != null) 
					methodName = button.getMethod();
				return isUserInAnnotatedPatternedRole(getClass(), methodName) ;
			}		
		}
	}

	/**
	 * The first method of that name with a single PatternedRoleAllowed annotation decides; failing
	 * that, the first with a PatternedRolesAllowed list decides, where any listed role grants
	 * access. A method with neither annotation imposes nothing, so the result is true.
	 */
	private boolean isUserInAnnotatedPatternedRole(Class<?> clazz, String methodName) {
		// Find Single Patterned Role
		for (Method m : ReflexionUtil.getMethodsWithAnnotation(clazz, PatternedRole.PatternedRoleAllowed.class)){
			if (m.getName().equals(methodName)) {
				PatternedRole.PatternedRoleAllowed restrictTo = m.getAnnotation(PatternedRole.PatternedRoleAllowed.class);	
				if (isUserInRole(PatternedRole.getRole(restrictTo)))
					return true;

				return false;			    
			}
		}  
		// Find multiple Patterned Roles
		List<Method> methods = ReflexionUtil.getMethodsWithAnnotation(clazz, PatternedRole.PatternedRolesAllowed.class);
		for (Method m : methods){
			if (m.getName().equals(methodName)) {
				PatternedRole.PatternedRolesAllowed restrictTo = m.getAnnotation(PatternedRole.PatternedRolesAllowed.class);	
				for (PatternedRole.PatternedRoleAllowed role : restrictTo.roles())
					if (isUserInRole(PatternedRole.getRole(role)))
						return true;

				return false;			    
			}
		}  
		
		return true;
	}
	
	
	/**
	 * Return TRUE if access is granted.
	 * @param button Button or null if Anotation
	 */	
	public final boolean checkPermission(Button button, Principal principal)  {
	   // A null principal keeps the one stored earlier, so the check runs against the last user
	   // given to this conversation; a principal that is not a UserPrincipal throws
	   // ClassCastException.
	   if (principal != null)
			this.principal = (UserPrincipal) principal;
	   return checkPermission(button, (String) null);
	}
	/**
	 * Return TRUE if access is granted.
	 * @param methodName name of the annotated method to check
	 */	
	public final boolean checkPermission(String methodName, Principal principal)  {
	   if (principal != null)
			this.principal = (UserPrincipal) principal;
	   return checkPermission(null, methodName);
	}
	
	@Override
	public String getUser()
	{
		if (principal == null)
			return "";
		return principal.getName();
	}

	protected UserPrincipal getUserPrincipal()
	{
		return principal;
	}
	protected void setUserPrincipal(UserPrincipal princ)
	{
		principal = princ;
	}
	
	/** Check if user is in role. */
	protected boolean isUserInRole(String role)
	{
		if (principal == null) return false;
		return principal.isInRole(role);
	}
	/** Check if user is in role. */
	protected boolean isUserInRole(String ... roles)
	{
		if (principal == null) return false;
		return principal.hasOneRole(roles);
	}
	protected boolean isUserInRole(PatternedRole role)
	{
		if (principal == null) return false;
		return principal.isInRole(role);
	}
	protected boolean isUserInRole(PatternedRole[] roles)
	{
		if (principal == null) return false;
		for (PatternedRole patternedRole : roles) {
			if (isUserInRole(patternedRole))
				return true;
		}
		return false;
	}

	protected boolean isUserAdmin() {
		return principal != null && principal.isAdmin();
	}
		
	/** Return role parameters from this role parameters store. */
	protected  ApplicationRole getRoleParameters(String role)
	{
		if (principal == null) return null;
		return principal.getRoleParameters(role);
	}
	/**
	 * Prefers the parameters of the admin role and otherwise returns whatever the default role
	 * lookup gives, which is null when there is no principal.
	 */
	protected ApplicationRole getDefaultRoleParameters() {
		ApplicationRole role = getRoleParameters("admin");
		if (role != null)
			return role;
		return getRoleParameters("default");
	}
	public UserPrincipal getPrincipal() {
		return principal;
	}

	public final Transition exportToExcel(WComponent field) {
		// Pushes an ExcelConversation over the field and passes the name of backFromExcel, which
		// is defined below.
		return new PushAction(new ExcelConversation(field), "backFromExcel");
	}
	
	public Transition sortColumn(WComponent field) {
		return BasicActions.Start;
	}
	
	public final Transition exportToExcel(WComponent field, String returnTo) {
		return new PushAction(new ExcelConversation(field), returnTo);
	}
	public final Transition backFromExcel(WComponent field) {
		// Returns the field's top parent as the next transition.
		return field.getTopParent();
	}
	

	/**
	 * Collects rendered text in memory; getPid and getTid give null and addFile and flush do
	 * nothing, so only text is kept. writeln puts the newline before the text, so write "a" then
	 * writeln "b" gives "a\nb".
	 */
	static public class StringRendererWriter implements TextWriter
	{
		public String getPid()
		{
			return null;
		}
		public String getTid() {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		public void write(String text)
		{
			sb.append(text);
		}
		public void writeln(String text)
		{
			sb.append("\n"+text);
		}
		@Override
		public void addFile(String key, Object file) {
			
		}

		public String getOut()
		{
			return sb.toString();
		}

		@Override
		public int getWritedChars() {
			return sb.length();
		}
		public void flush() {
			
		}
	}
	
	/** Get Data as String. */
	@Override
	public String renderToString(WContainer f)
	{
		StringRendererWriter out = new StringRendererWriter();
		// Renders with Excel compatibility in the default locale, whatever the user's locale is.
		pageRenderer.render(f, Locale.getDefault(), out, new RenderParameters(RenderCompatibility.EXCEL),getStreamLoader());
		return out.getOut();
	}
	
	protected boolean isExitListenerInstanceof(Class<? extends ConversationListener> instanceClass)
	{
		return instanceClass.isInstance(this.exitListener);
	}
	protected boolean hasExitListener()
	{
		return this.exitListener != null;
	}
	
	public ConversationListener exitConversationAndInvoke() {
		// Needs a current process; the conversation is exited first, then the exit listener is
		// returned as what to run next, or BasicActions.Start when none was set.
		ProcessManager.getCurrentProcess().exitConversation();
		if (this.exitListener == null)
			return BasicActions.Start;
		
		return this.exitListener;		
	}
	
	public AbstractConversation setExitListener(ConversationListener exitListener)
	{
		this.exitListener = exitListener;
		return this;
	}
	/**
	 * Adds help, home and FAQ link buttons only for the URLs the renderer supplies, then a faqON
	 * button that is added in every case. Admins also get a notab button and, depending on the
	 * process's current admin mode, either the enable or the disable button.
	 */
	@Override
	public WContainer decoratePage(WContainer input) {
		if (getHelpURL() != null)
			input.addButton(new Button(ElvoNoBundle.helpMessage, getHelpURL(), "_blank").addStyle(Styles.LAYOUT_MENU_ICON));
		if (getHomeURL() != null)
			input.addButton(new Button(ElvoNoBundle.homeMessage, getHomeURL(), "").addStyle(Styles.LAYOUT_MENU_ICON, Styles.NO_UNDERLINE));		
		if (getFaqURL() != null)
			input.addButton(new Button(ElvoNoBundle.faqMessage, getFaqURL(), "_blank").addStyle(Styles.LAYOUT_MENU_ICON));
		
			input.addButton(new Button(CrudBundle.faqON).addStyle(Styles.LAYOUT_MENU_ICON, Styles.NO_UNDERLINE));
		
		
		if (isUserAdmin()) {
			 input.addButton(new Button(ElvoNoBundle.notab, event -> {
				 event.getSource().getTopParent().addStyle(Styles.NOTAB);
				 return event.getSource().getTopParent();
			 }).addStyle(Styles.SMALLEST, Styles.CANCEL, Styles.LAYOUT_MENU_ICON, Styles.LINE_BREAK_BEFORE));
			// This handler turns admin mode on and returns the page; the disable handler below
			// turns it off and also removes the enable button.
			final Button enableButton = new Button(ElvoNoBundle.enableAdminMode, event -> {
				ProcessManager.getCurrentProcess().setAdministrationModeEnabled(true);
				return event.getSource().getTopParent();
			});
			enableButton.addStyle(Styles.SMALLEST, Styles.LAYOUT_MENU_ICON, Styles.LINE_BREAK_BEFORE);
			
			final Button disableButton = new Button(ElvoNoBundle.disableAdminMode, event -> {
					ProcessManager.getCurrentProcess().setAdministrationModeEnabled(false);
					event.getSource().getTopParent().removeButton(enableButton);
					return event.getSource().getTopParent();
			});
			disableButton.addStyle(Styles.SMALLEST, Styles.CANCEL, Styles.LAYOUT_MENU_ICON, Styles.LINE_BREAK_BEFORE);
			// enableAdminMode shows the enable button and drops the admin style, while
			// disableAdminMode adds the admin style and the disable button.
			if (! ProcessManager.getCurrentProcess().isAdministrationModeEnabled())
				enableAdminMode(input, enableButton, disableButton);
			else 
				disableAdminMode(input, enableButton, disableButton);
		}
		return input;
	}
	protected void disableAdminMode(WContainer input, Button enableButton,Button disableButton) {
		input.addStyle(Styles.ADMIN_MODE);
		input.addButton(disableButton);
		input.removeButton(enableButton);
	}
	
	protected void enableAdminMode(WContainer input, Button enableButton,Button disableButton) {
		input.removeStyle(Styles.ADMIN_MODE);
		input.addButton(enableButton);
		input.removeButton(disableButton);
	}
	
	public ConversationListener getExitListener() {
		return this.exitListener;
	}

	@Override
	public void taskBegin()
	{}
	@Override
	public void taskEnd()
	{}
	@Override
	public void destroy()
	{}
	
	@Override
	public String getName() {
		// For an anonymous subclass, the superclass's simple name is cached in name, so an
		// anonymous subclass of a.b.MyConv gives "MyConv"; other classes compute their simple name
		// on each call without caching, and setName overrides both.
		if (this.name == null) {
			
			if (this.getClass().isAnonymousClass()) {
				this.name = getClassSimpleName(getClass().getSuperclass().getName());
				return this.name;
			}
			return this.getClass().getSimpleName();
		}
		return name;
	}
	
	private String getClassSimpleName(String name) {
		// Keeps the text after the last dot; a name with no dot is returned whole because
		// lastIndexOf gives -1.
		name = name.substring(name.lastIndexOf('.')+1, name.length());
		return name;
		
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	// -----------------  Faq methods ----------------------------
	
	@Override
	public WContainer tooltipOn(WComponent field) {
		return null;
	}
	/**
	 * Both FAQ toggles restart the conversation by returning start().
	 */
	public Transition faqOFF() { return start();}
	public Transition faqON() { return start();}
	
}
