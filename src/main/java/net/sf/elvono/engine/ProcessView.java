/*
 * Read and control view of a single process: its pid, principals, client details, request
 * parameters, traces, last task and administration-mode flag.
 */
package net.sf.elvono.engine;

import java.security.Principal;
import java.util.Map;

import net.sf.elvono.conversation.trace.Traces;

public interface ProcessView
{
   void exitConversation();

   Traces getTraces();

   ProcessManager getProcessManager();

   Principal getPrincipal();

   String getPid();

   String getClientAdress();

   String getClientInfo();

   String getClientUser();

   Map getParameters();

   Principal getUserPrincipal();

   String getApplicationName();

   Task getLastTask();

   boolean isAdministrationModeEnabled();

   void setAdministrationModeEnabled(boolean isAdminMode);

}
