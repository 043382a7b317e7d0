/*
 * Checks two proxies: a setter proxy that wraps an existing bean, forwards setters to it and logs
 * only calls that change a value, and a caching proxy that calls its target once per distinct
 * argument list.
 */
package net.sf.elvavex.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.sf.elvavex.cache.CacheProxyHandler;

class ProxiesTest {

	public static class Product {
		private String name;
		private BigDecimal price;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		@Override
		public String toString() { return name; }
	}

	@Test
	void setterProxyRecordsRealChangesOnly() {
		Product product = new Product();
		product.setName("Café");
		product.setPrice(new BigDecimal("1.0"));
		BeanSetterProxyFactoryHisto<Product> factory = new BeanSetterProxyFactoryHisto<>(Product.class);
		Product proxy = factory.createProxy(product);

		// 1.00 differs from 1.0 only in scale, which BigDecimal.equals would count as a change,
		// but the proxy treats the equal values as unchanged and logs nothing.
		proxy.setPrice(new BigDecimal("1.00"));
		assertFalse(((BeanSetterProxy) proxy).isChanged());
		proxy.setName("Thé");
		proxy.setPrice(new BigDecimal("1.20"));

		assertTrue(((BeanSetterProxy) proxy).isChanged());
		assertSame(product, ((BeanSetterProxy) proxy).getBean());
		assertEquals("Thé", product.getName());
		// Each row holds the simple class name, the bean's toString at call time, the setter, then
		// the old and new values; the setPrice row already shows the new name because setName ran
		// first.
		assertEquals("Classe;Nom;Methode;Old;New\nProduct;Café ; setName ; Café ; Thé\nProduct;Thé ; setPrice ; 1.0 ; 1.20",
				factory.getChangeLog().toString());
		assertEquals(Product.class, Unproxifier.removeProxy(proxy.getClass()));
	}

	public interface PriceService {
		BigDecimal price(String ref, int quantity);
	}

	@Test
	void cacheProxyCallsTheTargetOncePerArguments() {
		AtomicInteger calls = new AtomicInteger();
		PriceService service = CacheProxyHandler.getProxy(
				(PriceService) (ref, quantity) -> new BigDecimal(calls.incrementAndGet() * quantity),
				getClass().getClassLoader(), PriceService.class);

		// The target returns call count times quantity: the first call gives 1 times 2, the repeat
		// comes from the cache, and B with 3 is the second real call, giving 2 times 3 = 6.
		assertEquals(new BigDecimal(2), service.price("A", 2));
		assertEquals(new BigDecimal(2), service.price("A", 2));
		assertEquals(new BigDecimal(6), service.price("B", 3));
		assertEquals(2, calls.get());
	}
}
