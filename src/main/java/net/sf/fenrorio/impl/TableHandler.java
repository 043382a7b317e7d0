/*
 * Serves as the dynamic-proxy handler for a table or view interface, answering no-argument getters
 * with the column or materialized view named by the rest of the method name and running every
 * other call reflectively on the inherited TableImpl state. It keeps the owning SchemaHandler and
 * the proxied interface so newInstance can ask TableFactory for another table of the same
 * interface under a new name.
 */
package net.sf.fenrorio.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.factories.TableFactory;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.View;

public class TableHandler extends TableImpl implements InvocationHandler {
    static final long serialVersionUID = 270277L;

    private final SchemaHandler schema;
    private final Class tableClass;

    public TableHandler(SchemaHandler schema, Class tableClass, String name) {
        // The second argument is true when the proxied interface extends View.
        super(schema, View.class.isAssignableFrom(tableClass));
        this.schema = schema;
        this.tableClass = tableClass;
        setName(name);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String methodName = method.getName();
            // Unlike SchemaHandler, a zero-length argument array also counts as no arguments.
            if (methodName.startsWith("get") && (args == null || args.length == 0)) {
                /* First detect column */
                if (method.getReturnType().isAssignableFrom(PhysicalColumn.class)) {
                    String column = methodName.substring(3);
                    return getColumn(column);
                } else if (method.getReturnType().isAssignableFrom(MaterializedView.class)) {
                    /* Detect View */
                    String view = methodName.substring(3);
                    return getMaterializedView(view);
                }
            }

            return method.invoke(this, args);
        } catch (IllegalArgumentException e) {
            Log.getCurrent().error("Error on " + method, e);
            throw e;
        } catch (IllegalAccessException e) {
            Log.getCurrent().error("Error on " + method, e);
            throw e;
        } catch (InvocationTargetException e) {
            Log.getCurrent().error("Error on " + method, e);
            throw e.getCause();
        } catch (Exception e) {
            Log.getCurrent().error("Error on " + method, e);
            throw e.getCause() != null ? e.getCause() : e;
        }
    }

    @Override
    public Table newInstance(String name) throws Exception {
        return TableFactory.instanciateTable(this.schema, name, this.tableClass);
    }

    @Override
    public boolean equals(Object value) {
        if (value != null && hashCode() == value.hashCode()) {
            return true;
        }
        return false;
    }

    public Schema getSchema() {
        return this.schema;
    }
}
