/*
 * Mails query exports to the requesting user from a background thread. submitForExport checks the
 * user's address and queues a task on a single-worker executor. The task runs the query under the
 * user's process, zips the Result as a spreadsheet and sends it with the host, sender and optional
 * subject prefix stored here.
 */
package net.sf.elvono.crud.actions;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.elvavex.threads.NamedThreadFactory;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.mail.MessageFile;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sf.fenrorio.conversion.ResultToExcelOrCSV;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.ISimpleTransaction;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.security.UserPrincipal;

public class BackgroundMailExport {

	private ThreadPoolExecutor executor;

	private String host;

	private String sender;

	private String subjectPrefix;

	public BackgroundMailExport(final int capacity) {
		super();
		// With zero core threads and a maximum of one, tasks queue and run one at a time on a
		// worker that ends after five idle seconds.
		this.executor = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(capacity),
				new NamedThreadFactory("BackgroundMailExport", true));
		// AbortPolicy makes submit throw RejectedExecutionException once capacity tasks are
		// already waiting, or after shutdown.
		this.executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
	}

	public BackgroundMailExport(final int capacity, final String host, final String sender, final String subjectPrefix) {
		this(capacity);
		this.setHost(host);
		this.setSender(sender);
		this.setSubjectPrefix(subjectPrefix);
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public void setSender(final String sender) {
		this.sender = sender;
	}

	public void setSubjectPrefix(final String subjectPrefix) {
		this.subjectPrefix = subjectPrefix;
	}

	public boolean isValid() {
		return !this.executor.isShutdown() && !ObjectUtils.isNullOrEmpty(this.host) && !ObjectUtils.isNullOrEmpty(this.sender);
	}

	public void shutdown() {
		this.executor.shutdown();
	}

	public boolean isShutdown() {
		return this.executor.isShutdown();
	}

	public int getCurrentQueueSize() {
		return this.executor.getQueue().size();
	}

	public Future<?> submitForExport(final EJBBaseFactory factory,  final ISimpleTransaction<Result> resultSupplier, final String queryInfo, final UserPrincipal principal) throws RejectedExecutionException {
		final String mail = principal.getProfile().getMail();
		// The address is checked before queuing, so a bad profile fails the caller at once instead
		// of failing inside the worker.
		if(!MessageSender.isValidEmailAdress(mail)) throw new IllegalArgumentException("Invalid email: " + mail);

		final Callable<Object> task = () -> {
			final Thread thread = Thread.currentThread();
			// The interrupt checks here and below let cancel(true) on the returned Future stop the
			// task before the query, before conversion, or before sending.
			if(thread.isInterrupted()) return null;
			Result result;

			try {
				ProcessManager.setCurrentProcess(new net.sf.elvono.engine.Process(principal));
				result = factory.executeAndReturn(true, resultSupplier);
			}
			finally {
				// Cleared in finally so the pooled thread does not keep this user's process for
				// the next task.
				ProcessManager.setCurrentProcess(null);
			}
			if(thread.isInterrupted()){
				return null;
			}
			final int rowCount = result.getRowCount();
			final String messageBody = CrudBundle.recordCount.getDefaultText(0, rowCount, rowCount) + "\n<br/><br/>" + queryInfo;

			byte[] data;
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				new ResultToExcelOrCSV(result).withForceZip(true).withOptions(Result.Options.USE_LABEL_FORTITLE).write(baos);
				data = baos.toByteArray();
			}

			final MessageFile mf = new MessageFile("extraction.zip", MessageFile.MimeType.zip.code, data);

			String subj = "Résultat de l'extraction: OK";
			if(!ObjectUtils.isNullOrEmpty(this.subjectPrefix))
				subj = this.subjectPrefix + " - " + subj;

			if(thread.isInterrupted()) return null;
			MessageSender.getInstance().sendMessageWithFile(this.host, this.sender, subj, messageBody, new MessageFile[] { mf }, mail);

			return null;
		};

		return this.executor.submit(task);
	}

}
