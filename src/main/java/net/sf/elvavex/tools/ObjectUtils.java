/*
 * Static helpers that tolerate null: equality checks that compare BigDecimal by value and Dates
 * across Timestamp, null-or-empty tests, arithmetic that reads null as zero, comparisons that
 * place nulls first or last, and min and max that skip nulls. Varargs and Iterable forms of min
 * and max fold pairwise through the two-argument versions, and the remaining methods trim,
 * truncate and join strings.
 */
package net.sf.elvavex.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.elvavex.tools.crypt.EncryptedString;

public class ObjectUtils {

	/**
	 * Tolerances 0.01, 0.001 and 0.0001, built by moving the point of 1 left.
	 */
	public static final BigDecimal PRECISION2 = BigDecimal.ONE.movePointLeft(2);
	public static final BigDecimal PRECISION3 = BigDecimal.ONE.movePointLeft(3);
	public static final BigDecimal PRECISION4 = BigDecimal.ONE.movePointLeft(4);

	public static boolean equalsWithPrecision(BigDecimal a, BigDecimal b, BigDecimal precision) {
		// The difference must be strictly below the tolerance: 1.005 and 1.000 with PRECISION2
		// match, 1.01 and 1.00 do not; two nulls match, one null does not.
		return a == b || (null != a && null != b && a.subtract(b).abs().compareTo(precision) < 0);
	}

	public static int hash(Object obj) {
		return null == obj ? 0 : obj.hashCode();
	}

	public static boolean equals(Object a, Object b) {
		return a == b || (null != a && a.equals(b));
	}

	public static boolean equals(Date a, Date b) {
		if (a == b) return true;
		if (null != a && null != b) {
			// When either side is a Timestamp, both become Timestamps so compareTo runs on a
			// Timestamp pair and counts nanoseconds; a plain Date keeps its millisecond time.
			if (a instanceof Timestamp || b instanceof Timestamp) {
				a = (a instanceof Timestamp ? a : new Timestamp(a.getTime()));
				b = (b instanceof Timestamp ? b : new Timestamp(b.getTime()));
			}
			return a.compareTo(b) == 0;
		}
		return false;
	}

	public static boolean equals(BigDecimal a, BigDecimal b) {
		// compareTo ignores scale, so 2.5 and 2.50 are equal here though BigDecimal.equals says
		// otherwise.
		return a == b || (null != a && null != b && a.compareTo(b) == 0);
	}

	public static boolean equalsObjDateBgD(Object a, Object b) {
		// Plain equals first, then the type-specific forms, so BigDecimal 2.50 and 2.5 fail equals
		// but pass the later branch.
		if (equals(a, b)) {
			return true;
		}
		else if (a instanceof Date && b instanceof Date) {
			return equals((Date) a, (Date) b);
		}
		else if (a instanceof BigDecimal && b instanceof BigDecimal) {
			return equals((BigDecimal) a, (BigDecimal) b);
		}
		else {
			return false;
		}
	}

	public static boolean isNullOrZero(Integer integer) {
		return null == integer || integer == 0;
	}

	public static boolean isNullOrZero(Double d) {
		// Unboxed comparison, so -0.0 counts as zero and NaN does not.
		return null == d || d == 0;
	}

	public static boolean isNullOrZero(BigDecimal bg) {
		return null == bg || bg.signum() == 0;
	}

	public static boolean isNullOrEmpty(String val) {
		return null == val || val.isEmpty();
	}

	public static boolean isNullOrEmpty(EncryptedString val) {
		return null == val || val.toEncryptedValue().isEmpty();
	}

	public static boolean isNullOrEmpty(Collection<?> coll) {
		return null == coll || coll.isEmpty();
	}

	public static boolean isNullOrEmpty(Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	public static boolean isNullOrEmpty(Object[] array) {
		return null == array || array.length == 0;
	}

	public static boolean isTrue(Boolean bool) {
		return null != bool && bool;
	}

	public static boolean isNullOrZero(String val) {
		// Only the exact text "0" counts; "00" or " 0" do not.
		return null == val || val.isEmpty() || "0".equals(val);
	}

	public static String string(String fieldName, Object value) {
		// Gives for example " id=5;" for id and 5, so several calls can be concatenated.
		return " " + fieldName + "=" + value + ";";
	}

	public static String toString(Object object) {
		return null == object ? "" : object.toString();
	}

	public static BigDecimal scale(BigDecimal bg, int scale) {
		// HALF_UP with scale 2 turns 2.345 into 2.35 and 2.344 into 2.34.
		return null == bg ? null : bg.setScale(scale, RoundingMode.HALF_UP);
	}

	public static BigDecimal sum(BigDecimal sum, BigDecimal toAdd) {
		// A null total starts at zero, so sum(null, null) is 0, whereas sumNull below returns
		// toAdd and gives null.
		if (null == sum) {
			sum = BigDecimal.ZERO;
		}
		if (null != toAdd) {
			sum = sum.add(toAdd);
		}
		return sum;
	}

	public static BigDecimal sumNull(BigDecimal sum, BigDecimal toAdd) {
		if (null == sum) {
			return toAdd;
		}
		if (null != toAdd) {
			sum = sum.add(toAdd);
		}
		return sum;
	}

	public static BigDecimal subtract(BigDecimal sum, BigDecimal toSubtract) {
		if (null == sum) {
			sum = BigDecimal.ZERO;
		}
		if (null != toSubtract) {
			sum = sum.subtract(toSubtract);
		}
		return sum;
	}

	// si a et b sont null, multiply = null
	public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
		if (null == a && null == b) {
			return null;
		}
		// A single null operand yields zero rather than null.
		return (null == a || null == b ? BigDecimal.ZERO : a.multiply(b));
	}

	public static Integer sum(Integer sum, Integer toAdd) {
		if (null == sum) {
			sum = 0;
		}
		if (null != toAdd) {
			// Int arithmetic after unboxing, so overflow wraps.
			sum += toAdd;
		}
		return sum;
	}

	public static Integer subtract(Integer sum, Integer toSubtract) {
		if (null == sum) {
			sum = 0;
		}
		if (null != toSubtract) {
			sum -= toSubtract;
		}
		return sum;
	}

	public static Double sum(Double sum, Double toAdd) {
		if (null == sum) {
			sum = 0d;
		}
		if (null != toAdd) {
			sum += toAdd;
		}
		return sum;
	}

	public static Double sumNull(Double sum, Double toAdd) {
		if (null == sum) {
			return toAdd;
		}
		if (null != toAdd) {
			sum += toAdd;
		}
		return sum;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> int compare(T o1, T o2) {
		// Nulls sort first, so compare(null, 3) is -1, and two nulls or the same reference give 0.
		if (o1 == o2) return 0;
		if (null == o1) return -1;
		if (null == o2) return 1;

		return o1.compareTo(o2);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> int compareNullLast(T o1, T o2) {
		if (o1 == o2) return 0;
		// Same as compare but nulls sort last; non-null order is unchanged.
		if (null == o1) return 1;
		if (null == o2) return -1;

		return o1.compareTo(o2);
	}

	public static <T> int compare(T o1, T o2, Comparator<? super T> comp) {
		if (o1 == o2) return 0;
		if (null == o1) return -1;
		if (null == o2) return 1;

		return comp.compare(o1, o2);
	}

	public static int compareObject(Object o1, Object o2) {
		if (o1 == o2) return 0;
		if (null == o1) return -1;
		if (null == o2) return 1;

		return 0; // deux objets non null sont consideres egaux
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> Comparator<T> nullFirstComparator() {
		// Each call returns a new comparator that delegates to compare, so nulls come first.
		return new Comparator<T>() {

			/* (non-Javadoc)
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			@Override
			public int compare(T o1, T o2) {
				return ObjectUtils.compare(o1, o2);
			}
		};
	}

	public static <T extends Comparable<? super T>> Comparator<T> nullLastComparator() {
		return new Comparator<T>() {

			/* (non-Javadoc)
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			@Override
			public int compare(T o1, T o2) {
				return ObjectUtils.compareNullLast(o1, o2);
			}
		};
	}

	// min en ignorant les valeurs null
	public static <T extends Comparable<? super T>> T min(T o1, T o2) {
		if (o1 == o2) return o1;
		if (null == o1) return o2;
		if (null == o2) return o1;

		// On a tie the first argument wins; two nulls give null.
		return o1.compareTo(o2) <= 0 ? o1 : o2;
	}
	public static <T> T min(Comparator<? super T> comp, T o1, T o2) {
		if (o1 == o2) return o1;
		if (null == o1) return o2;
		if (null == o2) return o1;

		return comp.compare(o1, o2) <= 0 ? o1 : o2;
	}

	// max en ignorant les valeurs null
	public static <T extends Comparable<? super T>> T max(T o1, T o2) {
		if (o1 == o2) return o1;
		if (null == o1) return o2;
		if (null == o2) return o1;

		return o1.compareTo(o2) >= 0 ? o1 : o2;
	}
	public static <T> T max(Comparator<? super T> comp, T o1, T o2) {
		if (o1 == o2) return o1;
		if (null == o1) return o2;
		if (null == o2) return o1;

		return comp.compare(o1, o2) >= 0 ? o1 : o2;
	}

	// Permet de comparer des BigDecimal en prenant zer0 à la place de null
	public static int compareNullAsZero(BigDecimal o1, BigDecimal o2) {
		if (o1 == o2) return 0;
		// Null reads as zero, so compareNullAsZero(null, -1) gives 1 because 0 is greater than -1.
		if (null == o1) return BigDecimal.ZERO.compareTo(o2);
		if (null == o2) return o1.compareTo(BigDecimal.ZERO);

		return o1.compareTo(o2);
	}

	@SafeVarargs
	public static <T extends Comparable<? super T>> T min(T... values) {
		// Starting from null lets the two-argument min skip nulls; no values or all null give
		// null.
		T min = null;
		for (T value : values) {
			min = min(min, value);
		}
		return min;
	}

	@SafeVarargs
	public static <T extends Comparable<? super T>> T max(T... values) {
		T max = null;
		for (T value : values) {
			max = max(max, value);
		}
		return max;
	}

	public static <T extends Comparable<? super T>> T max(Iterable<? extends T> values) {
		// A null iterable gives null, as does one with only nulls.
		if (null == values) return null;
		T max = null;
		for (T value : values) {
			max = max(max, value);
		}
		return max;
	}

	public static <T> T max(Comparator<? super T> comp, Iterable<? extends T> values) {
		if (null == values) return null;
		T max = null;
		for (T value : values) {
			max = max(comp, max, value);
		}
		return max;
	}

	public static <T> T firstNonNull(T a, T b) {
		return null == a ? b : a;
	}

	@SafeVarargs
	public static <T> T firstNonNull(T... values) {
		if (null == values) return null;
		for (T value : values) {
			if (null != value) return value;
		}
		return null;
	}

	public static String firstNonEmpty(String a, String b) {
		// An empty a falls back to b, which may itself be null or empty.
		return isNullOrEmpty(a) ? b : a;
	}

	public static BigDecimal firstNonZero(BigDecimal a, BigDecimal b) {
		// Zero is judged by signum, so 0.00 also falls back to b.
		return isNullOrZero(a) ? b : a;
	}

	public static boolean equalsAny(Object source, Object... values) {
		// No values means false, even for a null source; a null source matches a null element.
		if (isNullOrEmpty(values)) return false;
		for (Object value : values) {
			if (equals(source, value)) return true;
		}
		return false;
	}

	public static boolean equalsAny(Object source, Collection<?> values) {
		if (isNullOrEmpty(values)) return false;
		// Uses the collection's own contains, so matching follows equals and BigDecimal 1.0 does
		// not find 1.00.
		return values.contains(source);
	}

	public static boolean equalsAny(String source, String... values) {
		if (isNullOrEmpty(values)) return false;
		for (Object value : values) {
			if (equals(source, value)) return true;
		}
		return false;
	}

	@SafeVarargs
	public static <E extends Enum<?>> boolean equalsAny(E source, E... values) {
		if (isNullOrEmpty(values)) return false;
		for (E value : values) {
			// Enum constants are singletons, so identity is enough.
			if (source == value) return true;
		}
		return false;
	}

	public static <E extends Enum<?>> E findByName(Class<E> clazz, String name) {
		if (isNullOrEmpty(name)) return null;
		for (E value : clazz.getEnumConstants()) {
			// Case-insensitive: "red" finds RED; a null or empty name, or no match, gives null.
			if (name.equalsIgnoreCase(value.name())) return value;
		}
		return null;
	}

	public static <T extends Throwable> T chain(T mainException, T suppressedException) {
		if (null == mainException) {
			// chain(null, b) returns b and chain(a, b) returns a with b added as suppressed, so a
			// loop can gather failures into the first one.
			mainException = suppressedException;
		}
		else if (null != suppressedException) {
			mainException.addSuppressed(suppressedException);
		}
		return mainException;
	}

	public static String trim(String val) {
		return null == val ? null : val.trim();
	}

	public static String trimToNull(String val) {
		String s = trim(val);
		// A blank string such as "  " becomes null.
		return isNullOrEmpty(s) ? null : s;
	}

	public static String truncate(String val, int size) {
		// truncate("abcdef", 3) gives "abc"; shorter strings and null come back unchanged.
		return null != val && val.length() >= size ? val.substring(0, size) : val;
	}

	public static String toStringList(Iterable<?> list) {
		if (null == list) return null;
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (Object s : list) {
			// Items are separated by ", " and an empty iterable gives "".
			if (!first) buf.append(", ");
			first = false;
			buf.append(s);
		}

		return buf.toString();
	}

	public static String toStringList(Stream<?> stream) {
		if (null == stream) return null;
		// Collecting consumes the stream, so it cannot be reused afterwards.
		return toStringList(stream.collect(Collectors.toList()));
	}

	public static String joining(Collection<String> strings, String delimiter) {
		if (null == strings) return null;
		return strings.stream().collect(Collectors.joining(delimiter));
	}

	public static String joining(String[] strings, String delimiter) {
		if (null == strings) return null;
		return Stream.of(strings).collect(Collectors.joining(delimiter));
	}

}
