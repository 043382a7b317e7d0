package net.sf.elvono.components;

/**
 * This exception is generated if the ActionEvent.checkHalt method detect a stop
 * order.
 * 
 */
public class ActionInterruptedException extends RuntimeException {

	/**
	 * The exception carries no state beyond RuntimeException.
	 */
	private static final long serialVersionUID = 1L;
}
