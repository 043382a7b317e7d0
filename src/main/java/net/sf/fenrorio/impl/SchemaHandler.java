/*
 * Serves as the dynamic-proxy handler for a schema interface: a no-argument getter returns the
 * table named by the rest of the method name when one exists, and every other call runs
 * reflectively on this object. Its name is the interface's simple class name and its parent a
 * fresh empty DatabaseImpl.
 */
package net.sf.fenrorio.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

public class SchemaHandler extends SchemaImpl implements Schema, InvocationHandler {
    static final long serialVersionUID = 270277L;

    public SchemaHandler(String dataTableSpace, String indexTableSpace, Class type) {
        super(new DatabaseImpl());

        setName(buildName(type));
        setDataTableSpace(dataTableSpace);
        setIndexTableSpace(indexTableSpace);
    }

    private String buildName(Class type) {
        String tableName = type.getName();
        // Example: "a.b.Sales" has its last dot at index 3, so the cut starts at 4 and yields
        // "Sales"; a class with no package gives -1 + 1 = 0 and keeps the whole name.
        int lastDotPos = tableName.lastIndexOf('.') + 1;

        tableName = tableName.substring(lastDotPos, tableName.length());
        return tableName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String methodName = method.getName();
            // Only a null argument array counts as no arguments here, and a table whose name
            // matches a real getter, such as "Name", hides that getter.
            if (methodName.startsWith("get") && args == null) {
                String table = methodName.substring(3);
                Table t = getTable(table);
                if (t != null) {
                    return t;
                }
            }
            return method.invoke(this, args);
        } catch (IllegalArgumentException e) {
            Log.getCurrent().error("Error on " + method);
            throw e;
        } catch (IllegalAccessException e) {
            Log.getCurrent().error("Error on " + method);
            throw e;
        } catch (InvocationTargetException e) {
            Log.getCurrent().error("Error on " + method);
            // The reflective wrapper is unwrapped so the proxy caller sees the exception the
            // target method itself threw.
            throw e.getCause();
        } catch (Exception e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }

    @Override
    public boolean equals(Object value) {
        throw new RuntimeException("Used ?");
    }
}
