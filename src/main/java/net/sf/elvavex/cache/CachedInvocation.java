package net.sf.elvavex.cache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

/**
 * A method call and its result. Two invocations are equal when they call the same method with
 * deeply equal arguments; the result takes no part in equality.
 */
public class CachedInvocation {

	private final Method method;
	private final Object[] args;
	private final Object result;

	public CachedInvocation(Method method, Object[] args) {
		this(method, args, null);
	}

	public CachedInvocation(Method method, Object[] args, Object result) {
		this.method = method;
		this.args = args;
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CachedInvocation)) {
			return false;
		}
		CachedInvocation other = (CachedInvocation) o;
		return Objects.equals(method, other.method) && Arrays.deepEquals(args, other.args);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(method) + Arrays.deepHashCode(args);
	}
}
