/*
 * Enum of two processor behaviors: ApplyAndExit and IgnoreAndContinue.
 */
package net.sf.elvono.crud.processor;

public enum ProcessorBehavior {
	ApplyAndExit,
	IgnoreAndContinue
}
