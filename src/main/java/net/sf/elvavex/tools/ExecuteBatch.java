/*
 * Runs a named static method of a given class as a batch command, turning string arguments into
 * the method's parameter types. executeMethod may start a BatchAnalyser, then looks the method up
 * in a model built by ModelExtractor, builds arguments with getValue and castParameter, and
 * invokes it, optionally between setting up and shutting down an asynchronous MessageSender. A
 * failure marks the BatchStatus and is logged, and the analyser is halted in a finally block with
 * the caught throwable or null.
 */
package net.sf.elvavex.tools;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.valvovio.factory.ModelExtractor;
import net.sourceforge.valvovio.parameters.BasicEntityFinder;

/**
 * Lancement d'une methode publique statique d'une classe.
 */
public class ExecuteBatch {

	/**
	 * Both flags default to true in the constructor; the with methods return this so calls can be
	 * chained before executeMethod.
	 */
	private final Class<?> batchClass;
	private boolean logUsage;
	private boolean asynchronousMessageSender;

	public ExecuteBatch(Class<?> batchClass) {
		this.batchClass = Objects.requireNonNull(batchClass);
		logUsage = true;
		asynchronousMessageSender = true;
	}

	public ExecuteBatch withLogUsage(boolean logUsage) {
		this.logUsage = logUsage;
		return this;
	}

	public ExecuteBatch withAsynchronousMessageSender(boolean asynchronousMessageSender) {
		this.asynchronousMessageSender = asynchronousMessageSender;
		return this;
	}

	public boolean executeMethod(BatchStatus batchStatus, String name, String[] argv) {
		Objects.requireNonNull(batchStatus);

		BatchAnalyser analyser = null;
		if (logUsage) {
			analyser = new BatchAnalyser(batchStatus, batchClass, name);
			analyser.start();
		}

		// The first element is dropped, so argv[1] becomes the first method argument.
		argv = Arrays.copyOfRange(argv, 1, argv.length);

		Throwable t = null;
		try {

			// on charge les informations de la methde souhaitee
			ModelExtractor modelExtractor = new ModelExtractor(new BasicEntityFinder());
			MetaClass model = modelExtractor.extractModel(batchClass);
			MetaMethod m = model.getMethod(name);
			if (m == null) {
				Log.getCurrent().info("Command " + name + " not found in " + batchClass.getName());
				// Returning here still runs the outer finally, so the analyser is halted with a
				// null throwable.
				return false;
			}
			// on recupere les parametres convertis en objets
			Object[] value = getValue(m, argv);

			MessageSender messageSender = null;
			if (asynchronousMessageSender) {
				messageSender = MessageSender.getInstance();
				messageSender.initAsynchronousSend(2);
			}
			try {
				// on invoque la methode (imperativement statique)
				m.invoke(null, value);
			}
			finally {
				// In a finally so the sender set up above is shut down whether or not the invoked
				// method throws.
				if (null != messageSender) messageSender.shutdownAsynchronousSend(5L, TimeUnit.MINUTES);
			}

			// succes
			return true;
		}
		catch (Throwable e) {
			// Kept so that analyser.halt receives the failure. It stays null on success and when the
			// command is not found.
			t = e;
			batchStatus.setException(true);
			Log.getCurrent().critical("Command " + name + " has errors with args " + Arrays.asList(argv), e);
			// Errors propagate after the status is set and the failure logged; any other throwable
			// ends in a false return.
			if (e instanceof Error) throw (Error) e;
			return false;
		}
		finally {
			if (null != analyser) {
				analyser.halt(t);
			}
		}
	}

	protected Object[] getValue(MetaMethod m, String[] argv) throws IllegalArgumentException {
		int count = m.getParametersCount();
		Class<?>[] paramTypes = m.getParameters();

		Object[] params = new Object[count];
		for (int i = 0; i < count; i++) {
			Class<?> clazz = paramTypes[i];
			// Any parameter type that can hold a String[], such as String[] or Object, takes every
			// remaining argument from index i on, so params (String, String[]) with args a, b, c
			// give "a" and [b, c].
			if (clazz.isAssignableFrom(String[].class)) {
				params[i] = Arrays.copyOfRange(argv, i, argv.length);
			}
			else {
				String param = null;
				// Thrown when a scalar parameter has no matching argument; extra arguments are
				// ignored when no array parameter takes them.
				if (argv.length <= i) throw new IllegalArgumentException("Illegal args for method " + m);
				param = argv[i];
				params[i] = castParameter(clazz, param);
			}
		}
		return params;
	}

	protected Object castParameter(Class<?> clazz, String param) {
		if (clazz.isAssignableFrom(String.class)) return param;
		if (clazz.isAssignableFrom(String[].class)) return new String[] { param };
		// new Boolean gives true only for "true" in any case, so "yes" becomes false; new Integer
		// and new BigDecimal throw NumberFormatException on text they cannot parse.
		if (clazz.isAssignableFrom(Boolean.class) || clazz.isAssignableFrom(boolean.class)) return new Boolean(param);
		if (clazz.isAssignableFrom(Integer.class) || clazz.isAssignableFrom(int.class)) return new Integer(param);

		if (clazz.isAssignableFrom(BigDecimal.class)) return new BigDecimal(param);

		// Types not matched above receive the raw string unchanged.
		return param;
	}

}
