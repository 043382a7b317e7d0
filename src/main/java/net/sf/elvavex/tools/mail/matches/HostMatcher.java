/*
 * Accepts a SendMail whose host equals a given name, ignoring case. getInstance caches one matcher
 * per exact host string in a concurrent map, so repeated calls with the same string share a single
 * instance.
 */
package net.sf.elvavex.tools.mail.matches;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.sf.elvavex.tools.mail.SendMail;

public class HostMatcher implements Predicate<SendMail>
{
    private static final Map<String, HostMatcher> sInstances = new ConcurrentHashMap<>();

    private final String host;

    public static HostMatcher getInstance( String pHost )
    {
        // The key is case-sensitive, so "Mail.X" and "mail.x" get separate matchers that
        // nevertheless accept the same hosts.
        return HostMatcher.sInstances.computeIfAbsent( pHost, k -> new HostMatcher( pHost ) );
    }

    

    private HostMatcher( String pHost )
    {
        this.host = pHost;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test( SendMail pInstance )
    {
        return pInstance.getHost() != null && pInstance.getHost().equalsIgnoreCase( this.host );
    }

}
