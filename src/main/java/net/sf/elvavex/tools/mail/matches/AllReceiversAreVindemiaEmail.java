/*
 * Accepts a SendMail only when every receiver address, across all receiver types, has a domain
 * part equal to corp.example, ignoring case. A mail with no receivers at all passes, because
 * result starts true. One shared instance is handed out through getInstance.
 */
package net.sf.elvavex.tools.mail.matches;

import java.util.function.Predicate;

import net.sf.elvavex.tools.mail.Email;
import net.sf.elvavex.tools.mail.SendMail;

public class AllReceiversAreVindemiaEmail implements Predicate<SendMail>
{
    private static final AllReceiversAreVindemiaEmail sInstance = new AllReceiversAreVindemiaEmail();

    public static AllReceiversAreVindemiaEmail getInstance()
    {
        return AllReceiversAreVindemiaEmail.sInstance;
    }

    

    private AllReceiversAreVindemiaEmail()
    {
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test( SendMail pSendMail )
    {
        boolean result = true;
        for (SendMail.EReceiverType type : SendMail.EReceiverType.values())
        {
            if( !result )
            {
                break;
            }
            for (Email email : pSendMail.getReceivers(type))
            {
                // The domain is the text after the first '@'; an address with no '@' makes split
                // return one element, so index 1 throws ArrayIndexOutOfBoundsException.
                if (!email.getMail().split("@")[1].equalsIgnoreCase("corp.example"))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

}
