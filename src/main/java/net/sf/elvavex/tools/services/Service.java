/*
 * Supplies the command lines that start and stop one service.
 */
package net.sf.elvavex.tools.services;

public interface Service {
    public String[] getStartCommand();

    public String[] getStopCommand();
}
