package net.sf.elvono.crud.actions.ajax;

import java.util.Collection;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvavex.tools.MethodNameInterfaceSupport;
import net.sf.elvono.components.AbstractActionCommand_Ajax;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Extension de {@link AbstractActionCommand_Ajax} pour une réponse en ajax.
 *
 */
public class ActionCommand_Ajax<TData>
	extends AbstractActionCommand_Ajax<TData>
{
    /**
     * L'objet modifié par la (ou/les) méthode(s) (setter) dont l'exécution par ajax
     * est requise.
     */
    private final TData bean;

    /**
     * Fixed at construction; there is no setter. When true, actionPerformed(event, proxy) wraps
     * the runnable in a begin/commit on the conversation's transaction, when it has one.
     */
    private final boolean transactionnal;
    
    /**
     * Un objet {@link AjaxActionRunnable} fourni par celui qui déclenche cette
     * action, et exécuté par {@link #actionPerformed(Object)}.
     */
    private AjaxActionRunnable<TData> runnable;

    /**
     * Les données d'annotations et d'affichage.
     */
    private Hints hints;

    /** Un objet chargé de la création d'un proxy lié à cette instance. */
    private final ActionListener_Ajax.IProxyFactory<TData> proxyFactory;
    
    /**
     * La dernière conversation qui avait le focus lors de l'exécution de {@link #actionPerformed(ActionEvent, Object)}.
     */
    private CrudConversation<TData> currentConversation;

    

    /**
     * Accesseur sur la propriété privée {@link #bean}.
     *
     */
    public TData getBean()
    {
        return bean;
    }

    /**
     * Définition de l'objet {@link #runnable}.
     *
     * @param runnable
     *            un objet {@link AjaxActionRunnable}
     * @return l'instance courrante
     */
    public ActionCommand_Ajax<TData> withRunnable(AjaxActionRunnable<TData> runnable)
    {
        this.runnable = runnable;
        return this;
    }

    /**
     * Accesseur sur l'objet {@link #runnable}.
     *
     */
    public AjaxActionRunnable<TData> getRunnable()
    {
        return runnable;
    }

    /**
     * Instancie la classe {@link ActionCommand_Ajax}, couplée à la classe du bean de données passée en
     * paramètre.
     *
     * @param clazz
     *            la classe du bean de données.
     * @param bean
     *            l'objet qui doit être modifié par l'exécution de la méthode associée.
     * @param transactionnal
     *         indique si l'action correspondante doit ou ne pas être exécutée dans le cadre d'une transaction.
     */
    public ActionCommand_Ajax(Class<TData> clazz, TData bean, boolean transactionnal)
    {
        super(clazz);

        this.bean = bean;
        this.transactionnal = transactionnal;
        // Each command gets exactly one factory, and the factory keeps a back reference to this
        // command. Proxies it creates therefore forward calls to this command's bean and update
        // its components.
        this.proxyFactory = new ProxyFactory<TData>(this);
    }

    /**
     * Instancie la classe {@link ActionCommand_Ajax}, couplée à la classe du bean de données passée en
     * paramètre.
     *
     * @param clazz
     *            la classe du bean de données.
     * @param bean
     *            l'objet qui doit être modifié par l'exécution de la méthode associée.
     */
    public ActionCommand_Ajax(Class<TData> clazz, TData bean)
    {
        this(clazz, bean, false);
    }

    /**
     * Instancie la classe {@link ActionCommand_Ajax}, couplée à la classe du bean de données passée en
     * paramètre.
     *
     * @param clazz
     *            la classe du bean de données.
     * @param bean
     *            la donnée modifiée par les méthodes dont le noms sont passés en paramètres.
     * @param inputMethods
     *            les noms des méthodes modifiant <code>bean</code>. Ces noms sont à fournir tels que:
     *            <code>"getMethod"</code>.
     * @param outputMethods
     *            Les noms de toutes les méthodes dont le résultat est à mettre à jour. Ces noms sont à fournir tels que:
     *            <code>"getMethod"</code>.
     */
    public ActionCommand_Ajax(Class<TData> clazz, TData bean, String[] inputMethods, String[] outputMethods)
    {
        this(clazz, bean, inputMethods, outputMethods, false);
    }

    /**
     * Instancie la classe {@link ActionCommand_Ajax}, couplée à la classe du bean de données passée en
     * paramètre.
     *
     * @param clazz
     *            la classe du bean de données.
     * @param bean
     *            la donnée modifiée par les méthodes dont le noms sont passés en paramètres.
     * @param inputMethods
     *            les noms des méthodes modifiant <code>bean</code>. Ces noms sont à fournir tels que:
     *            <code>"getMethod"</code>.
     * @param outputMethods
     *            Les noms de toutes les méthodes dont le résultat est à mettre à jour. Ces noms sont à fournir tels que:
     *            <code>"getMethod"</code>.
     * @param transactionnal
     *         indique si l'action correspondante doit ou ne pas être exécutée dans le cadre d'une transaction.
     */
    public ActionCommand_Ajax(Class<TData> clazz, TData bean, String[] inputMethods, String[] outputMethods, boolean transactionnal)
    {
        // Delegates to the three-argument constructor first, so bean and proxyFactory are set
        // before the input and output methods are registered.
        this(clazz, bean, transactionnal);

        this.withInputMethods(inputMethods);
        this.withOutputMethods(outputMethods);
    }

    /**
     * Accesseur sur la propriété privée {@link #hints}.
     *
     */
    public final Hints getHints()
    {
        return this.hints;
    }

    /**
     * Accesseur sur la propriété privée {@link #hints}.
     *
     * @param hints
     *
     * @deprecated
     */
    @Deprecated
    public final void setHints(Hints hints)
    {
        this.hints = hints;
    }

    /**
     * Version non surchargée de {@link #actionPerformed()} qui ne fait rien.
     * <p>
     * <b>Ne pas <i>utiliser / surcharger</i> cette méthode</b>, mais utiliser la méthode
     * {@link #actionPerformed(ActionEvent, Object)} à la place !
     *
     */
    @Override
    public final void actionPerformed()
        throws Exception
    {
        // NE FAIT RIEN
    }

    /**
     * Exécution de la (ou les) méthode(s) associées à l'objet métier,
     * suivant une intégration par ajax.
     * <p>
     * <b>Ne pas <i>utiliser / surcharger</i> cette méthode</b>, mais utiliser la méthode
     * {@link #actionPerformed(Object)} à la place !
     *
     * @param event
     *            l'instance de l'évènement déclancheur de cette action
     * @param proxy
     *            le proxy participant à l'ajax
     */
    @Override
    public final void actionPerformed(ActionEvent event, TData proxy)
        throws Exception
    {
        // Overwritten on every call and kept after return. getCurrentConversation, getTransaction
        // and ProxyFactory.get all read this last value. The cast is unchecked.
        currentConversation = (CrudConversation<TData>) event.getCurrentConversation ();
        // Démarre une transaction si nécessaire; une transaction déjà active est rouverte après le commit.
        DataAccessLayer transaction = currentConversation.getCurrentTransaction();
        // A missing transaction counts as not active. With none, nothing is begun, rolled back or
        // committed.
        boolean active = (transaction != null ? transaction.isActive() : false);
        // A transaction is begun only when none is open. An open one is reused, so the action runs
        // inside the caller's transaction.
        if (transactionnal && transaction != null && !active) {
            transaction.begin();
        }
        try {
            actionPerformed(proxy);
        }
        catch (Exception ex) {
            if (transactionnal && transaction != null && !active) {
                transaction.rollback();
            }
            throw ex;
        }
        // Commit is reached only if actionPerformed(proxy) returns normally. If it throws, neither
        // the commit nor the re-begin below happens.
        if (transactionnal && transaction != null) {
            transaction.commit();
            // The commit also ended the caller's already open transaction. A new one is begun so
            // the caller again finds an open transaction, as before the call.
            if (active) {
                transaction.begin();
            }
        }
    }

    /**
     * Exécution de l'action à proprement parlé.
     */
    protected void actionPerformed(TData proxy)
    throws Exception
    {
        // With no runnable the action does nothing, and the transaction steps around it still run.
        if (null != this.runnable) {
            this.runnable.actionPerformed(this, proxy);
        }
    }

    /**
     * Exécute le {@link #runnable} sur {@link #bean} avec les données d'affichage passées en paramètre,
     * puis restaure les données et la conversation précédentes.
     */
    public void initRun(Hints hints)
    {
        // Without a runnable, hints and conversation are left untouched.
        if (null == this.runnable) {
            return;
        }

        // Saved so the finally block puts them back. The temporary hints and conversation never
        // outlive this call, even when the runnable throws.
        Hints h = this.hints;
        CrudConversation<TData> conv = this.currentConversation;
        try {
            // Identity comparison. When the same hints object is passed, the current conversation
            // is kept rather than re-read from its display properties.
            if (hints != h) {
                this.hints = hints;
                @SuppressWarnings("unchecked")
                CrudConversation<TData> theConv = (CrudConversation<TData>) hints.getDisplayProperties().getConversation();
                this.currentConversation = theConv;
            }

            try {
                // The stored bean is passed, not a proxy from proxyFactory.
                this.actionPerformed(this.bean);
            }
            catch (Exception ex) {
                // initRun declares no checked exception, so failures surface as RuntimeException
                // with the original as cause.
                throw new RuntimeException(ex);
            }
        }
        finally {
            this.hints = h;
            this.currentConversation = conv;
        }
    }
    
    @Override
    public final WComponent getComponent(String methodName)
    {
        // Requires hints to be set, either through setHints or temporarily inside initRun.
        return getHints().getComponent(methodName);
    }

    @Override
    public WComponent getBaseComponent()
    {
    	return getHints().getBaseComponent();
    }

    @Override
    public final ActionListener_Ajax.IProxyFactory<TData> getProxyFactory()
    {
        return this.proxyFactory;
    }

    /**
     * Accesseur sur la propriété privée {@link #currentConversation}.
     *
     * @return the currentConversation
     */
    public final CrudConversation<TData> getCurrentConversation()
    {
        return this.currentConversation;
    }
    
    /**
     * Retourne {@link CrudConversation#getCurrentTransaction()} de la dernière conversation répondant aux clicks utilisateur,
     * soit la valeur courante de {@link #getCurrentConversation()}.
     *
     */
    public final DataAccessLayer getTransaction()
    {
        // Returns null until actionPerformed(event, proxy) or initRun has set a conversation.
        return (null == this.currentConversation) ? null : this.currentConversation.getCurrentTransaction();
    }

    @Override
    public ActionCommand_Ajax<TData> withInputMethods(String... inputMethods)
    {
    	super.withInputMethods(inputMethods);
		return this;
	}
	
    @Override
	public ActionCommand_Ajax<TData> withInputMethods(MethodNameInterface... inputMethods)
	{
    	super.withInputMethods(inputMethods);
		return this;
	}
	
    /**
     * Unlike the array forms, this overload returns the parent type. Chaining after it loses
     * access to ActionCommand_Ajax methods unless the result is cast.
     */
    @Override
	public AbstractActionCommand_Ajax<TData> withInputMethods(Collection<String> inputMethods)
	{
    	super.withInputMethods(inputMethods);
		return this;
	}
	
    @Override
	public AbstractActionCommand_Ajax<TData> withInputMethodNames(Collection<MethodNameInterface> inputMethods)
	{
    	super.withInputMethodNames(inputMethods);
		return this;
	}
	
    @Override
	public ActionCommand_Ajax<TData> withOutputMethods(String... outputMethods)
	{
    	super.withOutputMethods(outputMethods);
		return this;
	}
	
    @Override
	public ActionCommand_Ajax<TData> withOutputMethods(MethodNameInterface... outputMethods)
	{
    	super.withOutputMethods(outputMethods);
		return this;
	}
	
    @Override
	public AbstractActionCommand_Ajax<TData> withOutputMethods(Collection<String> outputMethods)
	{
    	super.withOutputMethods(outputMethods);
		return this;
	}
	
    @Override
	public AbstractActionCommand_Ajax<TData> withOutputMethodNames(Collection<MethodNameInterface> outputMethods)
	{
    	super.withOutputMethodNames(outputMethods);
		return this;
	}

    @Override
	public ActionCommand_Ajax<TData> withBaseAsOutput(boolean baseAsOutput)
	{
    	super.withBaseAsOutput(baseAsOutput);
		return this;
	}
    
    /**
     * Fabrique statique d'un object de ce type
     * @param bean
     * @return un nouvel object de ce type
     * @param <T>
     * le type du bean
     */
    public static <T> ActionCommand_Ajax<T> createFor(T bean)
    {
    	// An empty array registers no input methods.
    	return createFor(bean, new String[0]);
    }

    /**
     * Fabrique statique d'un object de ce type
     * @param bean
     * @param inputMethods
     * @return un nouvel object de ce type
     * @param <T>
     * le type du bean
     */
    public static <T> ActionCommand_Ajax<T> createFor(T bean, String... inputMethods)
    {
    	return createFor(bean, false, inputMethods);
    }

    /**
     * Fabrique statique d'un object de ce type
     * @param bean
     * @param transactionnal
     *         indique si l'action correspondante doit ou ne pas être exécutée dans le cadre d'une transaction.
     * @param inputMethods
     * @return un nouvel object de ce type
     * @param <T>
     * le type du bean
     */
    @SuppressWarnings("unchecked")
    public static <T> ActionCommand_Ajax<T> createFor(T bean, boolean transactionnal, String... inputMethods)
    {
        // The bean may itself be a generated proxy instance. Its class is unwrapped so the command
        // is tied to the bean's own class. The bean must not be null.
        Class<T> clazz = (Class<T>) Unproxifier.removeProxy(bean.getClass());
        ActionCommand_Ajax<T> ajax = new ActionCommand_Ajax<>(clazz, bean, transactionnal);
    	ajax.withInputMethods(inputMethods);
    	return ajax;
    }	

    /**
     * Fabrique statique d'un object de ce type
     * @param bean
     * @param inputMethods
     * @return un nouvel object de ce type
     * @param <T>
     * le type du bean
     */
    public static <T> ActionCommand_Ajax<T> createFor(T bean, MethodNameInterface... inputMethods)
    {
    	return createFor(bean, false, inputMethods);
    }

    /**
     * Fabrique statique d'un object de ce type
     * @param bean
     * @param transactionnal
     *         indique si l'action correspondante doit ou ne pas être exécutée dans le cadre d'une transaction.
     * @param inputMethods
     * @return un nouvel object de ce type
     * @param <T>
     * le type du bean
     */
    public static <T> ActionCommand_Ajax<T> createFor(T bean, boolean transactionnal, MethodNameInterface... inputMethods)
    {
    	// Converted to plain names, so both createFor forms build the same command.
    	return createFor(bean, transactionnal, MethodNameInterfaceSupport.toMethodNames(inputMethods));
    }
}
