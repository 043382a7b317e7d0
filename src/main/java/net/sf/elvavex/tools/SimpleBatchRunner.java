/*
 * Runs one command of a batch class through ExecuteBatch, after setting the process-wide locale,
 * log directory, critical-error mail settings and an uncaught-exception handler. When a status
 * source is set, a BatchStatus row is inserted before the run and updated in a finally block
 * afterwards. Failures to write that row are logged as critical and never stop the batch. The
 * short constructor leaves out the status source and mail, and turns usage logging off.
 */
package net.sf.elvavex.tools;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.SimpleEJBFactory;

public class SimpleBatchRunner {
	protected final String batchName;
	protected final Class<? extends AbstractBatch> batchClass;
	protected final String mailHost;
	protected final String mailSender;
	protected final String mailReceiver;
	protected final String[] mailHostsToExclude;
	protected SQLSource statusSource;
	protected boolean logUsage;
	protected boolean asynchronousMessageSender;

	public SimpleBatchRunner(SQLSource statusSource, String batchName, Class<? extends AbstractBatch> batchClass, String mailHost, String mailSender, String mailReceiver,
			String[] mailHostsToExclude) {
		super();
		this.statusSource = statusSource;
		this.batchName = batchName;
		this.batchClass = batchClass;
		this.mailHost = mailHost;
		this.mailSender = mailSender;
		this.mailReceiver = mailReceiver;
		this.mailHostsToExclude = mailHostsToExclude;
		this.logUsage = true;
		this.asynchronousMessageSender = true;
	}

	public SimpleBatchRunner(String batchName, Class<? extends AbstractBatch> batchClass) {
		super();
		this.statusSource = null;
		this.batchName = batchName;
		this.batchClass = batchClass;
		this.mailHost = null;
		this.mailSender = null;
		this.mailReceiver = null;
		this.mailHostsToExclude = null;
		this.logUsage = false;
		this.asynchronousMessageSender = true;
	}

	public void run(String command, String[] argv) {
		// This changes the JVM-wide default locale for everything that runs later in this process,
		// not only for this batch.
		Locale.setDefault(Locale.FRANCE);
		System.out.println("Run " + command);
		// The batch name becomes the log directory only when none was set, so a directory chosen
		// by the caller is kept.
		if ("".equals(Log.getDefaultDirectory())) {
			System.out.println("Setting log default directory to " + batchName);
			Log.setDefaultDirectory(batchName);
		}
		if (mailHost != null) {
			Log.setCriticalErrorMailParameters(mailHost, mailSender, mailReceiver, batchName + ":" + command, mailHostsToExclude);
		}
		// An existing handler is kept; the lambda is installed only when no default handler is
		// set.
		if (null == Thread.getDefaultUncaughtExceptionHandler())
			Thread.setDefaultUncaughtExceptionHandler((t, e1) -> Log.getCurrent().critical("UncaughtException", e1));
		if (command == null) {
			throw new RuntimeException("Command is null");
		}
		Log.setCurrent("default", command);

		EJBBaseFactory batchStatusService = null;
		BatchStatus batchStatus = new BatchStatus();
		if (null != statusSource) {
			batchStatusService = new SimpleEJBFactory(false, statusSource, BatchStatus.class);
			batchStatus.setName(batchName);
			batchStatus.setClazz(batchClass.getName());
			batchStatus.setMethod(command);
			// The first argv element is dropped, so argv must hold at least one element. For
			// example, {"cmd","a","b"} is stored as "[a, b]", while an empty argv makes subList(1,
			// 0) throw.
			batchStatus.setArgs(Arrays.asList(argv).subList(1, argv.length).toString());
			batchStatus.setStartDate(new Date());
			batchStatus.setRunning(true);
			batchStatus.setServerName(getHostName());
			batchStatus.setProcessName(getProcessName());
			batchStatus.computeProcessIdFromName();
			try {
				batchStatusService.execute(false, t -> t.add(batchStatus));
			} catch (Exception e) {
				Log.getCurrent().critical("Error in BatchStatus", e);
				// Setting the service to null makes the finally block skip the update, because the
				// row was never stored.
				batchStatusService = null;
			}
		}
		try {
			ExecuteBatch batchExecutor = new ExecuteBatch(batchClass);
			batchExecutor.withLogUsage(logUsage).withAsynchronousMessageSender(asynchronousMessageSender);
			// Only a false return sets the exception flag; an exception thrown by executeMethod
			// passes through without it, though the finally block still records the end.
			if (!batchExecutor.executeMethod(batchStatus, command, argv)) {
				batchStatus.setException(true);
				throw new RuntimeException("Command " + command + " could not be run ");
			}
		} finally {
			batchStatus.setEndDate(new Date());
			batchStatus.setRunning(false);
			if (null != batchStatusService)
				try {
					batchStatusService.execute(false, t -> {
						// The stored row is reloaded and its fields are copied from the local
						// object, instead of saving the local object directly.
						BatchStatus r = t.reloadIfExist(batchStatus);
						r.setEndDate(new Date());
						r.setRunning(false);
						r.setException(batchStatus.getException());
						r.setMaxHeap(batchStatus.getMaxHeap());
						r.setMaxNonHeap(batchStatus.getMaxNonHeap());
					});
				} catch (Exception e) {
					Log.getCurrent().critical("Error in BatchStatus", e);
				}

		}
	}

	private String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// An unresolvable local host is recorded as "localhost" rather than failing the status
			// insert.
			return "localhost";
		}
	}

	private String getProcessName() {
		RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
		return null == mxBean ? null : mxBean.getName();
	}

}
