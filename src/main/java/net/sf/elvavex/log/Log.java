/*
 * Wraps java.util.logging in a per-thread logger object whose instances each hold a JUL Logger
 * with up to four handlers: an HTML file handler in a dated directory, a console handler, an SMTP
 * handler for critical records, and an HTTP handler to a log server. A static initializer reads
 * directories and log-server settings from system properties and environment variables, and static
 * setters change the defaults until freezeLogConfig is set. getCurrent hands each thread its own
 * instance or a lazily built shared base. At most hourly it moves the file handler to a new
 * directory after a day change, and for a bound instance it rebuilds handlers stripped by
 * shutdown. Error, warning and info calls with an exception also log any SQLException chain found
 * in it, and critical calls add a mail record when sender and receiver are known.
 */
package net.sf.elvavex.log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Supplier;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.sf.elvavex.log.smtphandler.CriticalTriggeringRecord;
import net.sf.elvavex.log.smtphandler.SMTPHandler;
import net.sf.elvavex.tools.ObjectUtils;

/**
 * The constructor is protected, so instances come from getCurrent, setCurrent or subclasses.
 * Static state is shared by every instance: directories, handler flags, mail settings and the
 * base. Each instance holds its own levels, category, handlers and message stack.
 */
public class Log
{

    /**
     * Variable statique pour activer ou desactiver l'ecriture dans un fichier d'une génération du log
     */
    public static boolean useFileHandler = true;

    /**
     * Variable statique pour activer ou desactiver l'envoi d'un mail lors d'un log critique
     */
    public static boolean useSMTPHandler = true;

    /**
     * Variable statique pour activer ou desactiver le log sur la console
     */
    public static boolean useConsoleHandler = true;

    /**
     * Variable statique pour activer ou desactiver l'envoi du log sur un hub
     */
    public static boolean useSocketHandler = true;

    /**
     * le niveau le plus bas, pour debugguer
     */
    public static final int LEVEL_ALL = 0;

    /**
     * débugguage à grains très très fin
     */
    public static final int LEVEL_TRACE_FINER = 4;

    /**
     * débugguage à grains fin
     */
    public static final int LEVEL_TRACE = 5;

    /**
     * Débugguage
     */
    public static final int LEVEL_DEBUG = 10;

    /**
     * Mode standard
     */
    public static final int LEVEL_INFO = 15;

    /**
     * Mode warning
     */
    public static final int LEVEL_WARNING = 20;

    /**
     * Problème pour lequel on peut continuer le fonctionnement de l'application, mais pour
     * lequel il faut une intervention rapide
     */
    public static final int LEVEL_SEVERE = 25;

    /**
     * Threshold given to every SMTP handler built here; critical methods log a second record at
     * this level only when isMailConfigured holds.
     */
    public static final Level CRITICAL_LEVEL = new CriticalLevel();

    /**
     * Size limit in bytes of one log file before FileHandler moves on to the next generation;
     * setupFileHandler keeps 40 generations.
     */
    private static final int MAX_FILE_SIZE = 1000000;

    /**
     * Balise indiquant une périodicité jour
     */
    public static final int PERIODICITY_DATE = 0;

    /**
     * Balise indiquant une périodicité mois
     */
    public static final int PERIODICITY_MONTH = 1;

    /**
     * Balise indiquant une périodicité année
     */
    public static final int PERIODICITY_YEAR = 2;

    /**
     * Environment variable for activating or not the log server
     */
    public static final String LOG_SERVER_ENVVAR = "LOG_SERVER";

    /**
     * Java property variable for activating or not the log server
     */
    public static final String LOG_SERVER_PROPERTY = "log.server";

    /**
     * Environment variable for log server name
     */
    public static final String LOG_SERVER_HOST_ENVVAR = "LOG_SERVER_HOST";

    /**
     * Java property variable for log server name
     */
    public static final String LOG_SERVER_HOST_PROPERTY = "log.server.host";

    /**
     * Default log server name
     */
    public static final String LOG_SERVER_HOST_DEFAULT_VALUE = "logserver.example";

    /**
     * Environment variable for listening server port
     */
    public static final String LOG_SERVER_PORT_ENVVAR = "LOG_SERVER_PORT";

    /**
     * Java property variable for server port
     */
    public static final String LOG_SERVER_PORT_PROPERTY = "log.server.port";

    /**
     * Default server port
     */
    public static final String LOG_SERVER_PORT_DEFAULT_VALUE = "8974";

    /**
     * Environment variable for message queue
     */
    public static final String LOG_SERVER_QUEUE_ENVVAR = "LOG_SERVER_QUEUE";

    /**
     * Java property variable for message queue
     */
    public static final String LOG_SERVER_QUEUE_PROPERTY = "log.server.queue";

    /**
     * Default message queue size on the client
     */
    public static final String LOG_SERVER_QUEUE_DEFAULT_VALUE = "1000";

    /**
     * Environment variable for buffer send size
     */
    public static final String LOG_SERVER_SENDBUFFER_ENVVAR = "LOG_SERVER_SENDBUFFER";

    /**
     * Java property variable for buffer send size
     */
    public static final String LOG_SERVER_SENDBUFFER_PROPERTY = "log.server.sendbuffer";

    /**
     * Buffer Size in Bytes
     */
    public static final String LOG_SERVER_SENDBUFFER_DEFAULT_VALUE = "64000";

    /**
     * Environment variable for application displayed name
     */
    public static final String LOG_APP_NAME_ENVVAR = "LOG_APP_NAME";

    /**
     * Java property variable for application displayed name
     */
    public static final String LOG_APP_NAME_PROPERTY = "log.app.name";

    /**
     * Environment variable for application unique ID
     */
    public static final String LOG_APP_ID_ENVVAR = "LOG_APP_ID";

    /**
     * Java property variable for application unique ID
     */
    public static final String LOG_APP_ID_PROPERTY = "log.app.id";

    /**
     * Constant to be used in debug and error calls if entry shouldn't be formatted
     */
    public static Integer NO_FORMAT = new Integer(5);

    /**
     * Shared fallback built lazily by getCurrent with logName, no category, console at LEVEL_INFO
     * and file at LEVEL_DEBUG; shutdown nulls it so the next getCurrent builds a new one.
     */
    private static Log base;

    /**
     * Ends with a slash or backslash after initLogDirs; setDefaultDirectory(root, log) adds a
     * slash only to a non-empty root. setupFileHandler puts logDirectory right after it with no
     * separator.
     */
    private static String rootDirectory;

    /**
     * Also appended to the JUL logger name in createInstance, so changing it gives later instances
     * a different Logger as well as a different directory.
     */
    private static String logDirectory;

    /**
     * Log-server settings, filled only when initCustomHandler finds the server switched on, and
     * read whenever getCustomHandler builds a handler.
     */
    private static String serverHost;

    private static int serverPort;

    private static int serverQueueSize;

    private static int serverSendBufferSize;

    private static String appName;

    private static String appID;

    /**
     * Per-thread current instance, set by getCurrent and setCurrent. shutdown and closeCurrent
     * clear it for the calling thread only; other threads keep their entry, which fixBack revives
     * after a shutdown.
     */
    private static final ThreadLocal<Log> loggers = new ThreadLocal<>();

    public static ThreadLocal<String> infos = new ThreadLocal<>();

    /**
     * Every instance built or revived, so shutdown can close them all. It is a synchronized list,
     * so iteration must hold its lock, as shutdown does; an instance replaced by setCurrent stays
     * here until shutdown.
     */
    private static final List<Log> createdLogs = Collections.synchronizedList(new LinkedList<>());

    /**
     * Copied into an instance's SMTP handler by configureMail at each critical call; shutdown
     * resets receiver and sender to null.
     */
    private static String criticalErrorReceiver;

    private static String criticalErrorSender;

    private static String criticalErrorServer;

    /**
     * Starts empty, so a handler built before setCriticalErrorMailParameters gets just a space and
     * the logger name. It is read only when an SMTP handler is built, so later changes leave
     * existing handlers' subjects as they were.
     */
    private static String criticalErrorSubject = "";

    public static boolean isFreezeLogConfig()
    {
        return freezeLogConfig;
    }

    public static void setFreezeLogConfig(boolean pFreezeLogConfig)
    {
        freezeLogConfig = pFreezeLogConfig;
    }

    /**
     * When true, setRootLevel, setCurrent, both setDefaultDirectory methods, setDefaultName and
     * setLogStack return without effect. The disable methods, addIgnoredLogPackages,
     * setCriticalErrorMailParameters and setFreezeLogConfig still act.
     */
    public static boolean freezeLogConfig = false;

    /**
     * Current log directory.
     */
    private File currentDirectory;

    /**
     * File Handler.
     */
    private FileHandler fileHandler;

    /**
     * Low level custom handler to send logs.
     */
    private Handler customHandler;

    /**
     * Console Handler.
     */
    private ConsoleHandler consoleHandler;

    public static void putInfo(String info)
    {
        infos.set(info);
    }

    public static String getInfo()
    {
        return infos.get();
    }

    /**
     * Runs once from the static initializer. The root comes from property log.dir.root, then
     * environment LOG_DIR, then a fixed default, and gets a trailing separator. The subdirectory
     * comes only from property log.dir.default and is empty when absent. Example:
     * LOG_DIR=/data/logs alone gives rootDirectory /data/logs/ and an empty logDirectory.
     */
    private final static void initLogDirs()
    {
        // Initialiser un repertoire par défaut et le repertoire de base des logs
        String rootDir = System.getProperty("log.dir.root");
        if (null == rootDir)
            rootDir = System.getenv("LOG_DIR");
        String logDir = System.getProperty("log.dir.default");

        if (rootDir == null)
        {
            System.out
                    .println("La variable log.dir.root n'a pas été définie. log.dir.root sera initialisé par défault à /applications/logs");
            rootDir = "/applications/logs";
        }
        else
        {
            System.out.println("Log init: log.dir.root=" + rootDir + " && log.dir.default=" + logDir);
        }

        if (!(rootDir.endsWith("/") || rootDir.endsWith("\\")))
        {
            rootDir += "/";
        }

        rootDirectory = rootDir;

        if (logDir == null)
        {
            logDir = "";
        }

        logDirectory = logDir;
    }

    /**
     * The log-server handler stays off unless property log.server or environment LOG_SERVER is
     * true or yes in any case, or exactly 1; this overrides the field's initial true. Only when it
     * is on are host, port, queue size and send buffer read. Each number falls back to its default
     * with a message on stderr when it is not an integer, so a port of 80a becomes 8974.
     */
    private final static void initCustomHandler()
    {
        useSocketHandler = false; // Default config (provide a property to overwrite to true)
        String activateSocket = readConfig(LOG_SERVER_PROPERTY, LOG_SERVER_ENVVAR, null);

        if (activateSocket != null && ("true".equalsIgnoreCase(activateSocket) || "yes".equalsIgnoreCase(activateSocket) || "1".equals(activateSocket)))
        {
            useSocketHandler = true;
        }
        else
        {
            // no need to init
            return;
        }

        // read the socket handler parameters
        serverHost = readConfig(LOG_SERVER_HOST_PROPERTY, LOG_SERVER_HOST_ENVVAR,
                LOG_SERVER_HOST_DEFAULT_VALUE);

        String portValue = readConfig(LOG_SERVER_PORT_PROPERTY, LOG_SERVER_PORT_ENVVAR, LOG_SERVER_PORT_DEFAULT_VALUE);
        try
        {
            serverPort = Integer.parseInt(portValue.trim());
        }
        catch (NumberFormatException e)
        {
            System.err.println("La variable \"" + LOG_SERVER_PORT_PROPERTY + "\" : \"" + portValue + "\" n'est pas un entier. "
                    + LOG_SERVER_PORT_PROPERTY + " sera initialisé par défaut à " + LOG_SERVER_PORT_DEFAULT_VALUE);
            serverPort = Integer.parseInt(LOG_SERVER_PORT_DEFAULT_VALUE);
        }

        String queueSize = readConfig(LOG_SERVER_QUEUE_PROPERTY, LOG_SERVER_QUEUE_ENVVAR, LOG_SERVER_QUEUE_DEFAULT_VALUE);
        try
        {
            serverQueueSize = Integer.parseInt(queueSize.trim());
        }
        catch (NumberFormatException e)
        {
            System.err.println("La variable \"" + LOG_SERVER_QUEUE_PROPERTY + "\" : \"" + queueSize + "\" n'est pas un entier. "
                    + LOG_SERVER_QUEUE_PROPERTY + " sera initialisé par défaut à " + LOG_SERVER_QUEUE_DEFAULT_VALUE);
            serverQueueSize = Integer.parseInt(LOG_SERVER_QUEUE_DEFAULT_VALUE);
        }

        String sendBufferSize = readConfig(LOG_SERVER_SENDBUFFER_PROPERTY, LOG_SERVER_SENDBUFFER_ENVVAR, LOG_SERVER_SENDBUFFER_DEFAULT_VALUE);
        try
        {
            serverSendBufferSize = Integer.parseInt(sendBufferSize.trim());
        }
        catch (NumberFormatException e)
        {
            System.err.println("La variable \"" + LOG_SERVER_SENDBUFFER_PROPERTY + "\" : \"" + sendBufferSize + "\" n'est pas un entier. "
                    + LOG_SERVER_SENDBUFFER_PROPERTY + " sera initialisé par défaut à " + LOG_SERVER_SENDBUFFER_DEFAULT_VALUE);
            serverSendBufferSize = Integer.parseInt(LOG_SERVER_SENDBUFFER_DEFAULT_VALUE);
        }

        appName = readConfig(LOG_APP_NAME_PROPERTY, LOG_APP_NAME_ENVVAR, null);

        appID = readConfig(LOG_APP_ID_PROPERTY, LOG_APP_ID_ENVVAR, null);

        // Without an explicit id, one is built from the app name and the local host name, or from
        // localhost_ plus the current milliseconds when the host cannot be resolved. With no app
        // name set, the prefix is the text null, as in null_myhost.
        if (appID == null)
        {
            String hostName = null;
            try
            {
                hostName = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                System.err.println("Fail to get local host info : " + e);
                hostName = "localhost_" + System.currentTimeMillis();
            }
            // Property and variable are already known to be missing, so this returns the built
            // default and prints that it was used.
            appID = readConfig(LOG_APP_ID_PROPERTY, LOG_APP_ID_ENVVAR, appName + "_" + hostName);
        }
    }

    /**
     * A system property wins over the environment variable. The default applies only when both are
     * missing and is announced on stdout. With a null default, a missing setting returns null
     * silently, which initCustomHandler uses to tell an unset switch or app name apart.
     */
    private final static String readConfig(String propertyName, String environmentVar, String defaultValue)
    {
        String value = System.getProperty(propertyName);
        if (value == null)
            value = System.getenv(environmentVar);

        if (value == null && defaultValue != null)
        {
            System.out.println("La variable " + propertyName + " n'a pas été définie. La variable " + propertyName
                    + " sera initialisée par défault à " + defaultValue);
            value = defaultValue;
        }

        return value;
    }

    /**
     * Stores mail settings for later critical calls and builds the subject suffix from the short,
     * upper-cased local host name. A host containing any excluded fragment, compared
     * case-insensitively, sets isLocalWorkstation, which stops mail records for every instance.
     * Example: host dev-pc7.intra, subject Prod and exclusions {"pc"} give subject Prod (DEV-PC7)
     * and turn mail off.
     */
    public static void setCriticalErrorMailParameters(String server,
            String sender,
            String receiver,
            String subject,
            String[] hostsToExcludeFromCritical)
    {
        criticalErrorServer = server;
        criticalErrorSender = sender;
        criticalErrorReceiver = receiver;
        // Stays empty if the host lookup fails, since any Throwable is swallowed, which leaves the
        // subject ending in " ()".
        String host = "";
        try
        {
            InetAddress iAddress = InetAddress.getLocalHost();
            host = iAddress.getHostName();
            // On ignore le domaine
            int pos = host.indexOf(".");
            if (pos != -1)
                host = host.substring(0, pos);
        }
        catch (Throwable e)
        {
        }

        host = host.toUpperCase();

        if (hostsToExcludeFromCritical != null && hostsToExcludeFromCritical.length > 0)
        {
            for (String s : hostsToExcludeFromCritical)
            {
                if (host.indexOf(s.toUpperCase()) != -1)
                    isLocalWorkstation = true;
            }
        }
        criticalErrorSubject = subject + " (" + host + ")";
    }

    /**
     * Runs after the static fields declared above it but before logName, ignoredLogPackages and
     * the later static initializers. Neither call creates an instance, so those later fields are
     * set before the first one exists.
     */
    static
    {
        initLogDirs();
        initCustomHandler();
    }

    /**
     * Closes the base, every registered instance and all JUL loggers through LogManager.reset.
     * Only the calling thread's binding is removed. Instances still bound in other threads lose
     * their Logger and handlers, and fixBack rebuilds them on that thread's next getCurrent.
     */
    public static void shutdown()
    {
        if (base != null)
            base.shutdownInstance();
        base = null;
        loggers.remove();
        criticalErrorReceiver = null;
        criticalErrorSender = null;

        synchronized (createdLogs)
        {
            for (Log log : createdLogs)
                log.shutdownInstance();
        }

        createdLogs.clear();
        // Destruction de tous les loggers
        LogManager.getLogManager().reset();
    }

    /**
     * Detaches and closes each handler this instance owns, then drops the JUL Logger so fixBack
     * knows to call createInstance again. A second call finds everything null and only clears the
     * stack.
     */
    private void shutdownInstance()
    {
        if (null != logger)
        {
            if (fileHandler != null)
            {
                System.out.println("Close " + fileHandler + " in " + this);
                logger.removeHandler(fileHandler);
                fileHandler.close();
                fileHandler = null;
            }

            if (smtpHandler != null)
            {
                logger.removeHandler(smtpHandler);
                smtpHandler.close();
                smtpHandler = null;
            }

            if (consoleHandler != null)
            {
                logger.removeHandler(consoleHandler);
                consoleHandler.close();
                consoleHandler = null;
            }

            if (customHandler != null)
            {
                logger.removeHandler(customHandler);
                customHandler.close();
                customHandler = null;
            }
            logger = null;
        }

        if (null != stack)
            stack.clear();
    }

    /**
     * A thread with its own binding gets it back after refresh and fixBack. Otherwise the base is
     * built once under the class lock, bound to the thread and refreshed. This path skips fixBack,
     * but later calls from the same thread take the bound path.
     */
    public static Log getCurrent()
    {
        Log log = null;
        if (loggers != null)
            log = loggers.get();

        if (log != null)
        {
            log.refresh();
            log.fixBack();
            return log;
        }
        synchronized (Log.class)
        {
            if (base == null)
                base = new Log(logName, "", PERIODICITY_DATE, LEVEL_INFO, LEVEL_DEBUG);
        }
        if (loggers != null)
            loggers.set(base);
        base.refresh();
        return base;
    }

    /**
     * A logger released by shutdown is created again first. Otherwise acts only when the logger has
     * no handlers at all, for example after LogManager.reset() in
     * shutdown stripped them. It then rebuilds every handler whose static flag is still on,
     * reusing existing console, SMTP and socket handlers.
     */
    private void fixBack()
    {
        synchronized (this)
        {
            if (logger == null)
            {
                logger = createInstance(loggerName, loggerPeriodicity, loggerRootDir);
                createdLogs.add(this);
            }
        }
        if (logger.getHandlers() == null || logger.getHandlers().length == 0)
        {
            // An existing file handler is closed and replaced as well, because LogManager.reset
            // closes the handlers it removes.
            if (useFileHandler)
            {
                if (fileHandler != null)
                {
                    try
                    {
                        fileHandler.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    logger.removeHandler(fileHandler);
                }
                try
                {
                    FileHandler newFileHandler = setupFileHandler(loggerName, loggerPeriodicity, loggerRootDir);
                    logger.addHandler(newFileHandler);
                    fileHandler = newFileHandler;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (useConsoleHandler)
            {
                if (consoleHandler == null)
                    consoleHandler = getConsoleHandler();
                logger.addHandler(consoleHandler);
            }

            if (useSMTPHandler)
            {
                if (smtpHandler == null)
                    smtpHandler = getSMTPHandler(criticalErrorSubject + " " + loggerName);
                logger.addHandler(smtpHandler);
            }

            if (useSocketHandler)
            {
                if (customHandler == null)
                {
                    try
                    {
                        customHandler = getCustomHandler();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (customHandler != null)
                    logger.addHandler(customHandler);
            }
        }
    }

    /**
     * Does its check at most once per hour (3,600,000 ms). When the day of month differs from the
     * recorded one, the file handler is rebuilt so records go to the new date directory. The new
     * handler is opened before the old one is removed, so a failure leaves the old one logging.
     * Example: built on day 17 and called on day 18, more than an hour after the last check, it
     * switches.
     */
    private synchronized void refresh()
    {
        long now = System.currentTimeMillis();
        if (now - lastRefresh > 3600000l)
        {
            lastRefresh = now;
            int dayOfMonth = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
            // With month or year periodicity, the handler is still rebuilt on each day change, in
            // the same directory.
            if (dayOfMonth != creationDayOfMonth)
            {
                creationDayOfMonth = dayOfMonth;
                if (useFileHandler && fileHandler != null)
                {
                    try
                    {
                        FileHandler newFileHandler = setupFileHandler(loggerName, loggerPeriodicity, loggerRootDir);
                        logger.removeHandler(fileHandler);
                        logger.addHandler(newFileHandler);
                        fileHandler.close();
                        fileHandler = newFileHandler;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void removeCurrent()
    {
        closeCurrent();
    }

    /**
     * Closes the calling thread's own instance and unbinds it, so the next getCurrent falls back
     * to the base. Does nothing when the thread has no binding or is bound to the base, which
     * other threads share.
     */
    public static void closeCurrent()
    {
        Log log = loggers.get();
        if (null != log && base != log)
        {
            log.shutdownInstance();
            createdLogs.remove(log);
            loggers.remove();
            return;
        }
    }

    /**
     * Acts only on the JUL root logger and its handlers. The root gets the finer of the two
     * levels, console handlers the console level and file handlers the file level. Loggers built
     * here don't forward to parent handlers, so this affects other JUL loggers. Example: (15, 10)
     * sets the root to CONFIG, consoles to INFO and files to CONFIG.
     */
    public static void setRootLevel(int consoleLevel, int fileLevel)
    {
        if (freezeLogConfig)
            return;
        LogManager manager = LogManager.getLogManager();
        Logger root = manager.getLogger("");
        root.setLevel(getLevel(Math.min(consoleLevel, fileLevel)));
        for (Handler h : root.getHandlers())
        {
            if (h instanceof ConsoleHandler)
                h.setLevel(getLevel(consoleLevel));
            else if (h instanceof FileHandler)
                h.setLevel(getLevel(fileLevel));
        }
    }

    public static void setCurrent(String name, String category)
    {
        setCurrent(name, category, LEVEL_INFO, LEVEL_DEBUG);
    }

    public static void setCurrent(String name, String category, int consoleLevel)
    {
        setCurrent(name, category, consoleLevel, LEVEL_DEBUG);
    }

    /**
     * Binds a new instance unless the thread already has one, other than the base, with the same
     * name, category and levels. getCurrent runs first and may build the base. The replaced
     * instance is not closed.
     */
    public static void setCurrent(String name, String category, int consoleLevel, int fileLevel)
    {
        if (freezeLogConfig)
            return;
        Log previous = getCurrent();
        if (null != previous)
        {
            if (previous != base)
            {
                if (ObjectUtils.equals(previous.loggerName, name) && ObjectUtils.equals(previous.category, category) && previous.consoleLevel == consoleLevel
                        && previous.fileLevel == fileLevel)
                    return;
            }
        }

        // A new instance with the same name and default directory gets the same JUL Logger, and
        // createInstance strips the previous instance's handlers from it.
        loggers.set(new Log(name, category, PERIODICITY_DATE, consoleLevel, fileLevel));
    }

    /**
     * A non-empty root without a trailing separator gets a slash; null or empty is stored as
     * given. Existing handlers keep their directories until refresh or fixBack rebuilds them.
     */
    public static void setDefaultDirectory(String root, String log)
    {
        if (freezeLogConfig)
            return;
        if (root != null && root.length() > 0 && !(root.endsWith("/") || root.endsWith("\\")))
        {
            root += "/";
        }
        rootDirectory = root;
        logDirectory = log;
    }

    public static String getDefaultDirectory()
    {
        return logDirectory;
    }

    /**
     * Chemin root non modifié,
     * 
     * @param log
     */
    public static void setDefaultDirectory(String log)
    {
        if (freezeLogConfig)
            return;
        logDirectory = log;
    }

    /**
     * Takes effect only when the base is next built, at the first getCurrent or after shutdown.
     */
    public static void setDefaultName(String name)
    {
        if (freezeLogConfig)
            return;
        logName = name;
    }

    /**
     * Passed by value into each HTML and custom formatter as it is built, so setLogStack changes
     * only handlers created afterwards.
     */
    private static boolean logStack = false;

    /**
     * Formateur de date du nom du jour.
     */
    private final SimpleDateFormat F_DAY = new SimpleDateFormat("dd");

    /**
     * Formateur de date du nom du mois.
     */
    private final SimpleDateFormat F_MONTH = new SimpleDateFormat("MM");

    /**
     * Formateur de date du nom de l'année.
     */
    private final SimpleDateFormat F_YEAR = new SimpleDateFormat("yyyy");

    // Niveau à partir duquel (inclu) les logs sont affichés dans la console
    private int consoleLevel = LEVEL_INFO;

    // Niveau à partir duquel (inclu) les logs sont écrits dans le fichier log
    private int fileLevel = LEVEL_INFO;

    // Le date du mois du jour de création
    private int creationDayOfMonth;

    // Le dernier refresh en milliseconde
    private Long lastRefresh;

    /**
     * Set by setCriticalErrorMailParameters and never cleared in this class; while true,
     * isMailConfigured is false for every instance.
     */
    private static boolean isLocalWorkstation = false;

    private static String logName = "DEFAULT";

    private final String category;

    /**
     * A concurrent set, so addIgnoredLogPackages can add prefixes while logging goes on; the same
     * set object is handed to the HTML and custom formatters.
     */
    private static final Set<String> ignoredLogPackages = ConcurrentHashMap.newKeySet();
    static
    {
        ignoredLogPackages.add("net.sf.elvavex"); // Ignore les clonages, les clone
        ignoredLogPackages.add("java.util.logging"); // Les Handler parasites
        ignoredLogPackages.add("org.slf4j"); // Les Handler parasites
        ignoredLogPackages.add("org.apache.commons.logging"); // Les Handler parasites
        ignoredLogPackages.add("org.apache.logging.log4j"); // Les Handler parasites
        ignoredLogPackages.add("org.apache.logging.slf4j"); // Les Handler parasites
        ignoredLogPackages.add("org.jboss.logging"); // Les Handler parasites
        ignoredLogPackages.add("org.hibernate.validator.internal.util.logging"); // Les Handler
                                                                                 // parasites
    }

    public static void addIgnoredLogPackages(String packagePrefix)
    {
        // TODO:Faire un toplevel Log Pour les loggers
        ignoredLogPackages.add(packagePrefix);
    }

    /**
     * Delegates to this instance's JUL Logger, which is null after shutdownInstance until fixBack
     * restores it. The is*Enabled methods below test the JUL level their log methods use, such as
     * CONFIG for debug.
     */
    public boolean isLoggable(Level level)
    {
        return logger.isLoggable(level);
    }

    // Optimisation in order to avoid unnecessary StringBuilder creation if the requested level is
    // not loggable
    public boolean isDebugEnabled()
    {
        return isLoggable(Level.CONFIG);
    }

    public boolean isErrorEnabled()
    {
        return isLoggable(Level.SEVERE);
    }

    public boolean isInfoEnabled()
    {
        return isLoggable(Level.INFO);
    }

    public boolean isTraceEnabled()
    {
        return isLoggable(Level.FINER);
    }

    public boolean isWarnEnabled()
    {
        return isLoggable(Level.WARNING);
    }

    public void clearStack()
    {
        stack.clear();
    }

    public void debug(String message)
    {
        logger.log(Level.CONFIG, message);
    }

    public void debug(Supplier<String> message)
    {
        logger.log(Level.CONFIG, message);
    }

    public void debugO(String message, Object... params)
    {
        logger.log(Level.CONFIG, message, params);
    }

    /**
     * Passes NO_FORMAT as the record's single parameter in place of format arguments;
     * errorNoFormat does the same at SEVERE.
     */
    public void debugNoFormat(String message)
    {
        logger.log(Level.CONFIG, message, NO_FORMAT);
    }

    public void error(String message)
    {
        logger.severe(message);
    }

    public void error(Supplier<String> message)
    {
        logger.severe(message);
    }

    /**
     * Always logs at SEVERE. Mail settings go into the SMTP handler first so isMailConfigured sees
     * them. When it holds, the message and exception are logged again at CRITICAL_LEVEL and the
     * SQL chain follows at that level; otherwise the chain goes out at INFO.
     */
    public void critical(String message, Throwable e)
    {
        configureMail();
        logger.log(Level.SEVERE, message, e);
        if (isMailConfigured())
        {
            logger.log(CRITICAL_LEVEL, message, e);
            handleSQLExceptions(message, e, CRITICAL_LEVEL);
        }
        else
        {
            handleSQLExceptions(message, e);
        }
    }

    /**
     * Copies the static mail settings into this instance's SMTP handler on every call, so later
     * calls to setCriticalErrorMailParameters take effect. Does nothing when smtpHandler does not
     * exist, that is, useSMTPHandler was off when this Log was built.
     */
    private void configureMail()
    {
        if (smtpHandler == null)
            return;
        smtpHandler.setFrom(criticalErrorSender);
        smtpHandler.setTo(criticalErrorReceiver);
        smtpHandler.setSMTPHost(criticalErrorServer);
    }

    private boolean isMailConfigured()
    {
        return smtpHandler != null && smtpHandler.getFrom() != null && smtpHandler.getTo() != null && !isLocalWorkstation;
    }

    /**
     * Error, warning and info calls report SQL causes at INFO.
     */
    private void handleSQLExceptions(String message, Throwable e)
    {
        handleSQLExceptions(message, e, Level.INFO);
    }

    /**
     * An SQLException is iterated as an Iterable, which walks the exception, its causes and each
     * chained next exception, logging every entry. The first entry is the exception the caller
     * already logged. Any other throwable is followed through getCause to the first SQLException,
     * which is then handled. Example: a RuntimeException wrapping an SQLException that has one
     * next exception logs both SQLExceptions and any causes they carry.
     */
    private void handleSQLExceptions(String message, Throwable e, Level logLevel)
    {
        if (e instanceof SQLException)
        {
            SQLException exc = (SQLException) e;
            for (Throwable cause : exc)
            {
                logger.log(logLevel, message, cause);
            }
        }
        else
        {
            // A null throwable, or one with no SQLException among its causes, adds nothing.
            for (Throwable cause = e; null != cause; cause = cause.getCause())
            {
                if (cause instanceof SQLException)
                {
                    handleSQLExceptions(message, cause, logLevel);
                    return;
                }
            }
        }
    }

    /**
     * Same two-step logging as critical(String, Throwable), with no exception and no SQL chain.
     */
    public void critical(String message)
    {
        configureMail();
        logger.log(Level.SEVERE, message);
        if (isMailConfigured())
        {
            logger.log(CRITICAL_LEVEL, message);
        }
    }

    public void criticalO(String message, Object... params)
    {
        configureMail();
        logger.log(Level.SEVERE, message, params);
        if (isMailConfigured())
        {
            logger.log(CRITICAL_LEVEL, message, params);
        }
    }

    public void error(String message, Throwable e)
    {
        logger.log(Level.SEVERE, message, e);
        handleSQLExceptions(message, e);
    }

    /**
     * Created only to capture the caller's stack, so trace(message, true) logs where it was called
     * from; it is never thrown.
     */
    private class TraceThrowable extends Throwable
    {

        /**
         * L'attribut <code>serialVersionUID</code> de type <code>long</code>.
         */
        static final long serialVersionUID = 4597674112413752918L;

        public TraceThrowable()
        {
        }
    }

    public void trace(String message, boolean stackTrace)
    {
        if (stackTrace)
        {
            trace(message, new TraceThrowable());
        }
        else
        {
            trace(message);
        }
    }

    public void trace(String message)
    {
        logger.log(Level.FINER, message);
    }

    public void trace(Supplier<String> message)
    {
        logger.log(Level.FINER, message);
    }

    /**
     * Appends a newline to the message. Only an SQLException passed in directly has its chain
     * listed, all at FINER; wrapped SQL causes are not searched, unlike in handleSQLExceptions.
     */
    public void trace(String message, Throwable e)
    {
        logger.log(Level.FINER, message + '\n', e);
        if (e instanceof SQLException)
        {
            SQLException exc = (SQLException) e;
            for (Throwable cause : exc)
            {
                logger.log(Level.FINER, message + '\n', cause);
            }
        }
    }

    public void errorNoFormat(String message)
    {
        logger.log(Level.SEVERE, message, NO_FORMAT);
    }

    /**
     * Also stores the handler in consoleHandler, so the call from createInstance keeps the field
     * matching what the Logger holds.
     */
    private ConsoleHandler getConsoleHandler()
    {
        final ConsoleHandler c = new ConsoleHandler();
        c.setFormatter(new ConsoleFormater(loggerName, stack));
        c.setLevel(getLevel(consoleLevel));
        consoleHandler = c;
        return c;
    }

    /**
     * Sends to the configured server host and port with the configured send buffer, and passes
     * serverQueueSize to the handler, which filters at the file level. A host that makes the
     * address invalid raises MalformedURLException, which is an IOException and is handled by both
     * callers.
     */
    private Handler getCustomHandler() throws IOException
    {
        HttpSendLogTask task = new HttpSendLogTask(new URL("http://" + serverHost + ":" + serverPort));
        task.setSendBuffer(serverSendBufferSize);
        CustomHandler customHandler = new CustomHandler(serverQueueSize, task);
        customHandler.setLevel(getLevel(fileLevel));
        customHandler.setFormatter(new CustomFormatter(appName, appID, "default", stack, ignoredLogPackages, logStack));

        return customHandler;
    }

    private SMTPHandler smtpHandler;

    /**
     * Filters at CRITICAL_LEVEL with a subject of Critical Error: followed by name. Example:
     * subject Prod on host DEV-PC7 and logger DEFAULT give Critical Error:Prod (DEV-PC7) DEFAULT;
     * without mail parameters it is Critical Error: DEFAULT. configureMail sets sender, receiver
     * and server later.
     */
    private SMTPHandler getSMTPHandler(String name)
    {
        final SMTPHandler c = new SMTPHandler();
        c.setFormatter(new HTMLFormater(name, stack, ignoredLogPackages, logStack));
        c.setSubject("Critical Error:" + name);
        c.setEvaluatorClass(CriticalTriggeringRecord.class.getName());
        c.setLevel(CRITICAL_LEVEL);
        smtpHandler = c;
        return c;
    }

    /**
     * Per-instance message stack handed to every formatter this instance builds. push appends and
     * pop removes the newest entry, so nested pushes unwind in reverse order. A concurrent deque
     * allows reads from other threads during changes.
     */
    private final Deque<String> stack = new ConcurrentLinkedDeque<>();

    /**
     * Saved by createInstance so that refresh and fixBack can rebuild handlers with the same name,
     * periodicity and root-directory flag.
     */
    private String loggerName;

    private int loggerPeriodicity;

    private boolean loggerRootDir;

    /**
     * Builds the directory from root, logDirectory, date part and category, creates it, and opens
     * an appending FileHandler over 40 files of MAX_FILE_SIZE bytes named name_%u_%g.html.
     * FileHandler fills %u with a uniqueness number and %g with the generation. Example: default
     * root, logDirectory app, daily periodicity, category web and name DEFAULT give
     * /applications/logs/app/<yyyy>/<MM>/<dd>/web/DEFAULT_0_0.html first.
     */
    private FileHandler setupFileHandler(String name, int periodicity, boolean rootDir) throws SecurityException, IOException
    {
        String subDir = "";
        Date date = new java.util.Date();
        // Any periodicity other than the three constants adds no date part.
        switch (periodicity)
        {
        case PERIODICITY_DATE:
            subDir = "/" + F_YEAR.format(date) + "/" + F_MONTH.format(date) + "/" + F_DAY.format(date);
            break;
        case PERIODICITY_MONTH:
            subDir = "/" + F_YEAR.format(date) + "/" + F_MONTH.format(date);
            break;
        case PERIODICITY_YEAR:
            subDir = "/" + F_YEAR.format(date);
            break;
        default:
            break;
        }

        // The category subdirectory is skipped when the rootDir flag is set; the constructor
        // passes false.
        if (!rootDir && category != null && category.length() > 0)
        {
            subDir += "/" + category;
        }

        final String dirName = rootDirectory + logDirectory + subDir + "/";
        currentDirectory = new File(dirName);
        boolean created = currentDirectory.mkdirs();
        // Only the directory this call created is opened to everyone for reading and traversal,
        // and made writable by its owner. Existing directories keep their permissions.
        if (created)
        {
            currentDirectory.setReadable(true, false);
            currentDirectory.setWritable(true, true);
            currentDirectory.setExecutable(true, false);
        }

        // If the directory still can't be read or written, owner read and write are requested in a
        // privileged block. If that does not help, the FileHandler below fails with an exception
        // that the callers catch.
        if (false == currentDirectory.canRead() || false == currentDirectory.canWrite())
        {
            AccessController.doPrivileged(new PrivilegedAction<Void>()
            {
                public Void run()
                {
                    currentDirectory.setReadable(true, true);
                    currentDirectory.setWritable(true, true);
                    return null;
                }
            });
        }

        System.out.println(currentDirectory.getAbsolutePath());

        FileHandler fh = new FileHandler(dirName + name + "_%u_%g.html", MAX_FILE_SIZE, 40, true);
        fh.setFormatter(new HTMLFormater(name, stack, ignoredLogPackages, logStack));
        fh.setLevel(getLevel(fileLevel));
        // Kept for getRelativePath and updated on every rebuild, including the daily ones.
        logRelativePath = logDirectory + subDir;
        return fh;
    }

    /**
     * Maps this class's numbers to JUL levels. LEVEL_TRACE, LEVEL_DEBUG and any unlisted value
     * such as LEVEL_ALL all map to CONFIG, so only LEVEL_TRACE_FINER reaches FINER. Example: 15
     * gives INFO and 10 gives CONFIG.
     */
    private static Level getLevel(int cristalLevel)
    {
        switch (cristalLevel)
        {
        case LEVEL_TRACE_FINER:
            return Level.FINER;
        case LEVEL_TRACE:
            return Level.CONFIG;
        case LEVEL_DEBUG:
            return Level.CONFIG;
        case LEVEL_INFO:
            return Level.INFO;
        case LEVEL_WARNING:
            return Level.WARNING;
        case LEVEL_SEVERE:
            return Level.SEVERE;
        default:
            return Level.CONFIG;
        }
    }

    /**
     * Set by the constructor and by fixBack and nulled by shutdownInstance; every log method
     * dereferences it.
     */
    private Logger logger;

    /**
     * Gets the JUL Logger named name + logDirectory, strips its handlers and attaches a new set
     * according to the static flags. Parent handlers are turned off so records don't also reach
     * the root logger's handlers. The Logger gets the finer level and each handler filters
     * further: console INFO with file CONFIG leaves the Logger at CONFIG.
     */
    private Logger createInstance(String name, int periodicity, boolean rootDir)
    {
        loggerName = name;
        loggerPeriodicity = periodicity;
        loggerRootDir = rootDir;
        Logger logger = Logger.getLogger(name + logDirectory);
        // JUL returns the same Logger for the same name while it is referenced, so an earlier
        // instance with this name loses its handlers here.
        Handler[] handlers = logger.getHandlers();
        for (Handler element : handlers)
            logger.removeHandler(element);

        try
        {

            logger.setUseParentHandlers(false);

            if (useFileHandler)
            {
                try
                {
                    fileHandler = setupFileHandler(name, periodicity, rootDir);
                    logger.addHandler(fileHandler);
                }
                catch (Throwable e)
                {// Ne pas plantee l'app pour problem des fichiers
                    // The flag is static, so the failure turns file handlers off for every
                    // instance built or repaired afterwards.
                    useFileHandler = false;
                    e.printStackTrace();
                }
            }
            if (useConsoleHandler)
            {
                logger.addHandler(getConsoleHandler());
            }

            if (useSMTPHandler)
            {
                logger.addHandler(getSMTPHandler(criticalErrorSubject + " " + name));
            }

            // A failure here is only reported and customHandler stays unset; fixBack tries again
            // when it later finds the Logger without handlers.
            if (useSocketHandler)
            {
                try
                {
                    customHandler = getCustomHandler();
                    logger.addHandler(customHandler);
                }
                catch (UnknownHostException e)
                {
                    System.err.println("The Log server host is unknown : " + e.getMessage());
                }
                catch (IOException e)
                {
                    System.err.println("Can't connect to the log Server : ");
                    e.printStackTrace();
                }
            }
            logger.setLevel(getLevel(Math.min(consoleLevel, fileLevel)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return logger;
    }

    public String getRelativePath()
    {
        return logRelativePath;
    }

    public File getCurrentDirectory()
    {
        return currentDirectory;
    }

    private String logRelativePath = "";

    /**
     * Category and levels are set before createInstance because setupFileHandler and the handler
     * builders read them. The day and time recorded after it are what refresh compares against.
     */
    protected Log(String name, String category, int periodicity, int consoleLevel, int fileLevel)
    {
        this.category = category;
        this.consoleLevel = consoleLevel;
        this.fileLevel = fileLevel;
        logger = createInstance(name, periodicity, false);
        creationDayOfMonth = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
        lastRefresh = System.currentTimeMillis();
        // Registered here and again on revival in fixBack, so shutdown can reach it.
        createdLogs.add(this);
    }

    /**
     * The disable methods only clear static flags. Handlers already attached stay in place, and
     * the flags are read the next time a Logger is created or repaired.
     */
    public static void disableFileHandler()
    {
        useFileHandler = false;
    }

    public static void disableConsoleHandler()
    {
        useConsoleHandler = false;
    }

    public static void disableSMTPHandler()
    {
        useSMTPHandler = false;
    }

    public static void disableSocketHandler()
    {
        useSocketHandler = false;
    }

    public static boolean isLogStack()
    {
        return logStack;
    }

    public static void setLogStack(boolean logStack)
    {
        if (freezeLogConfig)
            return;
        Log.logStack = logStack;
    }

    public void info(String info)
    {
        logger.log(Level.INFO, info);
    }

    public void info(Supplier<String> info)
    {
        logger.log(Level.INFO, info);
    }

    public void infoO(String message, Object param)
    {
        logger.log(Level.INFO, message, param);
    }

    public void infoO(String message, Object... params)
    {
        logger.log(Level.INFO, message, params);
    }

    /**
     * 
     * @param info
     *            String
     * @param e
     *            Throwable
     */
    public void info(String info, Throwable e)
    {
        logger.log(Level.INFO, info, e);
        handleSQLExceptions(info, e);
    }

    public void trace(Method method, Object[] args)
    {
        trace(null, method, args);
    }

    /**
     * Logs at CONFIG through debug and builds the message only if CONFIG is loggable.
     */
    public void trace(String info, Method method, Object[] args)
    {
        debug(() -> buildMethodCallMessage(info, method, args).toString());
    }

    /**
     * Example: info call, method save and args {1, "x"} give call save( then a line with 1, a line
     * with x and a closing ). A null info drops the prefix, and null args give save( with ) on the
     * next line.
     */
    private StringBuilder buildMethodCallMessage(String info, Method method, Object[] args)
    {
        final StringBuilder buf = new StringBuilder();
        if (info != null)
        {
            buf.append(info);
            buf.append(" ");
        }
        buf.append(method.getName());
        buf.append("(");
        if (args != null)
            for (Object element : args)
            {
                buf.append("\n ");
                buf.append(element);
            }
        buf.append("\n)");
        return buf;
    }

    /**
     * Appends the duration, as in save(...) - 12 ms.
     */
    private StringBuilder buildMethodCallMessage(String info, Method method, Object[] args, long durationInMillis)
    {
        return buildMethodCallMessage(info, method, args).append(" - ").append(durationInMillis).append(" ms");
    }

    public void debug(String info, Method method, Object[] args)
    {
        debug(() -> buildMethodCallMessage(info, method, args).toString());
    }

    /**
     * Keeps the duration on the stack while the record is logged at CONFIG, then pops it. The
     * message is built even when CONFIG is not loggable.
     */
    public void trace(String info, Method method, Object[] args, long durationInMillis)
    {
        push(Long.toString(durationInMillis));
        debug(buildMethodCallMessage(info, method, args, durationInMillis).toString());
        pop();
    }

    public void error(String info, Method method, Object[] args, long durationInMillis, Throwable e)
    {
        error(info, method, null, args, durationInMillis, e);
    }

    /**
     * Keeps the duration on the stack around the error call, so the SEVERE record and any SQL
     * chain records are logged with it.
     */
    public void error(String info, Method method, String query, Object[] args, long durationInMillis, Throwable e)
    {
        push(Long.toString(durationInMillis));
        error(buildMethodCallMessage(info, method, args, durationInMillis).toString(), e);
        pop();
    }

    public void error(String info, Method method, Object[] args, Throwable e)
    {
        error(buildMethodCallMessage(info, method, args).toString(), e);
    }

    /**
     * Lists the object, its class and the interfaces that class declares directly; getInterfaces
     * leaves out those inherited from superclasses.
     */
    public void traceType(final Object object)
    {
        Class<?> base = object.getClass();
        Class<?>[] classes = base.getInterfaces();
        if (classes != null)
        {
            Supplier<String> message = () ->
            {
                StringBuilder buf = new StringBuilder();
                buf.append("Object ");
                buf.append(object);
                buf.append("\n ");
                buf.append(base);
                for (Class<?> element : classes)
                {
                    buf.append("\n ");
                    buf.append(element);
                }
                return buf.toString();
            };

            debug(message);
        }
        else
        {
            debug(() -> "No Interfaces for " + base);
        }
    }

    public void pop()
    {
        stack.pollLast();
    }

    public void push(String message)
    {
        stack.add(message);
    }

    public void warn(String message)
    {
        logger.log(Level.WARNING, message);
    }

    public void warn(Supplier<String> message)
    {
        logger.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable e)
    {
        logger.log(Level.WARNING, message, e);
        handleSQLExceptions(message, e);
    }

    /**
     * Example: {a, b} gives a newline, [a , then a new line with b, then a line with ]. The text
     * is built only if WARNING is loggable.
     */
    public void warn(String[] messages)
    {
        Supplier<String> message = () ->
        {
            final StringBuilder buf = new StringBuilder();
            buf.append("\n[");
            boolean first = true;
            for (String element : messages)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    buf.append(" ,\n ");
                }
                buf.append(element);
            }

            buf.append("\n]");

            return buf.toString();
        };
        logger.log(Level.WARNING, message);
    }

    /**
     * Pour un sujet qui doit être deja formatté aucun formattage ne sera rappliqué
     * dessus.
     * 
     * @param message
     *            FormatableObject
     */
    public void warnNoFormat(FormatableObject message)
    {
        // The preformatted object goes along as the record parameter, with its toTEXT form as the
        // message, or an empty message when it is null.
        logger.log(Level.WARNING, message != null ? message.toTEXT() : "", message);
    }

    /**
     * Example: (Copying, 3, 10) logs Copying 3/10 at INFO, built only if INFO is loggable.
     */
    public void progress(final String message, final int currentValue, final int maxValue)
    {
        info(() -> message + " " + currentValue + "/" + maxValue);
    }

    /**
     * Lists every handler attached to the JUL Logger, naming SMTP handlers only by type; it needs
     * an instance whose Logger is present.
     */
    public String toString()
    {
        String text = "Log[" + super.toString() + "]: name=" + loggerName + " logger=" + this.logger + " handlers.count="
                + (logger.getHandlers() == null ? 0 : logger.getHandlers().length);
        for (int i = 0; logger.getHandlers() != null && i < logger.getHandlers().length; i++)
        {
            final Handler h = logger.getHandlers()[i];
            text += " handlers[" + i + "]=" + ((h instanceof SMTPHandler) ? "SMTPHandler" : "" + h);
        }
        return text;
    }

}
