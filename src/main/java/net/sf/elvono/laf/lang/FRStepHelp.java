/*
 * Takes the data for one numbered help step: attribute, position, step number, last-step flag and
 * text.
 */
package net.sf.elvono.laf.lang;

public class FRStepHelp {
	public FRStepHelp(String attribute, String position, int stepNo, boolean lastStep, Langage text) {
	}
}
