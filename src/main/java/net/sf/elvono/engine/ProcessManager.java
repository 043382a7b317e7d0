/*
 * Keeps every live Process of the application in a map keyed by pid, next to a map of last-access
 * times used for expiry. begin registers a new process under a size cap and starts its first task,
 * resume routes a later request to its process through the task's pid, and both drop the process
 * when the task they get back is null. Expired processes are swept by releaseExpiredProcesses,
 * either on a background thread or, without asynchronous tasks, at the start of each begin. A
 * static thread-local holds the process handled by the current thread so the static status helpers
 * can reach it.
 */
package net.sf.elvono.engine;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.TooManyProcessConversationException;
import net.sf.elvono.security.UserManager;

/**
 * 
 * Manage UC Sessions.
 */
public class ProcessManager implements Iterable<Process>
{
   private final Class< ? extends Conversation> rootConversationClass;
   private final Class< ? extends Conversation> logonConversationClass;

   /**
    * Keyed by pid; timeoutMap holds the last access time in milliseconds for the same pids, and
    * every removal path clears both maps.
    */
   private final Map<String, Process> processMap;
   private final Map<String, Long> timeoutMap;

   private final int processTimeoutInMinutes;
   private final int logonTimeoutInMinutes;
   private final int processMaxCount;
   private final String applicationName;
   private final UserManager userManager;
   private final boolean allowAsynchronousTasks;
   private Thread processExpirationDaemon;
   private boolean shutingDown = false;
   private boolean processLimitLogged = false;

   public ProcessManager(final Class< ? extends Conversation> rootConversationClass, final Class< ? extends Conversation> logonConversationClass,
      final int processTimeoutInMinutes, final int processMaxCount, final String applicationName, final UserManager userManager,
      final boolean allowAsynchronousTasks)
   {
      this.logonConversationClass = logonConversationClass;
      this.rootConversationClass = rootConversationClass;
      processMap = new ConcurrentHashMap<String, Process>();
      timeoutMap = new ConcurrentHashMap<String, Long>();
      this.processTimeoutInMinutes = processTimeoutInMinutes;
      this.processMaxCount = processMaxCount;
      this.applicationName = applicationName;
      this.userManager = userManager;
      this.allowAsynchronousTasks = allowAsynchronousTasks;
      // Fixed at 5 minutes: the idle limit for unauthenticated processes when a logon conversation
      // class is set.
      logonTimeoutInMinutes = 5;

      if (allowAsynchronousTasks)
      {
         processExpirationDaemon = new Thread()
         {
            public void run()
            {
               Log.getCurrent().info("Starting ProcessManager daemon");
               // The loop ends once endAll nulls the field or interrupts the thread; between
               // sweeps it sleeps 10 * 60 * 1000 = 600,000 ms.
               while (processExpirationDaemon != null)
               {
                  try
                  {
                     Thread.sleep(10 * 60 * 1000);
                  }
                  catch (final InterruptedException e)
                  {
                     System.out.println("\n\n\nProcessManager interrupted....");
                     // Restores the interrupt status that the catch cleared before the thread
                     // exits.
                     Thread.currentThread().interrupt();
                     return;
                  }
                  if (processExpirationDaemon == null) return;
                  if (!processExpirationDaemon.isAlive()) return;
                  releaseExpiredProcesses();
               }
            }
         };
         processExpirationDaemon.setDaemon(true);
         processExpirationDaemon.setName("ProcessManager expiration daemon");
         processExpirationDaemon.setPriority(Thread.MIN_PRIORITY);
         processExpirationDaemon.start();
      }
   }

   /**
    * Also binds the found process to the calling thread so getCurrentProcess and the static
    * helpers act on it; a null or unknown pid returns null and leaves the thread-local unchanged.
    */
   public Process getProcess(final String pid)
   {
      if (null == pid) return null;
      final Process process = processMap.get(pid);
      if (process != null) setCurrentProcess(process);
      return process;
   }

   public Task begin(final Principal userPrincipal, final String remoteAdress, final String remoteInfo, final String remoteUser, final Map parameters)
      throws ConversationException
   {
      if (isShutingDown()) throw new RuntimeException(applicationName + " is shuting down");
      if (!allowAsynchronousTasks) releaseExpiredProcesses();
      // A null result means the cap was reached, which is handled after the if block.
      final Process process = registerProcess(userPrincipal, parameters);
      if (process != null)
      {
         process.setClientAdress(remoteAdress);
         process.setClientInfo(remoteInfo);
         process.setClientUser(remoteUser);
         // Resetting the flag lets the process list be dumped again the next time the cap is hit.
         processLimitLogged = false;
         final Task task = process.begin();
         return checkAliveProcess(process, task);
      }
      Log.getCurrent().error("Unable to log " + userPrincipal + " from " + remoteAdress + " (" + remoteInfo + "): to much process (" + processMap.size() + ")");
      if (!processLimitLogged)
      {
         processLimitLogged = true;
         for (final Process p : processMap.values())
         {
            Log.getCurrent().warn(
               "Process " + p.getPid() + " User: " + p.getUserPrincipal() + " Ip: " + p.getClientAdress() + "-" + p.getClientInfo() + " Conversation: "
                  + (p.getCurrentConversation() != null ? p.getCurrentConversation().getName() : ""));
         }
      }
      throw new TooManyProcessConversationException("number of process reaches the maximum limit of <" + processMaxCount + ">");
   }

   /**
    * Synchronized so the size check and the put act as one step; otherwise two callers could both
    * pass the check and exceed processMaxCount. The timeoutMap entry starts the idle clock.
    */
   private synchronized Process registerProcess(final Principal userPrincipal, final Map parameters) throws ConversationException
   {
      if (processMap.size() >= processMaxCount) return null;
      final Process process = new Process(this, rootConversationClass, logonConversationClass, applicationName, parameters, userPrincipal);
      processMap.put(process.getPid(), process);
      timeoutMap.put(process.getPid(), System.currentTimeMillis());
      return process;
   }

   /**
    * Drops a process idle past the process timeout, or past the logon timeout while a logon class
    * is set and it is not authenticated. With a 30-minute timeout, an unauthenticated process idle
    * 6 minutes goes (6 > 5); an authenticated one stays until 30.
    */
   private synchronized void releaseExpiredProcesses()
   {
      // Cutoffs in epoch milliseconds: 30 minutes gives now - 1,800,000, the logon limit now -
      // 300,000.
      final long accessLimitBeforeDrop = System.currentTimeMillis() - processTimeoutInMinutes * 60 * 1000;
      final long longLimitBeforeDrop = System.currentTimeMillis() - logonTimeoutInMinutes * 60 * 1000;
      final Iterator<Map.Entry<String, Long>> it = timeoutMap.entrySet().iterator();
      while (it.hasNext())
      {
         final Map.Entry<String, Long> entry = it.next();
         final Process process = processMap.get(entry.getKey());
         if (process == null)
         {
            // A timestamp whose process is already gone is just discarded.
            it.remove();
            continue;
         }
         final Long lastAccess = entry.getValue();
         if ((lastAccess < accessLimitBeforeDrop) || ((lastAccess < longLimitBeforeDrop) && (logonConversationClass != null) && !process.isAuthenticated()))
         {
            processMap.remove(entry.getKey());
            it.remove();
            process.clear();
         }
      }
   }

   /**
    * Refreshes the last-access time before resuming so an active process is not expired; returns
    * null for an unknown pid, such as one already expired or ended.
    */
   public Task resume(Task task, final WComponent field, final Button button) throws ConversationException
   {
      if (isShutingDown()) throw new RuntimeException(applicationName + " is shuting down");
      final Process process = processMap.get(task.getPid());
      if (process != null)
      {
         setCurrentProcess(process);
         timeoutMap.put(process.getPid(), System.currentTimeMillis());

         task = task.resume(button, field, allowAsynchronousTasks);
         return checkAliveProcess(process, task);
      }
      return null;
   }

   /**
    * A null task means the process has nothing more to run, so it is removed from both maps and
    * cleared.
    */
   private Task checkAliveProcess(Process process, Task task)
   {
      if (task == null)
      {
         timeoutMap.remove(process.getPid());
         processMap.remove(process.getPid());
         process.clear();
         process = null;
      }
      return task;
   }

   public synchronized void end(final String pid)
   {
      final Process process = processMap.remove(pid);
      timeoutMap.remove(pid);
      if (null != process) process.clear();
   }

   /**
    * After this, begin and resume refuse work through isShutingDown.
    */
   public synchronized void endAll()
   {
      shutingDown = true;
      try
      {
         if (processExpirationDaemon != null) processExpirationDaemon.interrupt();
      }
      catch (final Exception e)
      {/*nothing to do this, shutting down*/
         ;
      }
      processExpirationDaemon = null;
      for (final Process process : processMap.values())
         process.clear();
      processMap.clear();
      timeoutMap.clear();
      // Only the calling thread's entry can be removed here; other threads keep theirs.
      final ThreadLocal<Process> local = processes;
      if (null != local) local.remove();
      // The executor is static in Task.TaskExecutorCache, so this stops the pool shared by all
      // tasks.
      Task.TaskExecutorCache.shutdown();
   }

   public Iterator<Process> iterator()
   {
      // The ConcurrentHashMap view is weakly consistent, so iterating while processes come and go
      // does not throw.
      return processMap.values().iterator();
   }

   public UserManager getUserManager()
   {
      return userManager;
   }

   /*
      Static single process
   */

   static public ThreadLocal<Process> processes = new ThreadLocal<Process>();

   public static Process getCurrentProcess()
   {
      return processes.get();
   }

   /**
    * The static helpers act on the process bound to the calling thread and do nothing when none is
    * bound.
    */
   public static void addStatusMessage(String message)
   {
      final Process cp = getCurrentProcess();
      if (cp != null) cp.getStatus().addText(message);
   }

   public static void addStatusMessage(String message, int currentProgression, int maxProgression)
   {
      final Process cp = getCurrentProcess();
      if (cp != null)
      {
         cp.getStatus().addText(message);
         cp.getStatus().setProgression(message, currentProgression, maxProgression);
      }
   }

   public static void clearStatusMessage()
   {
      final Process cp = getCurrentProcess();
      if (cp != null) cp.getStatus().clear();
   }

   static public void setCurrentProcess(final Process process)
   {
      processes.set(process);
   }

   public boolean isShutingDown()
   {
      return shutingDown;
   }

   public static void addErrorMessage(String message)
   {
      final Process cp = getCurrentProcess();
      if (cp != null) cp.getStatus().addError(message);
   }

}
