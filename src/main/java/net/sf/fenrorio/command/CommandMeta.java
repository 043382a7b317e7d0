/*
 * Bundles a command with a source and a destination table, exposing each through public fields as
 * well as getters and setters, so any holder can reassign them.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.tables.Table;

public class CommandMeta {

    public Table source;

    public Table destination;

    public Command command;

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * Routes through the plain setters, so no argument is checked and any of the three may be
     * null.
     */
    public CommandMeta(Command command, Table source, Table destination) {
        setCommand(command);
        setSource(source);
        setDestination(destination);
    }

    public Table getDestination() {
        return destination;
    }

    public void setDestination(Table destination) {
        this.destination = destination;
    }

    public Table getSource() {
        return source;
    }

    public void setSource(Table source) {
        this.source = source;
    }

}
