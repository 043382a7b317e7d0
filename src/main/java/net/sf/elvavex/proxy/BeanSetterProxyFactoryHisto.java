/*
 * A factory variant whose proxies all use the persistence interceptor and report to one shared
 * listener, so changes from every proxy it made collect in a single CSV-style log.
 */
package net.sf.elvavex.proxy;

public class BeanSetterProxyFactoryHisto<T> extends BeanSetterProxyFactory<T> {

    private LoggerBeanValueChangedListener listener = new LoggerBeanValueChangedListener();
    
    public BeanSetterProxyFactoryHisto(Class<T> beanClass) {
        super(beanClass);
    }
    
    @Override
    public T createProxy(final T bean) {
        return super.createPersistenceProxy(bean, this.listener);
    }

    @Override
    public T createPersistenceProxy(final T bean) {
        return super.createPersistenceProxy(bean, this.listener);
    }
    
    /**
     * Returns the listener's own buffer, which keeps growing.
     */
    public StringBuffer getChangeLog() {
        return this.listener.getLogger();
    }
    
    public void clearChangeLog() {
        this.listener.clearLogger();
    }

}
