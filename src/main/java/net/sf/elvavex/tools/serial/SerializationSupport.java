package net.sf.elvavex.tools.serial;

import java.nio.ByteBuffer;

/**
 * Class for the encoding and decoding of arrays of wrapper data types. Each function has one of the following signatures:<br/>
 * . encode<b>&lt;<em>DataType</em>&gt;</b> : <b>&lt;<em>DataType</em>&gt;</b>[] --&gt; byte[]<br/>
 * . decode<b>&lt;<em>DataType</em>&gt;</b> : byte[] --&gt; <b>&lt;<em>DataType</em>&gt;</b>[]<br/>
 * . decode<b>&lt;<em>DataType</em>&gt;</b> : ByteBuffer --&gt; <b>&lt;<em>DataType</em>&gt;</b>[]<br/>
 */
public class SerializationSupport {

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	// -------------------------------------------------------------------------
	// Number
	// -------------------------------------------------------------------------

	// -----------------------------------
	// Double
	// -----------------------------------
	/**
	 * Compute the maximum number of bytes required to encode the input array
	 * 
	 * @param db
	 *            an array of Double, null or not
	 * @return a number of bytes
	 */
	public static int computeMaxEncodingLength(final Double[] db) {
		// Null and empty arrays both encode to the 4-byte length alone, with no flag byte.
		if (null == db || 0 == db.length) {
			return 4; // for the size
		} else {
			final int length = db.length;
			// For 10 doubles: 4 + 80 + 1 + 2 = 87 bytes; without nulls only 85 are written.
			final int totalLength = 4 // for the size
					+ (length * 8) // for the double values
					+ 1 // for the null flag
					+ bitsToByteLength(length); // for the null flags

			return totalLength;
		}
	}

	/**
	 * Compute the minimun required array size for the elements bit size
	 * 
	 * @param nbBits
	 *            the bits to encode in bytes
	 * @return the required number of bytes
	 */
	private static int bitsToByteLength(final int nbBits) {
		// Rounds up: 10 bits give 2 bytes, 8 give 1, 0 give 0.
		return (nbBits / 8) + ((nbBits % 8 == 0) ? 0 : 1);
	}

	/**
	 * @param db
	 *            an array of Double, null or not
	 * @return the byte serialized form of the given array
	 */
	public static byte[] encodeDouble(final Double[] db) {
		final int maxLength = computeMaxEncodingLength(db);

		// Sized for the worst case so the encoding cannot overflow; the result is then trimmed to
		// the bytes actually written.
		final ByteBuffer buffer = ByteBuffer.allocate(maxLength);
		final int nbBytes = encodeDouble(db, buffer);

		final byte[] bytes = new byte[nbBytes];
		// Switch the buffer to read mode to read back what was written
		buffer.flip();
		buffer.get(bytes);

		return bytes;
	}

	/**
	 * Encode directly inside a ByteBuffer
	 * 
	 * @param db
	 *            an array of Double, null or not
	 * @param buffer
	 *            the buffer in write mode
	 * @return the number of bytes written inside the buffer
	 */
	public static int encodeDouble(final Double[] db, final ByteBuffer buffer) {
		final int start = buffer.position();

		// Layout: int length (-1 for null), values, one flag byte, then a null bitmask only when
		// the flag is nonzero. Decoding reads the same order.
		final int length = (null == db) ? -1 : db.length;
		buffer.putInt(length);

		if (length <= 0) {
			return 4;
		}

		// Put the elements bulk
		buffer.asDoubleBuffer().put(primitiveOf(db));
		// The view has its own position, so writing through it does not move the buffer; skip 8
		// bytes per value by hand.
		buffer.position(buffer.position() + (length * (Double.SIZE / 8))); // Move past the double values

		// Put the boolean flags if applicable
		encodeNulls(db, buffer);

		final int end = buffer.position();
		return end - start;
	}

	private static void encodeNulls(final Object[] db, final ByteBuffer buffer) {
		final byte[] flags = nullFlagOf(db);
		if (flags.length == 0) {
			// Flag 0 means no bitmask follows; decodeNulls reads the bitmask only when this byte
			// is nonzero.
			buffer.put((byte) 0); // no null element
		} else {
			buffer.put((byte) 1); // there is null elements
			buffer.put(flags);
		}
	}

	private static byte[] nullFlagOf(final Object[] ar) {
		// Detect if the array contains null values
		final int alength = ar.length;
		boolean withNull = false;
		for (int i = 0; i < alength; i++) {
			if (null == ar[i]) {
				withNull = true;
				break;
			}
		}
		if (!withNull) {
			return EMPTY_BYTE_ARRAY;
		} else {
			final byte[] flags = new byte[bitsToByteLength(alength)]; // 1 bit for each value, rounded up to whole bytes
			for (int i = 0; i < alength; i++) {
				if (null == ar[i]) {
					// Element i is bit i % 8 of byte i / 8: element 10 sets bit 2 of byte 1, value
					// 4.
					final int flag = 1 << (i % 8);
					int b = flags[i / 8];
					b |= flag;
					// The cast keeps the low 8 bits, so bit 7 (element 7) survives even though the
					// byte turns negative.
					flags[i / 8] = (byte) b;
				}
			}
			return flags;
		}
	}

	private static double[] primitiveOf(final Double[] d) {
		final double[] primitives = new double[d.length];
		for (int i = 0, count = d.length; i < count; i++) {
			// A null is stored as 0; only the bitmask tells it apart from a real 0.
			primitives[i] = null == d[i] ? 0 : d[i].doubleValue();
		}
		return primitives;
	}

	public static Double[] decodeDouble(final byte[] db) {
		final ByteBuffer buffer = ByteBuffer.wrap(db);
		return decodeDouble(buffer);
	}

	public static Double[] decodeDouble(final ByteBuffer buffer) {
		// Reads from the current position, so several arrays written one after another can be
		// decoded in turn.
		final int length = buffer.getInt();

		if (length < 0) {
			return null; // Negative value means stored value was null
		} else if (length == 0) {
			return new Double[0];
		} else {
			final double[] primitives = new double[length];
			// Reading through a view does not advance the buffer, hence the manual skip below.
			buffer.asDoubleBuffer().get(primitives);
			// Every element is wrapped first; the null ones are reset afterwards from the bitmask.
			final Double[] decoded = wrapOf(primitives);
			buffer.position(buffer.position() + (length * (Double.SIZE / 8))); // Move past the double values
			decodeNulls(buffer, length, decoded);
			return decoded;
		}
	}

	private static void decodeNulls(final ByteBuffer buffer, final int length, final Object[] r) {
		// Prepare to receive null values
		final byte withNulls = buffer.get();
		// Reading the bitmask only when flagged leaves the position exactly at the end of this
		// array's encoding.
		if (withNulls != 0) {
			final byte[] flags = new byte[bitsToByteLength(length)];
			buffer.get(flags); // read the null flags
			applyNullFlag(r, flags);
		}
	}

	private static Double[] wrapOf(final double[] d) {
		final Double[] da = new Double[d.length];
		for (int i = 0, count = d.length; i < count; i++) {
			da[i] = Double.valueOf(d[i]);
		}
		return da;
	}

	private static void applyNullFlag(final Object[] r, final byte[] flags) {
		for (int i = 0, count = r.length; i < count; i++) {
			final int flag = 1 << (i % 8);
			// Sign extension of the byte does no harm: masking with one bit below 256 keeps only
			// that bit.
			int b = flags[i / 8];
			b &= flag;
			if (b != 0) {
				r[i] = null;
			}
		}
	}

	// -----------------------------------
	// Integer
	// -----------------------------------
	/**
	 * Compute the maximum number of bytes required to encode the input array
	 * 
	 * @param db
	 *            an array of Integer, null or not
	 * @return a number of bytes
	 */
	public static int computeMaxEncodingLength(final Integer[] db) {
		if (null == db || 0 == db.length) {
			return 4; // for the size
		} else {
			final int length = db.length;
			final int totalLength = 4 // for the size
					+ (length * 4) // for the int values
					+ 1 // for the null flag
					+ bitsToByteLength(length); // for the null flags

			return totalLength;
		}
	}

	/**
	 * @param it
	 *            an array of Integer, null or not
	 * @return the byte serialized form of the given array
	 */
	public static byte[] encodeInteger(final Integer[] it) {
		final int maxLength = computeMaxEncodingLength(it);

		final ByteBuffer buffer = ByteBuffer.allocate(maxLength);
		final int nbBytes = encodeInteger(it, buffer);

		final byte[] bytes = new byte[nbBytes];
		// Switch the buffer to read mode to read back what was written
		buffer.flip();
		buffer.get(bytes);

		return bytes;
	}

	/**
	 * Encode directly inside a ByteBuffer
	 * 
	 * @param it
	 *            an array of Integer, null or not
	 * @param buffer
	 *            the buffer in write mode
	 * @return the number of bytes written inside the buffer
	 */
	public static int encodeInteger(final Integer[] it, final ByteBuffer buffer) {
		final int start = buffer.position();

		final int length = (null == it) ? -1 : it.length;
		buffer.putInt(length);

		if (length <= 0) {
			return 4;
		}

		// Put the elements bulk
		buffer.asIntBuffer().put(primitiveOf(it));
		// The int view does not move the buffer either; skip 4 bytes per value.
		buffer.position(buffer.position() + (length * (Integer.SIZE / 8))); // Move past the int values

		// Put the boolean flags if applicable
		encodeNulls(it, buffer);

		final int end = buffer.position();
		return end - start;
	}

	private static int[] primitiveOf(final Integer[] i) {
		final int[] primitives = new int[i.length];
		for (int idx = 0, count = i.length; idx < count; idx++) {
			// A null is stored as 0; only the bitmask tells it apart from a real 0.
			primitives[idx] = null == i[idx] ? 0 : i[idx].intValue();
		}
		return primitives;
	}

	public static Integer[] decodeInteger(final byte[] db) {
		final ByteBuffer buffer = ByteBuffer.wrap(db);
		return decodeInteger(buffer);
	}

	public static Integer[] decodeInteger(final ByteBuffer buffer) {
		final int length = buffer.getInt();

		if (length < 0) {
			return null; // Negative value means stored value was null
		} else if (length == 0) {
			return new Integer[0];
		} else {
			final int[] primitives = new int[length];
			buffer.asIntBuffer().get(primitives);
			final Integer[] decoded = wrapOf(primitives);
			// Must come after the view read and before decodeNulls, so the flag byte is read from
			// the right place.
			buffer.position(buffer.position() + (length * (Integer.SIZE / 8))); // Move past the int values
			decodeNulls(buffer, length, decoded);
			return decoded;
		}
	}

	private static Integer[] wrapOf(final int[] i) {
		final Integer[] ia = new Integer[i.length];
		for (int idx = 0, count = i.length; idx < count; idx++) {
			ia[idx] = Integer.valueOf(i[idx]);
		}
		return ia;
	}

}
