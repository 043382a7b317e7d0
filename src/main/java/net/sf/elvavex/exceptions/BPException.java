package net.sf.elvavex.exceptions;

public class BPException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying exception as cause for the stack trace.
     */
    public BPException(String string, Throwable eO) {
        super(string, eO);
    }


    public BPException(String string) {
        super(string);
    }



}
