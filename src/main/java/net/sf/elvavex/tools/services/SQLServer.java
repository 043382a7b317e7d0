/*
 * Starts two services with net commands and stops them in the reverse of the start order.
 */
package net.sf.elvavex.tools.services;

public class SQLServer implements Service {

    @Override
    public String[] getStartCommand() {
        return new String[] {"net start \"MSSQLServer\"", "net start \"SQLServerAgent\""};
    }

    @Override
    public String[] getStopCommand() {
        return new String[] {"net stop \"SQLServerAgent\"", "net stop \"MSSQLServer\""};
    }
}
