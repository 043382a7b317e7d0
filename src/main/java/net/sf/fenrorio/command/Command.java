/*
 * Contract for commands: whether they only read, and how to duplicate them.
 */
package net.sf.fenrorio.command;

public interface Command {
    boolean readOnly();
    Command copy();
}
