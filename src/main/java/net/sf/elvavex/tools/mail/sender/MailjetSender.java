/*
 * Sends mail through the Mailjet v3.1 send API. send first checks the total attachment size and
 * the receiver count per type, then builds one JSON message with buildMessage and its helpers and
 * posts it with a fresh MailjetClient. On any status other than 200, the response goes through the
 * two handleError methods before a MessageException is thrown. Templates are passed to Mailjet
 * unfilled, with its template language switched on whenever parameters exist. getInstance keeps
 * one instance per API key pair in a static map.
 */
package net.sf.elvavex.tools.mail.sender;

import com.mailjet.client.ClientOptions;
import com.mailjet.client.MailjetClient;
import com.mailjet.client.MailjetRequest;
import com.mailjet.client.MailjetResponse;
import com.mailjet.client.errors.MailjetException;
import com.mailjet.client.errors.MailjetSocketTimeoutException;
import com.mailjet.client.resource.Emailv31;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.mail.Email;
import net.sf.elvavex.tools.mail.IAttachment;
import net.sf.elvavex.tools.mail.IMailSender;
import net.sf.elvavex.tools.mail.IMailTemplate;
import net.sf.elvavex.tools.mail.MessageException;
import net.sf.elvavex.tools.mail.SendMail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to send the email using the mailjet API.
 * 
 */
public class MailjetSender implements IMailSender
{

    /**
     * The maximum size used for all attachments. It is 17.6Mb, in bytes
     */
    private final long MAX_ATTACHMENT_SIZE = 18493440L;

    /**
     * The maximum number of receiver by type of receivers
     */
    private final int MAX_RECEIVERS_BY_TYPE = 50;

    /**
     * Keyed by the Base64 of "apiKey:privateKey"; a plain HashMap, so it is read and written only
     * inside the synchronized getInstance.
     */
    private static final Map<String, MailjetSender> sInstances = new HashMap<>();

    public static synchronized MailjetSender getInstance( String pApiKey, String pPrivatKey )
    {
        // This sets a JVM-wide property on every call, so it affects the whole process and not
        // just this sender.
        System.setProperty("java.net.useSystemProxies", "true");
        final String basicAuth = Base64.getEncoder().encodeToString(
                ( pApiKey + ":" + pPrivatKey ).getBytes( StandardCharsets.ISO_8859_1 ) );

        // The first call for a key pair creates the sender, and every later call with the same
        // pair returns that same object.
        if( !MailjetSender.sInstances.containsKey( basicAuth ) )
        {
            MailjetSender.sInstances.put( basicAuth, new MailjetSender( pApiKey, pPrivatKey ) );
        }

        return MailjetSender.sInstances.get( basicAuth );
    }

    

    /**
     * The API KEY to access to the mailJet account
     */
    private String apiKey;


    /**
     * The PRIVATE KEY to access to the mailJet account
     */
    private String privatKey;

    private MailjetSender( String pApiKey, String pPrivatKey )
    {
        super();

        this.apiKey = pApiKey;
        this.privatKey = pPrivatKey;
    }


    /**
     * Default method to get the API KEY
     * 
     * @return The API KEY to access to the mailJet account
     */
    protected String getAPIKey()
    {
        return this.apiKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send( final Email pSender, final Optional<Email> pReplyTo,
            final Map<SendMail.EReceiverType, Set<Email>> pReceivers,
            final Map<SendMail.EContentType, IMailTemplate> pContents, final Set<IAttachment> pAttachements,
            final boolean pRequiredNotification, final Map<String, Object> pParameters )
                    throws MessageException
    {
        if( !ObjectUtils.isNullOrEmpty( pAttachements ) )
        {
            // The limit is checked against the raw bytes; the Base64 content actually sent is
            // about a third larger. getData is called here and again when the attachments are
            // encoded.
            long attachmentSize = pAttachements.stream().mapToLong( a -> a.getData().length ).sum();

            if( attachmentSize > this.MAX_ATTACHMENT_SIZE )
            {
                throw new MessageException( "Attachments are too heavy" );
            }
        }

        for (SendMail.EReceiverType type : pReceivers.keySet())
        {
            // Each receiver type is limited on its own, so 50 TO and 50 CC receivers pass while 51
            // TO receivers fail. Each key must map to a non-null set.
            if (pReceivers.get(type).size() > this.MAX_RECEIVERS_BY_TYPE)
            {
                throw new MessageException(
                        "Too many receivers in " + type + " : " + pReceivers.get( type ).size() );
            }
        }


        // The client to send the request; the system property mailjet.url may point it at
        // another server than the Mailjet API. Read timeout 10 s (the client's default, 10, is
        // taken as milliseconds)
        MailjetClient client = new MailjetClient( this.apiKey, this.privatKey,
                new ClientOptions( "v3.1", System.getProperty( "mailjet.url", "https://api.mailjet.com" ), 10000 ) );

        // The request to generate
        JSONArray messages = new JSONArray();
        // Exactly one message is sent per call, even though the API takes an array.
        messages.put( buildMessage( pSender, pReplyTo, pReceivers, pContents, pAttachements,
                pRequiredNotification, pParameters ) );

        // The resource to use
        MailjetRequest request = new MailjetRequest( Emailv31.resource ).property( Emailv31.MESSAGES,
                messages );

        try
        {
            MailjetResponse response = client.post( request );

            int status = response.getStatus();
            // Any status other than 200 counts as a failure. Failures and client exceptions are
            // logged and reported to the caller as a MessageException.
            if( status != HttpURLConnection.HTTP_OK )
            {
                // handleError returns true only after it has logged one of the recognised error
                // codes at critical level; otherwise the raw request and response are logged here,
                // so every failure is logged once before the throw.
                if( !handleError( request, response ) )
                {
                    Log.getCurrent()
                            .error( "MailJetRequest: " + "{" + request + "}" + ", MailJetResponse: {"
                                    + ( response.getData().length() == 0 ? response.toString()
                                            : response.getData().toString() )
                                    + "}" );
                }
                // Recognised and unrecognised failures alike end in this exception, so callers
                // never see a non-200 send as a success.
                throw new MessageException( "Fail to send the email, status " + status );
            }
        }
        catch (final MailjetException | MailjetSocketTimeoutException e)
        {
            Log.getCurrent().error( "Fail to send the email: " + request, e );
            throw new MessageException( "Fail to send the email: " + e.getMessage() );
        }

    }

    /**
     * Missing or non-string properties come back as the text "???" instead of an exception, and
     * handleError compares against that marker to skip parsing.
     */
    private String getResponsePropertyInASafeWay( MailjetResponse pResponse, String pPropertyName )
            throws MailjetException
    {
        try
        {
            return pResponse.getString( pPropertyName );
        }
        catch (JSONException e)
        {
            Log.getCurrent().error( "Invalid response from Mailjet. Fail to find " + pPropertyName, e );
            return "???";
        }
    }

    /**
     * Handles two response shapes. An empty data array means the error details are top-level
     * properties of the response; otherwise each message in data may carry its own Errors array.
     * Returns true once a known error has been logged.
     */
    private boolean handleError( MailjetRequest pRequest, MailjetResponse pResponse ) throws MailjetException
    {
        if( pResponse.getData().length() == 0 )
        {
            String errorID = getResponsePropertyInASafeWay( pResponse, "ErrorIdentifier" );
            String statusCode = getResponsePropertyInASafeWay( pResponse, "StatusCode" );
            String errorCode = getResponsePropertyInASafeWay( pResponse, "ErrorCode" );
            // With no readable StatusCode, no specific case can match, so control falls through to
            // the generic critical log.
            if( !statusCode.equals( "???" ) )
            {
                // StatusCode must be numeric text here; otherwise parseInt throws
                // NumberFormatException, which is not one of the exceptions caught in send.
                switch (Integer.parseInt( statusCode ))
                {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        // Error codes are lowercased before matching, so "SEND-0008" and
                        // "send-0008" are treated alike.
                        switch (errorCode.toLowerCase())
                        {
                            case "send-0008":
                                Log.getCurrent().critical( "[" + errorID
                                        + "] Sender not authorized for the API Key : " + this.getAPIKey() );
                                return true;
                            case "mj-0001":
                                Log.getCurrent()
                                        .critical( "[" + errorID + "] API Key suspended : " + this.getAPIKey() );
                                return true;
                            default:
                                break;
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        switch (errorCode.toLowerCase())
                        {
                            case "mj-0015":
                                Log.getCurrent().critical( "[" + errorID
                                        + "] Invalid credentials used to call Mailjet with the API Key : "
                                        + this.getAPIKey() );
                                return true;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reached for every top-level error that is not one of the three recognised codes, so
            // these are logged at critical level here and then logged again as an error in send.
            Log.getCurrent().critical( "[" + errorID + "][ErrorCode:" + errorCode + "][StatusCode:"
                    + statusCode + "] APIKEY: " + this.getAPIKey() + " for mail: " + pRequest );
        }
        else
        {
            JSONArray messages = pResponse.getData();
            for (int i = 0; i < messages.length(); i++)
            {
                JSONObject message = messages.getJSONObject( i );
                if( message.has( "Errors" ) )
                {
                    JSONArray errors = message.getJSONArray( "Errors" );

                    for (int j = 0; j < errors.length(); j++)
                    {
                        // Stops at the first recognised error across all messages; unrecognised
                        // entries in data are not logged here, which leaves logging to send.
                        if( handleError( errors.getJSONObject( j ), pResponse ) )
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;

    }

    /**
     * Checks one entry of a message's Errors array. An entry lacking any of StatusCode,
     * ErrorIdentifier or ErrorCode is ignored and yields false.
     */
    private boolean handleError( JSONObject pResponse, MailjetResponse pMailjetResponse )
    {
        if( pResponse.has( "StatusCode" ) && pResponse.has( "ErrorIdentifier" )
                && pResponse.has( "ErrorCode" ) )
        {
            String errorID = pResponse.getString( "ErrorIdentifier" );
            // getInt reads StatusCode as a number, unlike the top-level path, which parses it from
            // a string.
            switch (pResponse.getInt( "StatusCode" ))
            {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    switch (pResponse.getString( "ErrorCode" ).toLowerCase())
                    {
                        case "send-0008":
                            Log.getCurrent()
                                    .critical( "[" + errorID + "] Sender not authorized for the API Key : "
                                            + this.getAPIKey()
                                            + " MailJetResponse: " + pMailjetResponse.getData().toString() );
                            return true;
                        case "mj-0001":
                            Log.getCurrent().critical( "[" + errorID + "] API Key suspended : "
                                    + this.getAPIKey() + " MailJetResponse: " + pMailjetResponse.getData().toString() );
                            return true;
                        default:
                            break;
                    }
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    switch (pResponse.getString( "ErrorCode" ).toLowerCase())
                    {
                        case "mj-0015":
                            Log.getCurrent().critical( "[" + errorID
                                    + "] Invalid credentials used to call Mailjet with the API Key : "
                                    + this.getAPIKey() + " MailJetResponse: " + pMailjetResponse.getData().toString() );
                            return true;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * @param pSender
     *            the {@link Email} of the sender of the message
     * @param pReplyTo
     *            the {@link Email} of the receive of the responses if it is not the sender
     * @param pReceivers
     *            all {@link Email}s of the receivers sorted by type
     * @param pContents
     *            the contents of the mail. Each of the contents might have variables depending on the
     *            transport used
     * @param pAttachements
     *            the attachments of the mail
     * @param pRequiredNotification
     *            <code>true</code> if the application waits for a notification of reading. <code>false</code>
     *            else
     * @param pParameters
     *            the values to fill the templates
     * @return a JSONObject message
     * 
     * @throws MessageException
     *             if the message is invalid.
     */
    protected JSONObject buildMessage( final Email pSender, final Optional<Email> pReplyTo,
            final Map<SendMail.EReceiverType, Set<Email>> pReceivers,
            final Map<SendMail.EContentType, IMailTemplate> pContents, final Set<IAttachment> pAttachements,
            final boolean pRequiredNotification, final Map<String, Object> pParameters )
                    throws MessageException
    {
        JSONObject message = new JSONObject();

        // The sender is always set as From; Reply-To is added only when pReplyTo holds a value.
        message.put( Emailv31.Message.FROM, buildEmail( pSender ) );
        if( pReplyTo.isPresent() )
        {
            message.put( Emailv31.Message.REPLYTO, buildEmail( pReplyTo.get() ) );
        }

        // Only the types present as keys produce a To, Cc or Bcc entry, so a map holding only TO
        // gives a message with no Cc or Bcc fields.
        for (SendMail.EReceiverType type : pReceivers.keySet())
        {
            final String propertyName;
            switch (type)
            {
                case TO:
                    propertyName = Emailv31.Message.TO;
                    break;
                case CC:
                    propertyName = Emailv31.Message.CC;
                    break;
                case BCC:
                    propertyName = Emailv31.Message.BCC;
                    break;
                default:
                    // This guards any receiver type beyond TO, CC and BCC, which has no Mailjet
                    // field.
                    throw new MessageException( "Invalid receiver type " + type );
            }
            message.put( propertyName, buildEmailList( pReceivers.get( type ) ) );
        }

        // The SUBJECT entry is required: without it, get returns null and getTemplate throws a
        // NullPointerException. The subject is sent unfilled, like the text and HTML parts.
        message.put( Emailv31.Message.SUBJECT,
                pContents.get( SendMail.EContentType.SUBJECT ).getTemplate() );
        // Template mode is on when the caller passes parameters, or when the text or HTML template
        // carries its own. Parameters on the subject template alone do not turn it on.
        boolean useTemplate = !ObjectUtils.isNullOrEmpty( pParameters );
        if( pContents.containsKey( SendMail.EContentType.TEXT ) )
        {
            message.put( Emailv31.Message.TEXTPART, pContents.get( SendMail.EContentType.TEXT ).getTemplate() );

            useTemplate = useTemplate
                    || !ObjectUtils.isNullOrEmpty( pContents.get( SendMail.EContentType.TEXT ).getParameters() );
        }
        if( pContents.containsKey( SendMail.EContentType.HTML ) )
        {
            message.put( Emailv31.Message.HTMLPART, pContents.get( SendMail.EContentType.HTML ).getTemplate() );

            useTemplate = useTemplate
                    || !ObjectUtils.isNullOrEmpty( pContents.get( SendMail.EContentType.HTML ).getParameters() );
        }
        if( useTemplate )
        {
            message.put( Emailv31.Message.TEMPLATELANGUAGE, true );
            // Variables may come back null or empty even in template mode, in which case the field
            // is simply left out.
            JSONObject variables = buildTemplateVariables( pContents, pParameters );
            if( variables != null && variables.length() > 0 )
            {
                message.put( Emailv31.Message.VARIABLES, variables );
            }

        }

        if( !ObjectUtils.isNullOrEmpty( pAttachements ) )
        {
            JSONArray array = new JSONArray();
            for (IAttachment attchment : pAttachements)
            {
                array.put( buildAttachement( attchment ) );
            }

            message.put( Emailv31.Message.ATTACHMENTS, array );
        }

        if( pRequiredNotification )
        {
            // Both read-receipt headers point to the reply-to address when one is given, and to
            // the sender otherwise.
            message.put( "Headers",
                    new JSONObject()
                            .put( "Disposition-Notification-To",
                                    pReplyTo.isPresent() ? pReplyTo.get().getMail() : pSender.getMail() )
                            .put( "Return-Receipt-To",
                                    pReplyTo.isPresent() ? pReplyTo.get().getMail() : pSender.getMail() ) );
        }

        return message;
    }

    protected JSONObject buildAttachement( IAttachment pAttachment )
    {
        // getData is read once more here and encoded to Base64 in memory, so each attachment's
        // content is held in memory twice while the message is built.
        return new JSONObject().put( "ContentType", pAttachment.getMimeType() )
                .put( "Filename", pAttachment.getName() )
                .put( "Base64Content", Base64.getEncoder().encodeToString( pAttachment.getData() ) );
    }

    /**
     * @param pEmail
     * @return the JSONObject with the given pEmail
     */
    protected JSONObject buildEmail( final Email pEmail )
    {
        JSONObject email = new JSONObject().put( "Email", pEmail.getMail() );
        // Name is omitted when it is null or empty, so Mailjet receives just the address.
        if( !ObjectUtils.isNullOrEmpty( pEmail.getName() ) )
        {
            email = email.put( "Name", pEmail.getName() );
        }
        return email;
    }

    /**
     * @param pEmailList
     * @return the JSONArray with all {@link Email}s of the given list
     */
    protected JSONArray buildEmailList( final Collection<Email> pEmailList )
    {
        JSONArray result = new JSONArray();
        for (Email email : pEmailList)
        {
            result.put( buildEmail( email ) );
        }
        return result;
    }

    /**
     * @param pContents
     *            the list of all contents of the email
     * @param pParameters
     *            the values to fill the templates
     * @return The {@link JSONObject} with all template variables, or <code>null</code> if there is none
     */
    protected JSONObject buildTemplateVariables( final Map<SendMail.EContentType, IMailTemplate> pContents,
            final Map<String, Object> pParameters )
    {

        // Values are merged in this order: each template's parameters in the map's iteration
        // order, then pParameters last. A key present in both therefore takes the caller's value;
        // for example, TEXT {name: A} with pParameters {name: B} sends name = B.
        Map<String, Object> parameters = new HashMap<>();

        if( !ObjectUtils.isNullOrEmpty( pContents ) )
        {
            for (IMailTemplate template : pContents.values())
            {
                if( !ObjectUtils.isNullOrEmpty( template.getParameters() ) )
                {
                    parameters.putAll( template.getParameters() );
                }
            }
        }
        if( !ObjectUtils.isNullOrEmpty( pParameters ) )
        {
            parameters.putAll( pParameters );
        }
        if( parameters.isEmpty() )
        {
            // Null signals "no variables" to buildMessage, which then leaves the Variables field
            // out.
            return null;
        }
        JSONObject variables = new JSONObject();

        if( !ObjectUtils.isNullOrEmpty( parameters ) )
        {
            for (final String name : parameters.keySet())
            {
                variables.put( name, parameters.get( name ) );
            }
        }

        return variables;
    }

}
