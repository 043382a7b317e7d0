/*
 * Represents one step of a process's conversation, identified by a tid from Sequence, and resumed
 * when the user presses a button. Only the process's last task may be resumed; the work runs in a
 * TaskRunner, inline or on a shared thread pool with a short wait. Later resumes poll that runner
 * until it has ended, then hand back its resulting task or rethrow its failure, and clear it.
 */
package net.sf.elvono.engine;

import java.io.Serializable;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.sf.elvavex.threads.NamedThreadFactory;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.exceptions.ConversationException;
import net.sf.elvono.exceptions.DeadTaskException;
import net.sf.elvono.exceptions.ProcessResumeException;

public class Task implements Serializable
{
   static final long serialVersionUID = 1L;
   protected transient Process process;
   protected WContainer component;
   protected String tid;
   private Throwable errorSystem;
   protected boolean delayed;
   /**
    * Non-null while a resume is in progress; cleared once its result has been collected.
    */
   private TaskRunner runningTask;

   Task(Process process, WContainer component)
   {
      this(process, component, false);
   }

   public Task(Process process, WContainer component, boolean delayed)
   {
      this.process = process;
      this.component = component;
      tid = Sequence.newString();
      this.delayed = delayed;
   }

   public String getPid()
   {
      return process.getPid();
   }

   public String getTid()
   {
      return tid;
   }

   public WContainer getComponent()
   {
      return component;
   }

   public Throwable getErrorSystem()
   {
      return errorSystem;
   }

   public void setErrorSystem(final Throwable errorSystem)
   {
      this.errorSystem = errorSystem;
   }

   public void resetPrincipal()
   {
      process.resetPrincipal();
   }

   /**
    * componentToResume must not be null
    */
   Task resume(final Button button, final WComponent componentToResume, final boolean allowAsynchronousTasks) throws ConversationException
   {
      // Starts a runner if none exists, returns its result once ended, and otherwise returns
      // process.delay(tid) so the caller can come back later; any task but the last one is dead.
      if (componentToResume == null) throw new ProcessResumeException("component can't be null");
      //control
      if (process.getLastTask() == this)
      {
         if (runningTask == null) startTaskProcessing(button, componentToResume, allowAsynchronousTasks);
         if (runningTask.isEnded())
         {
            final Throwable exception = runningTask.getException();
            if (exception != null)
            {
               // A ConversationException is rethrown as is; any other throwable is wrapped.
               if (exception instanceof ConversationException) throw (ConversationException)exception; 
               throw new ConversationException(exception);
            }
            final Task task = runningTask.getTask();
            // Clearing the runner lets the next resume of this task start new work.
            runningTask = null;
            return task;
         }
         return process.delay(tid);
      }
      throw new DeadTaskException("dead task, tid=<" + tid + ">");
   }

   private void startTaskProcessing(final Button button, final WComponent componentToResume, final boolean allowAsynchronousTasks)
      throws ProcessResumeException, ConversationException
   {
      // Locking on the process and rechecking runningTask keeps concurrent resumes of one task
      // from starting two runners.
      synchronized (process)
      {
         if (componentToResume == null) throw new ProcessResumeException("component can't be null");
         if (button == null) throw new ProcessResumeException("button can't be null");
         if (runningTask != null) return;
         //resume
         runningTask = new TaskRunner(process, button, componentToResume);
         if (allowAsynchronousTasks)
         {
            // Wrapped in a FutureTask so the caller can wait with a timeout; isStatusable returns
            // true, so the wait is 5 seconds, after which the request returns while the work
            // continues.
            final ExecutorService executor = TaskExecutorCache.getExecutor();
            final FutureTask<Integer> ftask = new FutureTask<Integer>(runningTask, 1);
            executor.execute(ftask);
            waitForEndOrFewSeconds(ftask);
         }
         else
         {
            // Inline, the work has finished before resume checks isEnded.
            runningTask.run();
         }
      }
   }

   private void waitForEndOrFewSeconds(final FutureTask<Integer> ftask) throws ConversationException
   {
      final boolean statusable = isStatusable();
      try
      {
         long waitTime = 15 * 1000;
         if (statusable) waitTime = 5 * 1000;
         // A timeout is normal: the runner stays in runningTask and the next resume polls it.
         ftask.get(waitTime, TimeUnit.MILLISECONDS); //wait for result
      }
      catch (final TimeoutException e)
      { /*Expected err*/
      }
      catch (final InterruptedException e)
      {
         ElvoNoLogger.error("", e);
         // Not marked ended: the runner keeps going in the pool and a later resume polls it.
         Thread.currentThread().interrupt();
         throw new ConversationException(e);
      }
      catch (final ExecutionException e)
      {
         ElvoNoLogger.error("", e);
         // Marked ended so later resumes take the ended path instead of delaying on it.
         runningTask.setEnded();
         throw new ConversationException(e);
      }
   }

   private boolean isStatusable()
   {
      return true;
   }

   void setDelayed(boolean delayed)
   {
      this.delayed = delayed;
   }

   public boolean isDelayed()
   {
      return delayed;
   }

   public void taskEnd()
   {
      process.taskEnd();
   }

   public Stack<Conversation> getConversationStack()
   {
      return process.getConversationStack();
   }

   public Conversation getCurrentConversation()
   {
      return process.getCurrentConversation();
   }

   public static class TaskExecutorCache
   {

      /**
       * Ten core threads and no upper bound; the SynchronousQueue holds nothing, so each
       * submission goes to an idle thread or a new one, and threads beyond ten end after 15 idle
       * minutes.
       */
      private static final ExecutorService executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, 15, TimeUnit.MINUTES, new SynchronousQueue<Runnable>(), new NamedThreadFactory("ElvoNoTaskThread", true));

      public static ExecutorService getExecutor()
      {
         return executor;
      }

      public static void shutdown()
      {
         try
         {
            // shutdownNow interrupts running tasks; any failure is ignored during shutdown.
            getExecutor().shutdownNow();
         }
         catch (Throwable e)
         {
            //nothing to do
         }
      }
   }
}
