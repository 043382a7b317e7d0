package net.sf.elvavex.tools.system;

/**
 * Waits for the end of a process; its exit value stays null until then.
 */
public class CommandWorkerThread extends Thread {

	private final Process process;
	private volatile Integer exitValue;

	public CommandWorkerThread(Process process) {
		super("CommandWorker");
		setDaemon(true);
		this.process = process;
	}

	@Override
	public void run() {
		try {
			exitValue = process.waitFor();
		} catch (InterruptedException e) {
			// arrêt demandé : la valeur de sortie reste inconnue
		}
	}

	public Integer getExitValue() {
		return exitValue;
	}
}
