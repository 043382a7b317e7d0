/*
 * Three-valued direction; unlike Order's boolean flag, it also allows NONE.
 */
package net.sf.fenrorio.command;

public enum OrderType {
    NONE, ASC, DESC
}
