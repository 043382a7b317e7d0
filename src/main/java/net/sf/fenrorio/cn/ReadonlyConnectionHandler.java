/*
 * Wraps a Connection in a dynamic proxy that never forwards commit or rollback, and that keeps the
 * auto-commit and read-only flags locally instead of on the real connection. Every other call goes
 * to the delegate, with the driver's exception unwrapped. createProxy adds Dialectable, Closable
 * and Sourceable to the proxy's interfaces only when the delegate implements them. Marker lets a
 * caller recognise such a proxy and reach its handler.
 */
package net.sf.fenrorio.cn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.fenrorio.dialects.Dialectable;

public class ReadonlyConnectionHandler implements InvocationHandler {

    /**
     * Tag interface; ReadonlySource.release checks for it before casting the proxy's invocation
     * handler to this class.
     */
    public static interface Marker {
    }

    private static final Class<?>[] proxyClass = new Class<?>[] {
        Connection.class, Marker.class
    };

    private final Connection delegate;

    private boolean readOnly;

    private boolean autoCommit;

    public ReadonlyConnectionHandler(Connection delegate) {
        super();
        this.delegate = delegate;
        // Starts read-only with auto-commit on; the setters below change only these fields, never
        // the delegate.
        this.readOnly = true;
        this.autoCommit = true;
    }

    public Connection getDelegate() {
        return this.delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();

        // catch needed methods
        if (name.equals("commit") || name.equals("rollback")) {
            // Both are no-ops, so nothing is committed or rolled back through this proxy.
            return null;
        } else if (name.equals("getAutoCommit")) {
            return this.autoCommit;
        } else if (name.equals("isReadOnly")){
            return this.readOnly;
        } else if (name.equals("setAutoCommit")) {
            // After setAutoCommit(false), getAutoCommit returns false, while the delegate's own
            // setting is unchanged.
            this.autoCommit = (Boolean) args[0];
            return null;
        } else if (name.equals("setReadOnly")) {
            this.readOnly = (Boolean) args[0];
            return null;
        }

        try {
            return method.invoke(this.delegate, args);
        } catch (IllegalAccessException e) {
            throw e.getCause();
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static Connection createProxy(Connection delegate) {
        ReadonlyConnectionHandler handler = new ReadonlyConnectionHandler(delegate);

        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        interfaces.addAll(Arrays.asList(proxyClass));

        // An interface is added only when the delegate implements it, because method.invoke on a
        // delegate that is not an instance of the method's interface throws
        // IllegalArgumentException.
        if (delegate instanceof Dialectable) {
            interfaces.add(Dialectable.class);
        }

        if (delegate instanceof Closable) {
            interfaces.add(Closable.class);
        }

        if (delegate instanceof Sourceable) {
            interfaces.add(Sourceable.class);
        }

        Class<?>[] interfacesArray = interfaces.toArray(new Class<?>[0]);

        Connection proxy = (Connection) Proxy.newProxyInstance(
                ReadonlyConnectionHandler.class.getClassLoader(),
                interfacesArray,
                handler);

        return proxy;
    }
}
