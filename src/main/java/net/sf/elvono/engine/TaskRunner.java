/*
 * Runs one process.perform call for a button and component, keeping the resulting task or the
 * thrown error and an ended flag that another thread polls.
 */
package net.sf.elvono.engine;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;

public class TaskRunner implements Runnable
{
   private final Process process;
   private final Button button;
   private final WComponent fieldToResume;
   private volatile Task task;
   private volatile Throwable exception;
   /**
    * Volatile and set only after task or exception, so a thread that reads true also sees the
    * result.
    */
   private volatile boolean ended = false;

   public TaskRunner(final Process process, final Button button, final WComponent fieldToResume)
   {
      this.process = process;
      this.button = button;
      this.fieldToResume = fieldToResume;
   }

   public void setEnded()
   {
      ended = true;
   }

   public void run()
   {
      try
      {
         Log.putInfo(process.getUserLogin()==null?"":process.getUserLogin());
         task = process.perform(button, fieldToResume);
      }
      catch (Throwable e)
      {
         exception = e;
      }
      setEnded();
   }

   public Throwable getException()
   {
      return exception;
   }

   public Task getTask()
   {
      return task;
   }

   public boolean isEnded()
   {
      return ended;
   }
}
