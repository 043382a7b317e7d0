/*
 * Runs the logon step and ends in a LogonAction that carries the chosen principal. With no user
 * manager, or with auto-log as anonymous, start() picks an "Anonymous" principal directly. If the
 * process already has a principal, its name is checked without a password. Otherwise start()
 * returns a logon panel whose button checks login and password. Both checks go through the user
 * manager set by setUserManager, and on failure they log the client address and throw
 * SecurityException.
 */
package net.sf.elvono.extensions.login;

import java.security.Principal;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.WLogonPanel;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.conversation.transitions.LogonAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.engine.ProcessView;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserManager;
import net.sf.elvono.security.UserPrincipal;

public class PassportLogonConversation implements ILogonConversation
{
   protected UserManager userManager;
   protected UserPrincipal principal;
   protected WLogonPanel logonPanel;
   protected WComponent field;
    /**
     * @see net.sf.elvono.conversation.Conversation#initialize()
     */
    public void initialize(){}

   public Transition start()
   {
      // Cleared first so that a principal from an earlier start() or cancel() is not passed on by
      // pop().
      principal = null;
      if (userManager != null && !userManager.isAutoLogAsAnonymous())
      {
         // A principal already on the process, for example one the simulator subclass sets, skips
         // the form and goes through the name-only checkLogon overload.
         Principal currentUser = getProcess().getUserPrincipal();
         if (currentUser == null)
         {
            // A new panel is built on each call; the button listener below keeps a reference to it
            // and reads its fields when clicked.
            logonPanel = new WLogonPanel(ElvoNoBundle.logonPanel);
            if (userManager.getLoginMessage() != null)
               logonPanel.addComment( userManager.getLoginMessage());
            logonPanel.addButton(new Button(ElvoNoBundle.logon, new ActionListener()
            {
               public Transition actionPerformed(ActionEvent event)
               {
                  try
                  {
                     // field stays null unless a subclass assigns it, as the simulator does. The
                     // principal goes straight into the transition and is not stored in the
                     // principal field.
                     return new LogonAction(field, checkLogon(logonPanel));
                  } catch (SecurityException e)
                  {
                     // The message is added to the same panel, and the panel is returned so that
                     // the form is shown again with the error.
                     logonPanel.addError(e.getMessage());
                     return logonPanel;
                  }
               };
            }).addStyle(Styles.OK));
            return logonPanel;
         }
         else
         {
            try
            {
               principal = checkLogon(currentUser);
            } catch (SecurityException e)
            {
               // A rejected existing principal gets a separate error panel rather than the logon
               // form, and principal stays null.
               WPanel menu= new WPanel("Error");
               menu.addError(e.getMessage());
               return menu;
            }
         }
      } else
      {
         // No call to the user manager is made on this path.
         principal = new UserPrincipal("Anonymous");
      }
      return new LogonAction(field, principal);
   }


   /**
    * Reads the values typed into the panel. login(login, pass) must return true before
    * getUser(login) is returned. Any exception from the user manager is logged with the login and
    * the client address and info, then rethrown as a SecurityException that keeps only its
    * message.
    */
   protected Principal checkLogon(WLogonPanel logonPanel) throws SecurityException
   {
      String login = logonPanel.getLogin().getValue();
      String pass = logonPanel.getPassword().getValue();

      try
      {
         if (userManager.login( login, pass))
            return userManager.getUser( login);
      } catch (Exception e)
      {
         String ip = "";
         ip = getProcess().getClientAdress() + " - " + getProcess().getClientInfo();
         ElvoNoLogger.error("Logon not valid for " + login + " " + ip, e);
         throw new SecurityException(e.getMessage());
      }
      // Reached when login returns false; this SecurityException is thrown outside the try, so it
      // is not logged.
      throw new SecurityException("logonNotValid");
   }

   /**
    * Same flow as the panel overload, but it calls the single-argument login with the principal's
    * name only, so no password is checked.
    */
   protected UserPrincipal checkLogon(Principal userP) throws SecurityException
   {
      String login = userP.getName();
      try
      {
         if (userManager.login( login))
            return userManager.getUser( login);
      } catch (Exception e)
      {
         String ip = "";
         ip = getProcess().getClientAdress() + " - " + getProcess().getClientInfo();
         ElvoNoLogger.error("Logon not valid for " + login + " " + ip, e);
         throw new SecurityException(e.getMessage());
      }
      throw new SecurityException("logonNotValid");
   }

   public Transition pop()
   {
      // Passes whatever principal start() stored: the checked or anonymous one, or null on the
      // panel and error paths.
      return new LogonAction(field, principal);
   }

   public Transition cancel()
   {
      // Runs start() again, which clears principal and, if the process still has no principal,
      // builds a new logon panel.
      return start();
   }

   public ProcessView getProcess()
   {
      // Looked up again on each call rather than cached, so it always reflects the current
      // process.
      return ProcessManager.getCurrentProcess();
   }


	@Override
	public WContainer decoratePage(WContainer input)
	{
		return input;
	}

   @Override
   public void taskBegin() {
   }

   @Override
   public void taskEnd() {
   }

   @Override
   public void destroy() {
   }

   @Override
   public void setUserManager(UserManager userManager) {
      this.userManager = userManager;
   }


   @Override
   public String getName() {
      // A subclass reports its own simple name, for example "PassportLogonConversationSimu".
      return getClass().getSimpleName();
   }

   @Override
   public String getUser() {
      return null;
   }

   @Override
   public String renderToString(WContainer f) {
      return null;
   }

   @Override
   public WContainer tooltipOn(WComponent field) {
      return null;
   }
}
