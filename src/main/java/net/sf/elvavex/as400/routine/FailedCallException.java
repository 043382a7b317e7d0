/*
 * Checked exception for a command or program call that returned failure; it keeps the callee name
 * and the message texts both as fields and inside the exception message.
 */
package net.sf.elvavex.as400.routine;

public class FailedCallException extends Exception {

    static final long serialVersionUID = 1L;

    private final String callee;
    private final String[] callMessages;

    public FailedCallException(String callee, String[] callMessages) {
        super(buildExceptionMessage(callee, callMessages));
        this.callee = callee;
        this.callMessages = callMessages;
    }

    public String getCallee() {
        return callee;
    }

    public String[] getCallMessages() {
        return callMessages;
    }

    private static String buildExceptionMessage(String callee, String[] callMessages) {
        StringBuilder buf = new StringBuilder();
        // For callee ABC with messages m1 and m2 the text is "Call of ABC  failed." followed by m1
        // and m2 on their own lines; callMessages must not be null since the loop iterates it
        // directly.
        buf.append("Call of ").append(callee).append("  failed.");
        for (String message : callMessages) {
            buf.append('\n').append(message);
        }
        return buf.toString();
    }
}
