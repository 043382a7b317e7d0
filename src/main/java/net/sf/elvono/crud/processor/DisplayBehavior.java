package net.sf.elvono.crud.processor;

/**
 * Defines the behavior for visibility processor.
 * In case we need several annotations to determine if an object should be displayed, should we use AND or OR between the processor ?  
 */

public enum DisplayBehavior {
    /**
     * Display if one visibility check return true
     */
	ReturnIfTrue(false),
	/**
	 * Do not display if one visibility check return false
	 */
    ReturnIfFalse(true);

    /**
     * This is the neutral value for the combination in isVisible. Processors return it for modes
     * they do not handle, so those modes cannot change the combined result.
     */
    boolean notSelectedValue;

    DisplayBehavior(boolean notSelectedValue) {
        this.notSelectedValue = notSelectedValue;
    }

    public boolean getNotSelectedValue() {
        return this.notSelectedValue;
    }

}
