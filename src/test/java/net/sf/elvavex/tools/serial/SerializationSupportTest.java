/*
 * Checks that SerializationSupport's number-array codecs round-trip arrays that contain nulls. It
 * also checks that a sorted DataArray keeps its row order and column sum through Java
 * serialization.
 */
package net.sf.elvavex.tools.serial;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import net.sf.elvavex.tools.data.DataArray;

class SerializationSupportTest {

	@Test
	void numberArraysKeepTheirNulls() {
		// Nine entries, with nulls in several places including the last one.
		Double[] doubles = { 1.5, null, -3.25, null, 0.0, 7.0, 8.0, 9.0, null };
		byte[] bytes = SerializationSupport.encodeDouble(doubles);
		// For this array, the encoded length reaches exactly the maximum that
		// computeMaxEncodingLength reports.
		assertEquals(SerializationSupport.computeMaxEncodingLength(doubles), bytes.length);
		assertArrayEquals(doubles, SerializationSupport.decodeDouble(bytes));

		Integer[] integers = { 4, 5 };
		byte[] compact = SerializationSupport.encodeInteger(integers);
		// Two non-null integers must encode to exactly 13 bytes.
		assertEquals(4 + 2 * 4 + 1, compact.length);
		assertArrayEquals(integers, SerializationSupport.decodeInteger(compact));
		// A null array must encode to bytes that decode back to null, not to an empty array.
		assertNull(SerializationSupport.decodeDouble(SerializationSupport.encodeDouble(null)));
	}

	@Test
	void dataArraySurvivesJavaSerialization() throws Exception {
		DataArray data = new DataArray(2, true);
		data.appendRow(new Object[] { "b", new BigDecimal("2.50") });
		data.appendRow(new Object[] { "a", new BigDecimal("1.25") });
		// Sorting on column 0 puts the "a" row first, so row 0 of the copy shows that the sort
		// survived serialization.
		data.sort(0);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(data);
		}
		DataArray copy = (DataArray) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();

		assertEquals(2, copy.getRowCount());
		assertArrayEquals(new Object[] { "a", new BigDecimal("1.25") }, copy.getRowAt(0));
		// 1.25 + 2.50 = 3.75; BigDecimal.equals compares scale too, so the sum must keep two
		// decimals.
		assertEquals(new BigDecimal("3.75"), copy.getSum(1));
	}
}
