/*
 * Runs a command through Runtime.exec, which splits the string on whitespace and uses no shell.
 * Standard error and standard output are drained on two stream threads, and the method waits up to
 * 10 seconds for a worker thread to record an exit value, which it returns as a string. With no
 * exit value it throws TimeoutException, and the process is destroyed in every case.
 */
package net.sf.elvavex.tools.system;

import java.util.concurrent.TimeoutException;

public class LocalSystem2 {
	public static String execute(String command) throws Exception {
	    final long timeout = 1000 * 10L;
	    Process p = Runtime.getRuntime().exec(command.trim());
	    CommandStreamThread eStream = new CommandStreamThread(p
				.getErrorStream(), "STDE");
		CommandStreamThread oStream = new CommandStreamThread(p
				.getInputStream(), "STDO");
		eStream.start();
		oStream.start();
	    CommandWorkerThread worker = new CommandWorkerThread(p);
	    worker.start();
	    try {
	        worker.join(timeout);
	        if (worker.getExitValue() == null) 
	            throw new TimeoutException("Timeout reached:"+timeout+" ms");
	        else {
	            return ""+worker.getExitValue();
	        }
	    } catch(InterruptedException ex) {	        
	        eStream.interrupt();
	        oStream.interrupt();
	        worker.interrupt();
	        // Restores the interrupt flag before rethrowing so that callers further up can still
	        // see it.
	        Thread.currentThread().interrupt();
	        throw ex;
	    } finally {
	        p.destroy();
	    }
	}


}
