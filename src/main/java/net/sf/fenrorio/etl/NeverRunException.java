package net.sf.fenrorio.etl;

/**
 * This exception is used to allow subclass to set status AND never run for
 * example if :<br>
 * - if the file to process doesn't exist <br>
 * - or if processing has already been done<br>
 * <p>
 * Note : Status should contains full information about this error
 * </p>
 * 
 */
public class NeverRunException extends Exception {

    /**
     * Generated serialVersionUID
     */
    static final long serialVersionUID = 1l;
}
