package net.sf.elvono.crud.actions.ajax;

import net.sf.cglib.proxy.Enhancer;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Creates the cglib proxies used for ajax actions and reads or writes properties through them on
 * behalf of one ActionCommand_Ajax.
 */
public class ProxyFactory<TData>
	implements ActionListener_Ajax.IProxyFactory<TData>
{
    /**
     * L'objet {@link ActionCommand_Ajax} créateur de ce factory, et auquel est lié le proxy.
     */
    private final ActionCommand_Ajax<TData> actionCommand;

    /**
     * Constructeur imposant le référencement de l'objet {@link ActionCommand_Ajax} créateur du proxy.
     *
     * @param actionCommand
     */
    public ProxyFactory(ActionCommand_Ajax<TData> actionCommand)
    {
        this.actionCommand = actionCommand;
    }

    /**
     * Invoque le getter de la propriété passée en paramètre, et renvoi le résultat de
     * l'invocation. Si aucune signature ne convient, null est renvoyé.
     *
     * @param proxy
     *            le proxy créé par cette classe.
     * @param method
     *            la propriété à invoquer.
     * 
     * @return le résultat de l'appel du getter associé à la propriété <code>method</code>.
     */
    @Override
    public Object get(TData proxy, MetaProperty method)
    		throws Exception
    {
    	Object result = null;
    	
    	// A getter without parameters is called directly, without touching the conversation.
    	if (method.getterHasNoParameter()) {
    		result = method.getValue(proxy);
    	}
    	else {
		    // Requires the command's current conversation to be set, either after
		    // actionPerformed(event, proxy) or inside initRun.
		    DisplayProperties dispProps = this.actionCommand.getCurrentConversation().getCurrentDisplayProperties();
	        Finder finder = dispProps.getFinder();
	        Class<?>[] pTypes = method.getGetterParameterTypes();
            // The first parameter must accept a Finder, i.e. be Finder, FinderRegistry or a
            // supertype of either. Any other signature leaves the result null.
            if (pTypes.length == 1 && (pTypes[0].isAssignableFrom(Finder.class)
            	|| pTypes[0].isAssignableFrom(FinderRegistry.class))) {
            	result = method.getValue(proxy, finder);
        	}
            else if (pTypes.length == 2 && (pTypes[0].isAssignableFrom(Finder.class)
               	|| pTypes[0].isAssignableFrom(FinderRegistry.class))
            	&& pTypes[1].isAssignableFrom(DisplayProperties.class)) {
            	result = method.getValue(proxy, finder, dispProps);
        	}
    	}

        return result;
    }

    /**
     * Fabrique du proxy lié à cette instance
     */
    @Override
    public TData newProxyInstance(Class<TData> beanClass)
    {
        // Intercepteur permettant d'intercepter chaque appel de méthode sur le bean.
        ActionCommand_Ajax_Interceptor<TData> interceptor = new ActionCommand_Ajax_Interceptor<TData>(this.actionCommand);

        // Instanciation d'un enhancer (Générateur de bytecodes).
        Enhancer enhancer = new Enhancer();

        // Positionnement du classloader.
        enhancer.setClassLoader(beanClass.getClassLoader());

        // Positionnement de la classe du bean
        enhancer.setSuperclass(beanClass);

        // Positionnement de l'intercepteur.
        enhancer.setCallback(interceptor);

        // Création du bean instancié qui va supporter l'intercepteur.
        Object proxy = enhancer.create();

        // Retour de l'instance du bean castée en TData.
        return beanClass.cast(proxy);
    }

	@Override
	public void set(TData proxy, MetaProperty property, Object value, DisplayMode displayMode)
	throws	Exception
	{
		property.setValue(proxy, value, displayMode);
	}

  }
