package net.sf.elvono.crud.actions.ajax;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.field.PersistantSetFieldList;

/**
 * cglib callback installed by ProxyFactory. It forwards each call on the proxy and, for setters of
 * model properties, pushes the new value to the matching display component.
 */
public class ActionCommand_Ajax_Interceptor<TData> implements MethodInterceptor
{

    /**
     * Accesseur retournant <code>true</code> si <code>methodName</code> est un setter.
     * <p>Le test ne porte pas seulement sur le nom de la méthode: le modèle extrait de la classe <code>clazz</code>
     * doit contenir la propriété correspondante.
     * 
     * @param clazz
     *            la classe du bean en cours de qui doit contenir la méthode <code>methodName</code>;
     * @param methodName
     *            le nom de la méthode à vérifier.
     */
    private static boolean isSetter(Class<?> clazz, String methodName)
    {
        if (methodName.startsWith("set")) {
            String propertyName = methodName.substring("set".length());
            // The property name keeps the case it has after "set", e.g. "setName" looks up "Name"
            // in the extracted model. A name that merely starts with "set" but has no model
            // property is not treated as a setter.
            return ModelRegistry.getInstance().getModelExtractor().extractModel(clazz).get(propertyName) != null;
        }
        return false;
    }

    private final ActionCommand_Ajax<TData> actionCommand;

    /**
     * Constructeur.
     * 
     * @param actionCommand
     *            l'objet lié à cet interceptor pour les runnables à décaler
     */
    public ActionCommand_Ajax_Interceptor(ActionCommand_Ajax<TData> actionCommand)
    {
        this.actionCommand = actionCommand;
    }

    /**
     * Callback sur l'intercepteur, qui invoque la méthode apellée sur l'objet.
     */
    @Override
    public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy)
        throws Throwable
    {
        Object retValFromSuper = null;
        boolean completed = false;
        try {
            // Abstract methods are not invoked at all; the call returns null.
            if (!Modifier.isAbstract(method.getModifiers())) {
                // Invoque la méthode du bean associée à la propriété d'action.
                Object bean = actionCommand.getBean();
                // With no bean, the superclass implementation runs on the proxy itself. Otherwise
                // the call goes to the bean, so the state lives in the bean, not in the proxy.
                if (bean == null) {
                    retValFromSuper = proxy.invokeSuper(obj, args);
                } else {
                    retValFromSuper = proxy.invoke(bean, args);
                }
            }
            completed = true;
        } finally {
            // Met à jour les composants d'affichages durant l'action ajax
            // Si la méthode intercepteé est un setter
            // le getter de retour de la valeur normalement associée à la 'propertyName a le même nom que la méthode
            // intercepteé
            if (completed && actionCommand != null && obj != null) {
                // The proxy's superclass is the bean class given to Enhancer.setSuperclass, so the
                // model is looked up on the bean class.
                boolean isSetter = isSetter(obj.getClass().getSuperclass(), method.getName());
                if (isSetter) {
                    String propertyName = method.getName().substring("set".length());
                    // Only a "get" getter is built, e.g. "setName" gives "getName". The component
                    // is found under that getter name.
                    String getterName = "get" + propertyName;
                    addOuputComponent(getterName, obj, args);
                }
            }
        }
        return retValFromSuper;
    }

    /**
     * Mise à jour du composant de sortie associé à <code>getterName</code> dans l'objet {@link #actionCommand}.
     * 
     * @param getterName
     *            le nom de la méthode associée au composant graphique arrivée en ajax.
     * @param obj
     *            le proxy
     * @param args
     *            les arguments de la méthode intercepteée.
     * 
     * @throws Exception
     *             si le composant correspondant n'est ni de type {@link IEditableAjaxField}, ni de type
     *             {@link PersistantSetFieldList}.
     */
    private void addOuputComponent(String getterName, Object obj, Object[] args)
        throws Exception
    {
        WComponent component = actionCommand.getComponent(getterName);
        if (component instanceof IEditableAjaxField) {
            IEditableAjaxField ajaxField = ((IEditableAjaxField) component);
            // args[0] is the setter's single argument, i.e. the value just set.
            ajaxField.setAjaxValue(args[0], actionCommand);
        }
        // else if pour permettre de prendre en compte les PersistantSetFieldList
        else if (!(component instanceof PersistantSetFieldList)) {
            String componentClass = component == null ? null : component.getClass().getName();
            throw new Exception("Le composant " + componentClass + " associé à la méthode " + getterName
                + " n'est pas de type " + IEditableAjaxField.class.getName()
                + " (ps: si le champs est uneditable, verifier qu'il contient une valeur");
        }
    }
}
