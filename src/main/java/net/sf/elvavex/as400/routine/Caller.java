/*
 * Runs CL commands and programs against one AS400 system and turns the outcome into message text.
 * Both paths run the call, read its message list even when run() throws, and raise
 * FailedCallException when run() returns false. The timed variants wrap the untimed runProgram in
 * a Callable and wait on it through an executor, either a private single-thread one that is shut
 * down afterwards or one supplied by the caller. The trace flag only adds a log line about the
 * server job before a program starts.
 */
package net.sf.elvavex.as400.routine;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.sf.elvavex.log.Log;

public class Caller {

    private final AS400 system;
    /**
     * When true, runProgram looks up the server job and logs it before running.
     */
    private final boolean trace;

    public Caller(AS400 system) {
        this(system, false);
    }

    public Caller(AS400 system, boolean trace) {
        this.system = system;
        this.trace = trace;
    }

    public String[] command(String command) throws FailedCallException, Exception {
        CommandCall call = new CommandCall(system, command);
        boolean success;
        AS400Message[] messages;
        try {
            // The message list is read in finally so it is fetched whether run() returns or
            // throws; if run() throws, that exception propagates and the messages are dropped.
            success = call.run();
        }
        finally {
            messages = call.getMessageList();
        }
        String[] callMessages = AS400Utils.messageToString(messages);
        // A false result becomes FailedCallException carrying the command text and messages; on
        // success the messages are returned.
        if (!success) {
            throw new FailedCallException(command, callMessages);
        }
        return callMessages;
    }

    public String[] program(String program, ProgramParameter... parameters) throws FailedCallException, Exception {
        ProgramCall call = new ProgramCall(system, program, parameters);
        // The call is marked thread-safe before delegating; the timed overload does the same.
        call.setThreadSafe(true);
        return runProgram(call);
    }

    public String[] runProgram(ProgramCall call) throws FailedCallException, Exception {
        Log log = null;
        if (trace) {
            // The server job is queried only when tracing is on.
            log = Log.getCurrent();
            Job job = call.getServerJob();
            log.info("Launching program " + call.getProgram() + ", job[" + job.getNumber() + ", " + job.getStatus() + "]");
        }
        boolean success;
        AS400Message[] messages;
        try {
            success = call.run();
        }
        finally {
            messages = call.getMessageList();
        }
        String[] callMessages = AS400Utils.messageToString(messages);
        if (!success) {
            // The exception names the program path taken from the call object.
            throw new FailedCallException(call.getProgram(), callMessages);
        }
        return callMessages;
    }

    public String[] program(int maxDuration, String program, ProgramParameter... parameters) throws FailedCallException, TimeoutException, Exception {
        ProgramCall call = new ProgramCall(system, program, parameters);
        call.setThreadSafe(true);
        return runProgram(maxDuration, call);
    }

    public String[] runProgram(int maxDuration, ProgramCall call) throws FailedCallException, TimeoutException, Exception {
        // A fresh single-thread executor per call; shutdownNow in finally attempts to stop the
        // worker so no thread is left waiting after a timeout.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            return runProgram(service, maxDuration, call);
        }
        finally {
            service.shutdownNow();
        }
    }

    // maxDuration is expressed in seconds
    public String[] runProgram(ExecutorService service, int maxDuration, final ProgramCall call) throws FailedCallException, TimeoutException, Exception {
        // The task reuses the untimed runProgram, so logging, message collection and failure
        // handling stay identical.
        Callable<String[]> task = new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                return runProgram(call);
            }
        };
        try {
            // invokeAny with a single task waits at most maxDuration seconds, e.g. 30 gives up
            // with TimeoutException after 30 seconds, and an unfinished task is cancelled on
            // return.
            return service.invokeAny(Collections.singleton(task), maxDuration, TimeUnit.SECONDS);
        }
        catch (ExecutionException e) {
            // The ExecutionException wrapper is removed so callers see the original
            // FailedCallException or other Exception; a cause that is not an Exception leaves the
            // wrapper in place.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
