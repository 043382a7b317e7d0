/*
 * Implements a lock as a file on a remote host. Acquiring runs one shell snippet that, if the file
 * is absent, writes an identifier into it and exits 0, and otherwise prints the file and exits 2.
 * Releasing runs rm on the file. Both steps go through RemoteSystem.execute and are serialized
 * within the JVM by one static monitor. A successful acquire registers a shutdown hook that
 * removes the file if close never ran, and a normal close removes that hook first. Once released,
 * an instance cannot be acquired again.
 */
package net.sf.elvavex.tools.system;

import java.io.Closeable;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.AccessDeniedException;
import java.util.Date;
import java.util.Objects;

import net.sf.elvavex.log.Log;

import org.joda.time.DateTime;

public class UnixFileLock implements Closeable {
    /**
     * Serializes acquiring and releasing of all locks within this VM.
     */
    private final static Object globalLock = new Object();
    /**
     * The path is put into shell commands unquoted, so it must hold no spaces or shell
     * metacharacters.
     */
    private final String path;
    private final RemoteSystem remote;
    private LockerId lockerId;
    /**
     * Non-null only between a successful acquire and a normal close.
     */
    private Thread shutdownHook;
    private boolean lockAquired;
    /**
     * Set only after rm has run for an acquired lock. From then on doAcquire refuses and doClose
     * does nothing.
     */
    private boolean closed;

    public UnixFileLock(String path, RemoteSystem remote) {
        this.path = Objects.requireNonNull(path);
        this.remote = Objects.requireNonNull(remote);
        this.lockerId = DefaultLockerId.INSTANCE;
    }

    public void setLockerId(LockerId lockerId) {
        this.lockerId = lockerId;

    }

    public boolean isLockAquired() {
        return lockAquired;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Acquires the lock, failing if it is already held
     * 
     * @throws AccessDeniedException if the lock file already exists
     */
    public void acquire() throws AccessDeniedException, Exception {
        synchronized (globalLock) {
            doAcquire(true);
        }
    }

    /**
     * Returns false instead of throwing when the file already exists.
     */
    public boolean tryAcquire() throws Exception {
        synchronized (globalLock) {
            return doAcquire(false);
        }

    }

    /**
     * Exit status 0 means this call created the file. Any other status, such as 2 for an existing
     * file, counts as failure and registers no hook. A second call on a held lock throws
     * IllegalStateException.
     */
    private boolean doAcquire(boolean throwOnFail) throws Exception {
        if (closed)
            throw new IllegalStateException("Lock already closed, cannot be reused");

        if (lockAquired) {
            throw new IllegalStateException("Lock already acquired");
        }
        // The field is read once. A null LockerId set via setLockerId falls back to the current
        // time string as the file content.
        LockerId lockerId = this.lockerId;
        String id = null == lockerId ? new DateTime().toString() : lockerId.lockerId();
        StringBuilder buf = new StringBuilder();

        // creates the lock file only if it does not exist yet, otherwise prints the current holder
        buf.append("if [ ! -e " + path + " ]; ");
        // The id goes inside double quotes without escaping, so it must contain no double quote.
        buf.append("then echo \"" + id + "\" > " + path + "; exit 0; ");
        buf.append("else cat " + path + "; exit 2; ");
        buf.append("fi;");

        Log log = Log.getCurrent();
        log.infoO("Acquiring lock for {0}", path);
        RemoteCommand cmd = new RemoteCommand(buf.toString());
        remote.execute(cmd);
        int exitStatus = cmd.getExitStatus();
        if (exitStatus == 0)
            log.infoO("Acquired lock for {0}", path);
        else
            log.infoO("Acquired lock for {0}: status: {1}, output: {2}, error: {3}, exit: {4}", path,
                    cmd.getExitStatus(), cmd.getOutputMessage(), cmd.getErrorMessage(), cmd.getExitMessage());
        lockAquired = exitStatus == 0;
        if (lockAquired) {
            // The hook calls doClose(true) under globalLock, which removes the file if the JVM
            // exits while the lock is still held.
            Runnable runnableHook = () -> closeShutdown();
            this.shutdownHook = new Thread(runnableHook, "UnixFileLock-Shutdown-" + path);
            Runtime.getRuntime().addShutdownHook(this.shutdownHook);
        }
        if (throwOnFail && !lockAquired)
            throw new AccessDeniedException("Already locked");
        return lockAquired;
    }


    @Override
    public void close() throws IOException {
        synchronized (globalLock) {
            doClose(false);
        }
    }

    /**
     * Runs on the shutdown hook thread. It cannot propagate exceptions, so a failure is logged as
     * critical.
     */
    private void closeShutdown() {
        try {
            synchronized (globalLock) {
                doClose(true);
            }
        } catch (IOException e) {
            Log.getCurrent().critical("Error while closing " + this.path + " in shutdown", e);
        }
    }

    private void doClose(boolean shutdown) throws IOException {
        if (closed)
            return;
        if (!lockAquired) {
            return;
        }
        // Skipped during shutdown because removing a hook while the JVM is shutting down throws
        // IllegalStateException.
        if (!shutdown) {
            Thread t = shutdownHook;
            shutdownHook = null;
            if (null != t)
                try {
                    Runtime.getRuntime().removeShutdownHook(t);
                } catch (Exception e) {
                    // ignore
                }
        }
        RemoteCommand cmd = new RemoteCommand("rm " + path);
        try {
            Log log = Log.getCurrent();
            log.infoO("Releasing lock for {0}", path);
            remote.execute(cmd);
            // even if the removal fails, the lock counts as released
            closed = true;
            lockAquired = false;

            if (cmd.getExitStatus() != 0)
                log.infoO("Released lock for {0}: status: {1}, output: {2}, error: {3}, exit: {4}", path,
                        cmd.getExitStatus(), cmd.getOutputMessage(), cmd.getErrorMessage(), cmd.getExitMessage());
            else
                log.infoO("Released lock for {0}", path);

        } catch (Exception e) {
            // This is reached only when execute itself throws, for example when the session cannot
            // connect. Then closed stays false and a later close tries rm again.
            throw new IOException("Error while releasing lock " + this.path, e);
        }
    }

    public static interface LockerId {
        String lockerId() throws Exception;
    }

    /**
     * Joins the host name, IP address, canonical host name, runtime MXBean name, JVM start time
     * and current time with '|'. The result records which process on which machine holds the file.
     */
    public static class DefaultLockerId implements LockerId {
        /**
         * Shared default that every new lock starts with.
         */
        final static DefaultLockerId INSTANCE = new DefaultLockerId();

        @Override
        public String lockerId() throws Exception {
            InetAddress localHost = InetAddress.getLocalHost();
            String host = localHost.getHostName();
            String ip = localHost.getHostAddress();
            String fullHost = localHost.getCanonicalHostName();
            String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
            DateTime start = new DateTime(new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
            DateTime now = new DateTime();
            return host + '|' + ip + '|' + fullHost + '|' + runtimeName + '|' + start + '|' + now;
        }
    }

}
