/*
 * Told of a setter call whose value differs, before it is applied.
 */
package net.sf.elvavex.proxy;

import java.lang.reflect.Method;

public interface BeanValueChangedListener {

    public void valueChanged(final Object bean, final Method method, final Object oldValue, final Object newValue);
}
