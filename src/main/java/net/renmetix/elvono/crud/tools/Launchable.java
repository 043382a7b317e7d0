/*
 * A task run from string arguments returning text, plus a batch status.
 */
package net.renmetix.elvono.crud.tools;

public interface Launchable {
	public static enum BatchStatus {
		DONE,FAILED;
	}
	String launch(String... args);
}
