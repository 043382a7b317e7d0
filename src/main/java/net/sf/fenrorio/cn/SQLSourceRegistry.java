/*
 * Keeps one shared registry of SQL sources keyed by their class, and can run a low-priority daemon
 * thread that periodically asks each registered source to check its pooled connections.
 * Registering a source while checking is on, or turning checking on once sources exist, starts the
 * daemon. Turning checking off or calling shutdownAll stops the daemon by clearing the shared
 * testThread field and interrupting the thread. shutdownAll also releases and shuts down every
 * source, empties the registry and deregisters JDBC drivers loaded by SQLSource's class loader.
 */
package net.sf.fenrorio.cn;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;

/**
 * Registered BDD, if necessary check all X mins the validity connections, if not close or do reopen of them
 * 
 */
public class SQLSourceRegistry {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final SQLSourceRegistry instance = new SQLSourceRegistry();

    public static SQLSourceRegistry getInstance() {
        return instance;
    }

   
    private boolean dataSourceNeedCheck = false;
    private boolean forceCachedConnectionToReadonly = false;
    /**
     * Keyed by the source's concrete class, so registering a second source of the same class
     * replaces the first. The concurrent map lets the daemon read it while callers register
     * sources.
     */
    private final Map<Class<?>, SQLSource> usedDatasources = new ConcurrentHashMap<Class<?>, SQLSource>();
    /**
     * Non-null only while a daemon should run, and Checker rereads it after each sleep. It is
     * volatile so the daemon sees the reset made by stopTestDatasourcesThread.
     */
    private volatile Thread testThread = null;
    /**
     * This value is passed to Thread.sleep, so it is in milliseconds: the default of 900000 is 15
     * minutes.
     */
    private long testInterval = DEFAULT_TEST_INTERVAL;
    private long connectionMaxLiveTime = DEFAULT_CONNECTION_MAX_LIVE_TIME;
    
    public static final long DEFAULT_TEST_INTERVAL = 900000;
    public static final long DEFAULT_CONNECTION_MAX_LIVE_TIME = 900000;

    public boolean isDataSourceNeedCheck() {
        return dataSourceNeedCheck;
    }

    
    /**
     * Turning checks on with an empty registry starts nothing; register then starts the daemon
     * when the first source arrives.
     */
    public void setDataSourceNeedCheck(boolean check) {
        dataSourceNeedCheck = check;
        if (check) {
            if (usedDatasources.isEmpty() == false)
                startDatasourceDaemon();
        } else {
            this.stopTestDatasourcesThread();
        }
    }

    public boolean isForceCachedConnectionToReadonly() {
        return forceCachedConnectionToReadonly;
    }


    public void setForceCachedConnectionToReadonly(boolean forceCachedConnectionToReadonly) {
        this.forceCachedConnectionToReadonly = forceCachedConnectionToReadonly;
    }

    public long getTestInterval() {
        return testInterval;
    }


    public void setTestInterval(long testInterval) {
        this.testInterval = testInterval;
    }


    public long getConnectionMaxLiveTime() {
        return connectionMaxLiveTime;
    }


    public void setConnectionMaxLiveTime(long connectionMaxLiveTime) {
        this.connectionMaxLiveTime = connectionMaxLiveTime;
    }


    /**
     * Calls startDatasourceDaemon on every registration while checks are on; that method does
     * nothing if a daemon already exists.
     */
    protected void register(SQLSource source) {
        this.usedDatasources.put(source.getClass(), source);
        if (dataSourceNeedCheck) {
            startDatasourceDaemon();
        }
    }


    /**
     * Returns the registered source for that class. Otherwise it builds a new one through its
     * accessible no-argument constructor on every call, and any failure is rethrown wrapped in a
     * RuntimeException.
     */
    public SQLSource getSource(Class<? extends SQLSource> sourceClass) {
        SQLSource source = this.usedDatasources.get(sourceClass);
        if (source == null) {
            try {
                return sourceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return source;
        }
    }


    /**
     * Synchronized with stopTestDatasourcesThread, so at most one daemon is created while
     * testThread is set. Making it a daemon thread keeps it from blocking JVM exit.
     */
    public synchronized void startDatasourceDaemon() {
        Thread t = testThread;
        if (t == null) {
            Log.getCurrent().info("Data sources will we tested every " + this.testInterval + " minutes and close If not used adter " + connectionMaxLiveTime + " min");
            t = new Thread(new Checker(), "SQLSource verification daemon");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            testThread = t;
            t.start();
        }
    }

    /**
     * Daemon that, every test interval, checks the pooled connections of
     * every registered source, until the test thread is stopped.
     */
    private class Checker implements Runnable {
        public void run() {
            for (Thread t = testThread; t != null; t = testThread) {
                try {
                    Thread.sleep(testInterval);
                } catch (InterruptedException e) {
                    System.out.println("\n\n\nSQLSource interrupted....");
                    // Restores the interrupt flag, which the InterruptedException cleared, before
                    // the thread ends.
                    Thread.currentThread().interrupt();
                    return;
                }

                t = testThread;
                if( t == null )
                    return;
                else if( t.isAlive() == false )
                    return;
                else
                    checkDatasources();
            }
        }
    }

    private void checkDatasources() {
        // Works on a copy of the values, so a source registered during a pass waits for the next
        // pass.
        List<SQLSource> sources = new ArrayList<SQLSource>(this.usedDatasources.values());
        for (SQLSource source : sources) {
            source.checkPooledConnections();

        }
    }

    /**
     * The daemon is stopped first so it starts no further check pass while sources are disposed
     * and shut down. The map is cleared before the drivers are touched.
     */
    public void shutdownAll() {
        this.stopTestDatasourcesThread();
        for (SQLSource source : usedDatasources.values()) {
            source.disposePooledConnections();
            source.shutdown();
        }
        usedDatasources.clear();
        Enumeration<Driver> drivers;
        try {
            drivers = DriverManager.getDrivers();
        } catch (LinkageError e) {
            // A registered driver whose class failed to initialise (Ignite's thin driver without its
            // --add-opens) breaks the listing: the drivers are then left registered.
            Log.getCurrent().error("Drivers not deregistered", e);
            return;
        }
        while (drivers.hasMoreElements()) {
            Driver o = drivers.nextElement();
            // Only drivers whose class came from SQLSource's class loader are deregistered;
            // drivers from other loaders stay registered.
            if (doesClassLoaderMatch(o)) {
                Log.getCurrent().info("The current driver '" + o + "' is being deregistered.");
                try {
                    DriverManager.deregisterDriver(o);
                } catch (SQLException e) {
                    // A failed deregistration ends the loop, which leaves the remaining drivers
                    // registered.
                    throw new RuntimeException(e);
                }
            } else {
                Log.getCurrent().info("Driver '" + o + "' wasn't loaded by this webapp, so no touching it.");
            }
        }
    }


    private static boolean doesClassLoaderMatch(Driver o) {
        return o.getClass().getClassLoader() == SQLSource.class.getClassLoader();
    }

    /**
     * Releases pooled connections only: the sources stay registered and the daemon keeps running.
     */
    public void disposeDatasources() {
        for (SQLSource source : this.usedDatasources.values()) {
            Log.getCurrent().debug("Release " + source);
            source.disposePooledConnections();
        }
    }


    private synchronized void stopTestDatasourcesThread() {
        Thread t = testThread;
        // Cleared before the interrupt so that Checker finds null and returns, whether the
        // interrupt woke it or its sleep ended.
        testThread = null;
        try {
            if (t != null)
                t.interrupt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the counts over all registered sources, and returns 0 when none is registered.
     */
    public int countAvailablePooledConnections() {
        int counter = 0;
        for (SQLSource source : this.usedDatasources.values()) {
            counter += source.countAvailablePooledConnections();
        }
        return counter;
    }

    public int countUsedConnections() {
        int counter = 0;
        for (SQLSource source : this.usedDatasources.values()) {
            counter += source.countUsedConnections();
        }
        return counter;
    }

    public Collection<SQLSource> listSources() {
        // Returns a read-only live view, so later registrations and the clear in shutdownAll show
        // through it.
        return Collections.unmodifiableCollection(this.usedDatasources.values());
    }

}
