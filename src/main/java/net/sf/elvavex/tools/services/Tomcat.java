/*
 * Starts and stops one named service with a single net command each.
 */
package net.sf.elvavex.tools.services;

public class Tomcat implements Service {

    @Override
    public String[] getStartCommand() {
        return new String[] {"net start \"Apache Tomcat\""};
    }

    @Override
    public String[] getStopCommand() {
        return new String[] {"net stop \"Apache Tomcat\""};
    }
}
