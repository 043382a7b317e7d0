/*
 * Carries an array of command strings to run as a script that is not read-only.
 */
package net.sf.fenrorio.command;

public class Script implements Command{

    private String[] command;

    public Script(final String... command) {
        setCommand(command);
    }
	public Script(final Script script) {
        // The copy shares the same array, so changing its elements shows in both instances.
        this.command = script.command;
    }

    public String[] getCommand() {
        return command;
    }

    public void setCommand(final String... command) {
        this.command = command;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public Script copy() {
        return new Script(this);
    }
}
