package net.sourceforge.renrorex.model.accessors;

import java.lang.reflect.Method;

import net.sourceforge.renrorex.model.Invokable;

/**
 * Invokable backed by a reflected method of the entity class.
 */
public class ReflectInvoker extends Invokable
{
    private final Method method;

    public ReflectInvoker(Method method)
    {
        super();
        this.method = method;
    }

    public Method getMethod()
    {
        return method;
    }

    /**
     * Exceptions thrown by the method arrive wrapped in an InvocationTargetException.
     */
    @Override
    public Object invoke(Object entity, Object... newValues) throws Exception
    {
        return method.invoke(entity, newValues);
    }
}
