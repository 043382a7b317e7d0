/*
 * Sends mail over SMTP through the Mailer helper, for one host fixed at construction. send fills
 * the subject and body locally with fillTemplate, turns accented letters in the subject into plain
 * letters, and builds a multipart MIME body: one HTML part plus one part per attachment. Any
 * failure after the subject is filled is logged and rethrown as a MessageException that carries
 * the subject and body.
 */
package net.sf.elvavex.tools.mail.sender;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.mail.ByteDataSource;
import net.sf.elvavex.tools.mail.Email;
import net.sf.elvavex.tools.mail.IAttachment;
import net.sf.elvavex.tools.mail.IMailSender;
import net.sf.elvavex.tools.mail.IMailTemplate;
import net.sf.elvavex.tools.mail.Mailer;
import net.sf.elvavex.tools.mail.MessageException;
import net.sf.elvavex.tools.mail.SendMail;

/**
 * Allows to send a mail using an SMTP host
 * 
 */
public class SimpleMailSender implements IMailSender
{


    /**
     * The SMTP host used to send the mails
     */
    private String host;

    /**
     * Built only a new instance of a simple email sender that will use the given host
     * 
     * @param pHost
     *            The host to use
     */
    public SimpleMailSender( String pHost )
    {
        this.host = pHost;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send( final Email pSender, final Optional<Email> pReplyTo,
            final Map<SendMail.EReceiverType, Set<Email>> pReceivers,
            final Map<SendMail.EContentType, IMailTemplate> pContents, final Set<IAttachment> pAttachements,
            final boolean pRequiredNotification, Map<String, Object> pParameters ) throws MessageException
    {
        checkEmail( pSender, pReplyTo, pReceivers, pContents, pAttachements, pRequiredNotification,
                pParameters );

        String bodyText = null;
        // The subject is filled outside the try block, so a missing SUBJECT entry or any other
        // failure here propagates unwrapped rather than as a MessageException.
        String subject = fillTemplate( pContents.get( SendMail.EContentType.SUBJECT ), pParameters );
        try
        {
            // HTML content wins when present; otherwise the text is wrapped in html tags, so the
            // body part is always sent as text/html. If neither entry exists, fillTemplate
            // receives null and the resulting exception is wrapped below.
            bodyText = pContents.containsKey( SendMail.EContentType.HTML )
                    ? fillTemplate( pContents.get( SendMail.EContentType.HTML ), pParameters )
                    : "<html>" + fillTemplate( pContents.get( SendMail.EContentType.TEXT ), pParameters )
                            + "</html>";

            Mailer mailer = new Mailer( this.host );
            mailer.setSender( pSender.getMail() );

            if( subject == null )
            {
                subject = "";
            }

            if( subject != null )
            {
                // Only these five characters are mapped, for example "Réunion à 10°" becomes
                // "Reunion a 10o"; any other non-ASCII text is left for encodeText to MIME-encode.
                subject = subject.replace( '\u00e9', 'e' ).replace( '\u00e8', 'e' ).replace( '\u00ea', 'e' )
                        .replace( '\u00e0', 'a' ).replace( '\u00b0', 'o' );
            }
            mailer.setSubject( MimeUtility.encodeText( subject ) );
            mailer.setRequireNotification( pRequiredNotification );

            MimeMultipart mp = new MimeMultipart();

            if( bodyText != null )
            {
                MimeBodyPart mbp1 = new MimeBodyPart();
                mbp1.setContent( bodyText, "text/html; charset=UTF-8" );
                mp.addBodyPart( mbp1 );
            }

            // A null attachment set is skipped; each attachment becomes its own body part, named
            // after the attachment.
            if( pAttachements != null )
            {
                for (IAttachment attachment : pAttachements)
                {
                    ByteDataSource bds = new ByteDataSource( attachment.getName(), attachment.getMimeType(),
                            attachment.getData() );

                    MimeBodyPart mbp2 = new MimeBodyPart();
                    mbp2.setDataHandler( new DataHandler( bds ) );
                    mbp2.setFileName( attachment.getName() );
                    mp.addBodyPart( mbp2 );
                }
            }


            mailer.setBody( mp );

            // The reply-to address, if given, is passed in place of the sender. A receiver type
            // missing from the map is passed as null.
            mailer.send( pReplyTo.isPresent() ? pReplyTo.get() : pSender,
                    pReceivers.get( SendMail.EReceiverType.TO ),
                    pReceivers.get( SendMail.EReceiverType.CC ), pReceivers.get( SendMail.EReceiverType.BCC ) );

        }

        catch (Exception e)
        {
            // Every exception inside the block is wrapped, including MIME and transport errors,
            // and the filled body is put into the message for diagnosis.
            Log.getCurrent().critical( "Erreur sur l'envoi du mail : " + subject + " ", e );
            throw new MessageException( "Subject:" + subject + "\nBody:" + bodyText, e );
        }
    }

    /**
     * Fill a template with the given parameters
     * 
     * @param pTemplate
     *            the template to fill
     * @param pParameters
     *            the parameters to use
     * @return the filled content
     */
    protected String fillTemplate( IMailTemplate pTemplate, Map<String, Object> pParameters )
    {
        // Replacement is plain substring substitution: each parameter key is searched for
        // literally in the text, and it is applied to every occurrence. pTemplate and its
        // parameter map must not be null.
        String result = pTemplate.getTemplate();

        // These are the keys supplied for this email; they take precedence over the template's own
        // values for the same key.
        final Set<String> emailKeys = pParameters != null && !pParameters.keySet().isEmpty()
                ? pParameters.keySet()
                : Collections.emptySet();

        // Template parameters overridden by the email parameters are skipped
        for (String key : pTemplate.getParameters().keySet())
        {
            if( emailKeys.contains( key ) )
            {
                continue;
            }
            // A null value is written as the text "null" rather than removing the key.
            String value = pTemplate.getParameters().get( key ) == null ? "null"
                    : pTemplate.getParameters().get( key ).toString();
            // Replacements run one after another, so a value that itself contains another key's
            // text can be replaced again by a later key.
            result = result.replace( key, value );
        }

        if( pParameters != null && !pParameters.keySet().isEmpty() )
        {
            for (String key : emailKeys)
            {
                String value = pParameters.get( key ) == null ? "null"
                        : pParameters.get( key ).toString();

                // The caller's values are applied after the template's, so for a template "Hi
                // NAME" with template parameters {NAME: x} and email parameters {NAME: Bob}, the
                // template value is skipped and the result is "Hi Bob".
                result = result.replace( key, value );
            }
        }

        return result;
    }

}
