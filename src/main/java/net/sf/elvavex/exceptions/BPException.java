/*
 * Checked exception carrying a message and, optionally, an underlying cause for callers to handle.
 */
package net.sf.elvavex.exceptions;

public class BPException extends Exception {

    static final long serialVersionUID = 1L;

    public BPException(String message, Throwable cause) {
        super(message, cause);
    }


    public BPException(String message) {
        super(message);
    }



}
