package net.sf.elvavex.tools.mail.matches;

import java.util.function.Predicate;

import net.sf.elvavex.tools.mail.SendMail;

/**
 * Predicate that obtains the host of the email and checks if it exists.
 * 
 */
public class HaveHost implements Predicate<SendMail>
{
    /**
     * Single instance
     */
    private static final Predicate<SendMail> sInstance = new HaveHost();

    /**
     * Obtain the instance
     * 
     * @return the only one instance
     */
    public static final Predicate<SendMail> getInstance()
    {
        return HaveHost.sInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test( final SendMail pInstance )
    {
        // Any non-null host matches, whatever its value, so an empty host string still counts as
        // present.
        return pInstance.getHost() != null;
    }

}
