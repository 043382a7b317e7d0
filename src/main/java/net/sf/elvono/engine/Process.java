/*
 * Drives one user session through a stack of conversations. Each action, given as a method name or
 * a button, is recorded in the traces and then either resolved by reflection to a method on the
 * current conversation or handed to the button's listener. The returned Transition goes to
 * followTransition, which can push a new conversation, pop back to a suspended one and call its
 * callback method, record a logon, or stop on a page wrapped in a Task for the caller. The
 * suspended conversations and their callback names sit on two stacks that are pushed, popped and
 * cleared together. begin (or a push) must set a current conversation before any action is
 * performed, and clear releases everything so the process can't be used afterwards.
 */
package net.sf.elvono.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import net.sf.elvavex.security.PatternedRole;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.DynamicConversation;
import net.sf.elvono.conversation.ExitMethod;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.trace.Traces;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.LogonAction;
import net.sf.elvono.conversation.transitions.PopAction;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.ConversationSecurityException;
import net.sf.elvono.exceptions.DifferentPrincipalResumeException;
import net.sf.elvono.exceptions.NoSuchConversationMethodException;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.extensions.login.ILogonConversation;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.security.UserPrincipal;

/**
 * 
 * Process is a user connexion process associated with a sequence of
 * conversations
 * 
 * Il manipule, au cours d'un processus (session utilisateur) de nombreux
 * objets donc il merite un soin particulier
 * 
 */
public class Process implements ProcessView {
	
	@Override
	public String getClientUser() {
		return clientUser;
	}

	public void setClientUser(String clientUser) {
		this.clientUser = clientUser;
	}
    /**
     * Name of the method called on a conversation after a push or a start, and the default
     * callback when a pop finds no callback name.
     */
    private static final String METHOD_START = "start";
    /**
     * Identifier taken from Sequence.newString() at construction; it never changes and is what
     * toString prints.
     */
    private final String pid;

    /**
     * Conversation that receives actions. Push, pop, exit and start replace it, and clear sets it
     * to null.
     */
    private Conversation currentConversation;
    /**
     * Last page task built by performWait, or the PendingTask installed by delay. Its delayed flag
     * decides whether taskBegin and taskEnd notify the conversation.
     */
    private Task lastTask;
    /**
     * Suspended conversations, each waiting for the one above it to finish. Entry i matches entry
     * i of methodCallbackStack.
     */
    private Stack<Conversation> conversationStack;
    /**
     * For each suspended conversation, the method to call when it resumes. On a pop, a null or
     * empty entry falls back to start.
     */
    private Stack<String> methodCallbackStack;
    /**
     * Name of the first principal accepted by performLogon. Every later logon in this process must
     * carry the same name.
     */
    private String previousLoginAsPrincipal;
    /**
     * Principal used for permission checks. Null means not authenticated, which makes a secure
     * conversation push the logon conversation instead of running the method.
     */
    private Principal principal;
    /**
     * Conversation class pushed by invokeMethod when a secure conversation is used without a
     * principal.
     */
    private Class<? extends Conversation> logonConversationClass;
    private Class<? extends Conversation> rootConversationClass;
    private Traces traces;
    private ProcessManager processManager;
    private String clientAdress;
    private String clientInfo;
    private String clientUser;
    /**
     * Reset at the start of every action, so it only holds messages from the current action.
     */
    private final Message status;
    
	/**
	 * Request parameters; getCommand reads the "cmd" entry from this map.
	 */
	private Map parameters;
	/**
	 * Kept apart from principal: the constructors set it and getUserLogin reads it, but
	 * performLogon and resetPrincipal leave it alone.
	 */
	private Principal userPrincipal;
	private String applicationName;
    

    /**
     * Base constructor for all the others. Every process starts with empty stacks, empty traces
     * and no current conversation.
     */
    Process() {
        pid = Sequence.newString();
        conversationStack = new Stack<Conversation>();
        methodCallbackStack = new Stack<String>();
        traces = new Traces();
        status = new Message();
    }

    /**
     * Sets principal and userPrincipal to the same value, so isAuthenticated is true at once. No
     * process manager, root class or logon class is set here.
     */
    public Process(Principal principal) {
        this();
        this.principal = principal;
        setUserPrincipal(principal);
    }

    /**
     * Constructeur
     * 
     * @param processManager
     * @param rootConversationClass
     * @param logonConversationClass
     * @param applicationName
     * @param parameters
     * @param userPrincipal
     */
    Process(ProcessManager processManager, Class<? extends Conversation> rootConversationClass, Class<? extends Conversation> logonConversationClass, String applicationName, Map parameters, Principal userPrincipal) {
        // principal stays null here, so the process isn't authenticated until a LogonAction
        // arrives. userPrincipal only records the identity that was passed in.
        this();
        this.processManager = processManager;
        this.logonConversationClass = logonConversationClass;
        this.rootConversationClass = rootConversationClass;
        setUserPrincipal(userPrincipal);
        setParameters(parameters);
        setApplicationName(applicationName);
    }

    public ProcessManager getProcessManager() {
        return processManager;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Returns the live stack rather than a copy, so changes made by callers affect later pops.
     */
    public Stack<Conversation> getConversationStack() {
        return conversationStack;
    }

    /**
     * Creates the conversation through its no-argument constructor. A logon conversation also gets
     * the process manager's user manager, which requires processManager to be set. Reflection
     * failures are wrapped in ConversationException.
     */
    private void newConversation(Class<? extends Conversation> clazz) throws ConversationException {
        try {
            currentConversation = clazz.newInstance();
            if (currentConversation instanceof ILogonConversation) {
            	ILogonConversation conv = (ILogonConversation)currentConversation;
            	conv.setUserManager(getProcessManager().getUserManager());
            }
        } catch (InstantiationException e) {
            throw new ConversationException(e);
        } catch (IllegalAccessException e) {
            throw new ConversationException(e);
        }
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }
    
    /**
     * Package-level entry point used by the pop, exit, push and start paths to call a method by
     * name.
     */
    Task perform(String methodName, WComponent field) throws ConversationException {
    	return performAction(methodName, field);
    }
    
    Task perform(Button button, WComponent field) throws ConversationException {
        return performAction(button, field);
    }

    /**
     * Execution 
     * @param methodName
     * @param field
     * @return
     * @throws ConversationException
     */
    @Deprecated
    protected Task performAction(String methodName, WComponent field) throws ConversationException {
    	// Each action starts with an empty status message and a row limit of zero.
    	status.clear();
    	status.setMaxRows(0);
    	
        // Registers this process as the current one before any conversation code runs, so that
        // code can reach it through ProcessManager.
        ProcessManager.setCurrentProcess(this);
        taskBegin();
        
        // The trace stores the stack depth, the conversation, the field name (empty string when
        // there is no field) and the method name.
        traces.add(conversationStack.size(), currentConversation, field != null ? field.getName() : "", methodName);
        Method method;
        try {
            method = getMethod(currentConversation, methodName, field);
        }catch (NoSuchMethodException e) {
            throw new ConversationException(e);
        }
        // invokeMethod may return a logon push or an error page instead of calling the method.
        Transition action = invokeMethod(currentConversation, methodName, method, field);
        // A null transition from an AbstractConversation isn't final: the conversation's exit
        // handling supplies the transition to follow.
        if (action == null && currentConversation instanceof AbstractConversation) {
        	action = ((AbstractConversation)currentConversation).exitConversationAndInvoke().exit();
        }
        return followTransition(action);
    }
    
    /**
     * Execution 
     * @param button
     * @param field
     * @return
     * @throws ConversationException
     */
    protected Task performAction(Button button, WComponent field) throws ConversationException {
    	// Two routes: a button without a listener calls its named method on the conversation, and
    	// a button with a listener delegates to that listener.
    	if (ElvoNoLogger.DEBUG_PROCESS) {
    		ElvoNoLogger.info("Perform action on "+button+ " in "+field);
    	}
    	status.clear();
    	status.setMaxRows(0);
    	
        ProcessManager.setCurrentProcess(this);
        taskBegin();
        
        traces.add(conversationStack.size(), currentConversation, field != null ? field.getName() : "", button.getMethod());
        ActionListener actionListener = button.getActionListener();
        if (actionListener == null) {
        	if (ElvoNoLogger.DEBUG_PROCESS) {
        		ElvoNoLogger.info("-> Invoke method "+button.getMethod());
        	}
        	// A listener-less button must name a method. Without one, nothing can be resolved and
        	// the action fails at once.
        	if (button.getMethod() == null) {
        		throw new ConversationException("Method is null for "+button);
        	}
            Method method;
            try {
                method = getMethod(currentConversation, button.getMethod(), field);
            }catch (NoSuchMethodException e) {
                throw new ConversationException(e);
            }
            Transition action = invokeMethod(currentConversation, button.getMethod(), method, field);
            if (action == null && currentConversation instanceof AbstractConversation) {
            	action = ((AbstractConversation)currentConversation).exitConversationAndInvoke().exit();
            }
            return followTransition(action);
        } else {
        	
            try {
                if (ElvoNoLogger.DEBUG_PROCESS) {
                	ElvoNoLogger.info("-> Invoke listener "+actionListener);
                }
                // The event is visible through getCurrentEvent while the listener runs, and is
                // reset to null once the listener returns normally.
                currentEvent = new ActionEvent(field, currentConversation);
                // Only a CrudCommand that declares itself stoppable marks the event as stoppable.
                if (actionListener instanceof CrudCommand && ((CrudCommand)actionListener).isStoppable()) {
                	currentEvent.setStoppable(true);	
                }
                Transition action = actionListener.actionPerformed(currentEvent);
                currentEvent = null;
                if (action == null && currentConversation instanceof AbstractConversation) {
                	action = ((AbstractConversation)currentConversation).exitConversationAndInvoke().exit();
                }
                return followTransition(action);
            } catch (Exception e) { 
            	return followTransition(AbstractConversation.buildError(field, e));
            }
        	
        }

    }

    /**
     * Event passed to the button listener that is currently running; null between listener calls.
     */
    private ActionEvent currentEvent;
    
	public ActionEvent getCurrentEvent() {
		return currentEvent;
	}

	/**
     * 
     * @param action
     * @return
     * @throws ConversationException
     * @throws ConversationSecurityException
     * @throws NoSuchConversationMethodException
     */
    private Task followTransition(Transition action) throws ConversationException, ConversationSecurityException, NoSuchConversationMethodException {
        // The instanceof checks run in a fixed order, so a transition matching several types takes
        // the first branch. A null transition yields no task.
        if (action == null) {
            return null;
        } else if (action instanceof LogonAction) {
            return performLogon((LogonAction) action);
        } else if (action instanceof PushAction) {
            return performPush((PushAction) action);
        } else if (action instanceof PopAction) {
            return performPop((PopAction) action);
        } else if (action instanceof WComponent) {
            return performWait((WContainer) action);
        } else if (action instanceof Conversation) {
        	AbstractConversation conv = (AbstractConversation)action;
        	if (conv.getExitListener() == null) {
        		conv.setExitListener(BasicActions.Start);
        	}
            return performPush(new PushAction(conv, ""));
        } else if (action instanceof ExitMethod) {
        	return performExit((ExitMethod)action);
        } else if (action instanceof BasicActions) {
        	BasicActions basicAction = (BasicActions)action;
        	switch (basicAction) {
				// Start runs the current conversation's start method again and follows whatever
				// that method returns.
				case Start : return followTransition(currentConversation.start());
				case Logout : return null; //TODO Gerer la cloture du processus
				// Exit without an exit listener behaves like a plain pop. With a listener, the
				// conversation is left without calling the saved callback, and the listener's exit
				// transition is followed from the resumed conversation.
				case Exit : {
		        	if (((AbstractConversation)currentConversation).getExitListener() == null) {
		        		return performPop(new PopAction());
		        	} else {
			        	AbstractConversation conv = (AbstractConversation)currentConversation;
			            exitConversation();			            
			            // J'appelle la methode start ou la methode demarrant une serie d'ecran
			            return followTransition(conv.getExitListener().exit());
		        	}
				}
				
				default : throw new ConversationException("action <" + action.getClass().getName() + "> unknown");
            }
        } else {
            throw new ConversationException("action <" + action.getClass().getName() + "> unknown");
        }
    }

    /**
     * Restores the previous conversation and drops its saved callback without invoking it. Does
     * nothing on an empty stack, whereas performPop restarts the root in that case.
     */
    public void exitConversation() {
        if (conversationStack.size() > 0) {
            currentConversation = conversationStack.pop();
            methodCallbackStack.pop();
        }
    }

    /**
     * @param action
     * @return
     * @throws ConversationException
     */
    private Task performLogon(LogonAction action) throws ConversationException {
        // Example: a first logon as "a" records "a"; a later logon as "b" throws
        // DifferentPrincipalResumeException. A null principal skips the check and sets principal
        // to null.
        Principal newPrincipal = action.getPrincipal();
        if (newPrincipal != null) {
            if (previousLoginAsPrincipal == null) {
                previousLoginAsPrincipal = newPrincipal.getName();
            } else if (!previousLoginAsPrincipal.equals(newPrincipal.getName())) {
                throw new DifferentPrincipalResumeException("trying to resume as <" + newPrincipal.getName() + "> inside a process which belonged to <" + previousLoginAsPrincipal + ">");
            }
        }
        principal = newPrincipal;
        // Returns to the conversation that pushed the logon and calls its callback, which
        // invokeMethod set to the method that was refused.
        return performPop(new PopAction(action.getComponent()));
    }
    
    

    /**
     * @param field
     * @return
     * @throws ConversationSecurityException
     * @throws NoSuchConversationMethodException
     */
    private Task performWait(WContainer field) throws ConversationSecurityException, NoSuchConversationMethodException {
    	
    	// The conversation may wrap or alter the page first, and the permission checks below apply
    	// to the page it returns.
    	field = currentConversation.decoratePage(field);
    	
    	checkButtons(field);
    	
        // After a delay, the next page is built with the three-argument Task constructor and true;
        // otherwise a normal task is built.
        if (lastTask instanceof PendingTask) {
        	lastTask = new Task(this, field, true);
        } else {
        	lastTask = new Task(this, field);
        }
        
        return lastTask;
    }

    /**
     * @param field
     * @throws ConversationSecurityException
     * @throws NoSuchConversationMethodException
     */
    private void checkButtons(WComponent field) throws ConversationSecurityException, NoSuchConversationMethodException {
    	// Disables each button that the conversation refuses for the current principal; both the
    	// SecureConversation check and the AbstractConversation check can apply. Buttons are never
    	// re-enabled here. The method recurses into children when the component is Iterable.
    	if (field == null) {
    		return;
    	}
        for (Button button : field.getButtons()) {
            // devrait etre traite ici ??
            if (SecureConversation.class.isAssignableFrom(currentConversation.getClass()) && !((SecureConversation) currentConversation).checkPermission(button, principal)) {
                button.setEnabled(false);
            }
            if (currentConversation instanceof AbstractConversation && !((AbstractConversation) currentConversation).checkPermission(button, principal)) {
                button.setEnabled(false);
            }
        }
        if (field instanceof Iterable) {
        	for (Iterator i = ((Iterable)field).iterator(); i.hasNext();) {
        		checkButtons((WComponent)i.next());
        	}
        }

    }
    
    /**
     * Drops the current conversation and waits on the field from the previous.
     * If PopAction contains a conversation instance, it will execute it after the transition.
     * 
     * @param popAction
     * @return
     * @throws ConversationException
     */
    private Task performPop(PopAction popAction) throws ConversationException {
    	try {
        	// Both stacks are popped before the callback runs so they stay aligned. On an empty
        	// stack, the catch restarts the root conversation. An EmptyStackException raised
        	// deeper, while the callback runs, is caught here too.
        	currentConversation = conversationStack.pop();
	        String methodCallback = methodCallbackStack.pop();
	        if (methodCallback == null || methodCallback.length() == 0) {
	            methodCallback = METHOD_START;
	        }
	        WComponent field = popAction.getComponent();
	    
	        // When the PopAction names a conversation to run next, that conversation is pushed on
	        // top of the resumed one with the PopAction's callback, and the resumed conversation's
	        // own callback isn't called.
	        if (popAction.getConversationInstanceToRunAfter() != null) {
	            return performPush(new PushAction(popAction.getConversationInstanceToRunAfter(), popAction.getMethodCallBack()));
	        }
	        return perform(methodCallback, field);
    	} catch (EmptyStackException e) {
    		Logger.getLogger(getClass().getPackage().getName()).warning("PopAction on empty stack fires a StartAction");
    		return begin();
    	} 
		
    }

    /**
     * Leaves current conversation and displays previous component with current ExitCommand result.
     * 
     * @param exit
     * @return
     * @throws ConversationException
     */
    private Task performExit(ExitMethod exit) throws ConversationException {
    	// The saved callback is popped only to keep the stacks aligned; the method invoked is
    	// named after the exit's command and gets no field. For example, a command whose name() is
    	// X calls method X on the resumed conversation.
    	try {
        	currentConversation = conversationStack.pop();
	        String methodCallback = methodCallbackStack.pop();
            methodCallback = exit.getCommand().name();
	        return perform(methodCallback, null);
    	} catch (EmptyStackException e) {
    		Logger.getLogger(getClass().getPackage().getName()).warning("PopAction on empty stack fires a StartAction");
    		return begin();
    	} 
		
    }

    /**
     * Interrompt la conversation courante jusqu'a la fin d'une autre conversation, 
     * instanciee a partir de sa classe ou fournie par le PushAction, puis appelle sa methode start.
     * 
     * @param pushAction
     *            conversation suivante, composant et nom de la methode de retour
     */
    private Task performPush(PushAction pushAction) throws ConversationException {

        // the current conversation needs to wait at the end of the pushed conversation
        conversationStack.push(currentConversation);
        // The callback is saved with the suspended conversation; the pushed conversation is
        // initialized and then started with the action's component.
        methodCallbackStack.push(pushAction.getMethodCallBack());
        if (pushAction.getConversationInstance() != null) {
        	currentConversation = pushAction.getConversationInstance();
        } else { 
        	newConversation(pushAction.getConversationClass());
        }

        currentConversation.initialize();
        WComponent field = pushAction.getComponent();
        return perform(METHOD_START, field);
    }

    /**
     * @param rootConversation
     * @return
     * @throws ConversationException
     */
    private Task performStart(Class<? extends Conversation> rootConversation) throws ConversationException {
        // A secure root gets a panel named "Principal" as its field. Both stacks are emptied so
        // the new root has nothing beneath it.
        newConversation(rootConversation);
        WComponent field = null;
        if (currentConversation instanceof SecureConversation) {
            field = new WPanel("Principal");
        }
        conversationStack.clear();
        methodCallbackStack.clear();
        return perform(METHOD_START, field);
    }
 
    /**
     * Invoque la methode de la conversation avec le nom et les parametres
     * @param conversation
     * @param methodName
     * @param method
     * @param field
     * @return
     * @throws ConversationException
     */
    @Deprecated
    private Transition invokeMethod(Conversation conversation, String methodName, Method method, WComponent field) throws ConversationException {
        try {
            // Without a principal, a secure conversation pushes the logon conversation with this
            // method as callback, so after logon the pop calls the same method again.
            if (SecureConversation.class.isAssignableFrom(conversation.getClass()) && principal == null) {
                return new PushAction((WComponent) null, logonConversationClass, methodName);
            }
            if (SecureConversation.class.isAssignableFrom(conversation.getClass()) && !((SecureConversation) conversation).checkPermission(methodName, principal)) {
            	// A refused permission, checked by the SecureConversation test or the
            	// AbstractConversation test, returns an error page instead of calling the method.
            	return buildErrorAction(ElvoNoBundle.illegalAccessPermission);
            }
            if (conversation instanceof AbstractConversation && !((AbstractConversation) conversation).checkPermission(methodName, principal)) {
            	return buildErrorAction(ElvoNoBundle.illegalAccessPermission);
            }

            return invokeMethodWithParameter(conversation, field, method, methodName);
        } catch (IllegalAccessException e) {
            throw new ConversationException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown by the conversation method so the ConversationException
            // carries the real cause.
            throw new ConversationException(e.getCause());
        }

    }
    
    /**
     * The field's runtime class, or null when there is no field, helps findMethod choose the
     * method.
     */
    private Method getMethod(Conversation conversation, String methodName, WComponent field) throws ConversationException, NoSuchMethodException {
        if (methodName == null) {
        	throw new ConversationException("methodName is null");
        }
        
        Class fieldClass = null;
        if (field != null) 
        	fieldClass = field.getClass();

        return ConversationUtil.findMethod(conversation.getClass(), methodName, fieldClass);
    }
    
	/**
     * @param conversation
     * @param field
     * @param method
     * @param methodName
     * @return
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private Transition invokeMethodWithParameter(Conversation conversation, WComponent field, Method method, String methodName) throws IllegalAccessException, InvocationTargetException {
        Transition result;
		// A DynamicConversation whose resolved method is execute receives the requested name and
		// the field, so one method can serve many action names.
		if (DynamicConversation.class.isAssignableFrom(conversation.getClass()) && method.getName().equals("execute")) {
			result = (Transition) method.invoke(conversation, new Object[] { methodName, field });
			return result;
		}
		
        // A start method with parameters receives the command array from getCommand as its single
        // argument. Otherwise the method gets the field, or no argument when there is no field or
        // the method takes none.
        if (methodName.equals(METHOD_START) && method.getParameterTypes().length > 0) {
            result = (Transition) method.invoke(conversation, new Object[] {getCommand()});
        } else if (field == null || method.getParameterTypes().length == 0) {
            result = (Transition) method.invoke(conversation, new Object[] {});
        } else {
            result = (Transition) method.invoke(conversation, new Object[] {field});
        }
        return result;
    }

    /**
     * Uses the first element of the "cmd" String[] parameter. If that string contains "|", it is
     * split on "|"; otherwise it is split on spaces. Example: "a|b c" gives ["a","b c"] and "a b"
     * gives ["a","b"]. Returns an empty array when there is no such parameter.
     */
    public Object[]	getCommand() {
        Map parameters  = getParameters();
        if (parameters!=null){
	        Object cmdo  = parameters.get("cmd");
	        if (cmdo!= null  && cmdo instanceof String[]){
	        	String cmd = ((String[])cmdo)[0];
		        List <String> list = new ArrayList <String>();
	        	System.out.println(cmd);
	        	
	        	if ( cmd.indexOf("|") != -1) {
	        		 StringTokenizer st = new StringTokenizer(cmd,"|");
	        		 while ( st.hasMoreTokens()) {
	        			 list.add(st.nextToken());
	        		 }
	    			
	    		} else {
	    			StringTokenizer st = new StringTokenizer(cmd, " ");
	    			while ( st.hasMoreTokens()) {
	    				list.add(st.nextToken());
	    			}
	    		}
	        	return  list.toArray( new String[0] );
	    		
	        }
        }
		return new String[0] ;    	
    }

    /**
     * The panel is itself a WComponent transition, so followTransition shows it as the page to
     * wait on.
     */
    private Transition buildErrorAction(InternationalizedText errorKey) {
    	WPanel field = new WPanel("error");
    	field.addError(errorKey);
    	return field;
    }
    
    /**
     * Debut conversationnel du processus
     * 
     * @throws ConversationException
     */
    Task begin() throws ConversationException {
    	// Starts or restarts the session at the root conversation and throws away any suspended
    	// conversations.
    	return performStart(rootConversationClass);
    }

    
    

    public Task getLastTask() {
        return lastTask;
    }

    
    
    /**
     * A la fin d'une tache, il faut liberer la synchronisation dans l'api 
     *
     */
    public void taskEnd(){    	
    	// Notifies the conversation only when a task exists and isn't delayed. Before the first
    	// page there is no task, so nothing is notified.
    	if (getLastTask()!=null && !getLastTask().isDelayed()) {
    		currentConversation.taskEnd();
    	} 
    }

    /**
     * Au debut d'une tache, previent la conversation courante
     *
     */
    public void taskBegin(){
    	// Same condition as taskEnd, checked against the previous task before the new action
    	// builds its own.
    	if (getLastTask()!=null && !getLastTask().isDelayed()) {
    		currentConversation.taskBegin();
    	}
    }
  
    
    /**
     * previousLoginAsPrincipal is kept, so a later logon must still use the same name.
     */
    void resetPrincipal() {
    	principal = null;
    }

    public Task delay(String tid) {
    	// Only the current task, identified by its tid, can be delayed, and only once. Otherwise
    	// the last task is returned unchanged.
    	if (lastTask.getTid().equals(tid) && ! (lastTask instanceof PendingTask)) {
    		lastTask = new PendingTask(this);
    	}
    	return lastTask;
    }

    public void clear() {
    	// Destroys the current conversation and every stacked conversation; errors from destroy
    	// are ignored so the rest is still released. The change in free memory is logged in whole
    	// megabytes.
    	long before = Runtime.getRuntime().freeMemory();
    	ElvoNoLogger.info("Releasing process "+this);
    	if (currentConversation != null) {
    		try {
	    		ElvoNoLogger.info(" - dispose "+ currentConversation.getClass().getSimpleName());
	    		currentConversation.destroy();
    		} catch (Throwable e) {
    		}
    	}
    	currentConversation = null;
    	lastTask = null;
    	if (conversationStack != null) { 
	    	while (conversationStack.size() > 0) {
	    		try {
		    		Conversation pop = conversationStack.pop();
		    		ElvoNoLogger.info(" - dispose "+ pop.getClass().getSimpleName());
		    		pop.destroy();
	    		} catch (Throwable e) {
	    		}
	    	}
    	} 
    	// With the stacks and traces set to null, this process can't perform further actions.
    	conversationStack = null;
    	methodCallbackStack.clear();
    	methodCallbackStack = null;
    	previousLoginAsPrincipal = null;
    	principal = null;
    	logonConversationClass = null;
    	rootConversationClass = null;
    	traces.clear();
    	traces = null;
    	processManager = null;
    	ElvoNoLogger.info(" process cleared: " + ( (Runtime.getRuntime().freeMemory() - before)/1024/1024)+" mo cleared");
    }
    
    /**
     * Depends on principal, not on userPrincipal.
     */
    public boolean isAuthenticated() {
    	return principal != null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("pid=<");
        sb.append(pid);
        sb.append(">");
        if (principal != null) {
            sb.append(" belonging to <");
            sb.append(principal.getName());
            sb.append(">");
            
        }
        return sb.toString();
    }

    public Traces getTraces() {
        return traces;
    }
    
    public Principal getPrincipal() {
        return principal;
    }

    /**
     * Throws ClassCastException when the principal isn't a UserPrincipal; returns null when there
     * is no principal.
     */
    public UserPrincipal getPrincipalAsUserPrincipal() {
        return (UserPrincipal) principal;
    }

    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    public Principal getUserPrincipal() {
		return userPrincipal;
	}

    public void setUserPrincipal(Principal userPrincipal) {
		this.userPrincipal = userPrincipal;
	}

    public String getApplicationName() {
		return applicationName;
	}
    
    public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getClientAdress() {
		return clientAdress;
	}

	public void setClientAdress(String clientAdress) {
		this.clientAdress = clientAdress;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	/**
	 * Only stored and returned here; this class doesn't use the flag itself.
	 */
	private boolean administrationModeEnabled = false;

	@Override
    public boolean isAdministrationModeEnabled() {
    	return administrationModeEnabled;
    }

	@Override
    public void setAdministrationModeEnabled(boolean administrationModeEnabled) {
    	this.administrationModeEnabled = administrationModeEnabled;
    }
    
	/**
	 * Uses userPrincipal and returns an empty string when there is none.
	 */
	public String getUserLogin() {
		return getUserPrincipal()  != null ? getUserPrincipal().getName() : "";
	}
	
    /**
     * The role checks use principal and return false when nobody is logged on.
     */
    public boolean isUserInRole(String string) {
		UserPrincipal ppal = getPrincipalAsUserPrincipal();
		return null != ppal && ppal.isInRole(string);
	}

    
    public boolean userHasOneRole(String... roles) {
		UserPrincipal ppal = getPrincipalAsUserPrincipal();
		return null != ppal && ppal.hasOneRole(roles);
	}

    
    
    public boolean isAdmin() {
		UserPrincipal ppal = getPrincipalAsUserPrincipal();
		return null != ppal && ppal.isAdmin();
	}

	public boolean isUserInRole(PatternedRole role) {
		UserPrincipal ppal = getPrincipalAsUserPrincipal();
		return null != ppal && ppal.isInRole(role);
	}

	/**
	 * Created on the first put; get returns null for any key until then.
	 */
	private Map<String, Object> context;

	@Deprecated
	public void put(String key, Object object) {
		if (context == null) {
			context = new HashMap<String, Object>();
		}
		context.put(key, object);
	}

	@Deprecated
	public Object get(String key) {
		if (context == null) {
			return null;
		}
		return context.get(key);
	}

	/**
	 * Delegates to the deprecated put, so both APIs share one map.
	 */
	public void putContext(String key, Object object) {
		put(key, object);
	}

	public Object getContext(String key) {
		return get(key);
	}

	/**
	 * Empties the map but keeps it, and does nothing if nothing was ever stored.
	 */
	public void clearContext() {
		if (null != context) {
			context.clear();
		}
	}

	public Message getStatus() {
		return status;
	}
}
