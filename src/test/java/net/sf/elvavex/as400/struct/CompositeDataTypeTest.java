/*
 * Builds a nested IBM i record layout with CompositeDataType, an article holding a stock
 * sub-structure, and checks that encoding a flat map of field values gives the expected byte
 * length. Decoding the bytes must give back both a nested map and a filled bean whose stock
 * property holds the sub-structure. The sub-structure also has to convert to a
 * StructFieldDescription for the IBM toolbox.
 */
package net.sf.elvavex.as400.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.StructFieldDescription;

class CompositeDataTypeTest {

	/**
	 * Article and Stock mirror the layout, so decoding into Article fills its stock property from
	 * the nested structure named "stock".
	 */
	public static class Article {
		private String code;
		private BigDecimal price;
		private Stock stock;

		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public BigDecimal getPrice() { return price; }
		public void setPrice(BigDecimal price) { this.price = price; }
		public Stock getStock() { return stock; }
		public void setStock(Stock stock) { this.stock = stock; }
	}

	public static class Stock {
		private Integer store;
		private BigDecimal quantity;

		public Integer getStore() { return store; }
		public void setStore(Integer store) { this.store = store; }
		public BigDecimal getQuantity() { return quantity; }
		public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
	}

	@Test
	void structureToBytesAndBackToMapAndBean() throws Exception {
		// Bin4 takes 4 bytes and a 5-digit zoned decimal takes 5, so stock is 9 bytes long.
		CompositeDataType stock = new CompositeDataType("stock");
		stock.addSimple("store", new AS400Bin4());
		stock.addSimple("quantity", new AS400ZonedDecimal(5, 0));
		CompositeDataType article = new CompositeDataType("article");
		// Text of 6 takes 6 bytes and a 7-digit packed decimal takes 4, two digits per byte plus
		// the sign nibble, so the article is 6 + 4 + 9 = 19 bytes.
		article.addSimple("code", new AS400Text(6));
		article.addSimple("price", new AS400PackedDecimal(7, 2));
		article.add(stock);

		// Values are given flat by field name, even store of the nested part; quantity is left out
		// and decodes as 0.
		Map<String, Object> values = new HashMap<>();
		values.put("code", "AB12");
		values.put("price", new BigDecimal("1234.50"));
		values.put("store", 82);
		byte[] bytes = article.encode(values);
		assertEquals(6 + 4 + 4 + 5, bytes.length);

		Map<String, ?> decoded = article.decode(bytes);
		// Text comes back padded with blanks to its 6-byte length.
		assertEquals("AB12  ", decoded.get("code"));
		assertEquals(new BigDecimal("1234.50"), decoded.get("price"));
		assertEquals(82, decoded.get("store"));
		assertEquals(new BigDecimal("0"), ((Map<?, ?>) decoded.get("stock")).get("quantity"));

		Article bean = article.decode(bytes, Article.class);
		assertEquals(new BigDecimal("1234.50"), bean.getPrice());
		assertEquals(Integer.valueOf(82), bean.getStock().getStore());

		assertTrue(stock.toFieldDescription() instanceof StructFieldDescription);
		assertEquals("stock", stock.toFieldDescription().getFieldName());
		assertEquals(9, stock.toFieldDescription().getDataType().getByteLength());
		// Encoding stock alone from an empty map throws IllegalArgumentException, unlike the
		// article whose missing quantity was encoded.
		assertThrows(IllegalArgumentException.class, () -> stock.encode(new HashMap<>()));
	}
}
