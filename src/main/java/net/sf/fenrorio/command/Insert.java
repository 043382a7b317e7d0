/*
 * Marker subtype of Command for the insert commands; it adds no methods.
 */
package net.sf.fenrorio.command;

public interface Insert extends Command {

}
