/*
 * Proxies from the factory implement it; the interceptor answers both calls itself.
 */
package net.sf.elvavex.proxy;

public interface BeanSetterProxy {

	public boolean isChanged();

	public Object getBean();
}
