/*
 * Finds the public method of a conversation class that handles a named action. The order is:
 * start(String[]) when the name is "start"; a one-argument method taking the field class, one of
 * its interfaces or one of its superclasses; a no-argument method; and, for DynamicConversation
 * classes, execute(String, WComponent). The method found is made accessible and must return a
 * Transition, otherwise NoSuchMethodException is thrown.
 */
package net.sf.elvono.engine;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.DynamicConversation;
import net.sf.elvono.conversation.transitions.Transition;
import net.sourceforge.valvovio.reflexion.ReflexionUtil;

/**
 * Various utilities methods used for conversation
 * 
 */
public class ConversationUtil {

	/**
	 * Attempt to find the method corresponding to the specified method field in the specified
	 * conversation
	 * 
	 * @param conversationClass
	 * @param methodName
	 * @param classField
	 * @return a method
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	public static Method findMethod(@SuppressWarnings("rawtypes") Class conversationClass, String methodName, @SuppressWarnings("rawtypes") Class classField)
			throws NoSuchMethodException, SecurityException {
		if (methodName == null) {
			throw new NoSuchMethodException();
		}

		Method method = null;
		// Only "start" tries a String[] parameter first; if none exists, the remaining lookups
		// run.
		if (methodName.equals("start")) {
			try {
				method = conversationClass.getMethod(methodName, new Class<?>[] { String[].class });
			} catch (NoSuchMethodException e) {
				// fall back to the other lookups
			}

		}

		if (method == null) {
			method = retrieveMethodFromClasses(conversationClass, methodName, classField);
		}

		if (method == null) {
			method = retrieveMethodWithoutParam(conversationClass, methodName);
		}

		if (method == null && DynamicConversation.class.isAssignableFrom(conversationClass)) {
			// Unlike the earlier lookups, a missing execute method throws here instead of
			// returning null.
			method = conversationClass.getMethod("execute", new Class<?>[] { String.class, WComponent.class });
		}

		if (method == null) {
			throw new NoSuchMethodException("Method " + methodName + "(" + getClassField(classField) + ") of class "
					+ conversationClass.getName() + " not found.");
		}

		method.setAccessible(true);

		// The return type is checked only after lookup, so a matching method with another return
		// type fails instead of letting a later lookup run.
		if (!Transition.class.isAssignableFrom(method.getReturnType())) {
			throw new NoSuchMethodException("Method " + methodName + "(" + getClassField(classField) + ") of class "
					+ conversationClass.getName() + " does not return Action class.");
		}

		return method;
	}

	@SuppressWarnings("rawtypes")
	private static String getClassField(Class classField) {
		if (classField == null) {
			return "";
		}
		// A proxy's generated class name is not readable, so the error message shows the short
		// name of the first proxied interface.
		if (Proxy.isProxyClass(classField)) {
			return ReflexionUtil.extractShortClassName(classField.getInterfaces()[0]);
		}
		return classField.getName();
	}

	@SuppressWarnings("rawtypes")
	private static Method retrieveMethodFromClasses(Class conversationClass, String methodName, Class classField)
			throws SecurityException, NoSuchMethodException {
		if (classField == null) {
			return null;
		}

		try {
			// Tries the exact parameter class first; getMethod sees only public methods, inherited
			// ones included.
			return conversationClass.getMethod(methodName, new Class<?>[] { classField });
		} catch (NoSuchMethodException e) {
			// Tries each interface the class implements directly, then recurses into
			// super-interfaces, then moves up the superclass chain. The recursion ends at the null
			// that getSuperclass returns for Object and for interfaces. For a field class B that
			// extends A and implements I, handle(B) is tried, then handle(I), then handle(A).
			final Class[] interfaces = classField.getInterfaces();
			for (Class iface : interfaces) {
				try {
					return conversationClass.getMethod(methodName, new Class<?>[] { iface });
				} catch (NoSuchMethodException e1) {
					final Class[] superInterfaces = iface.getInterfaces();
					for (Class superInterface : superInterfaces) {
						final Method method = retrieveMethodFromClasses(conversationClass, methodName, superInterface);
						if (method != null) {
							return method;
						}
					}
				}
			}
			return retrieveMethodFromClasses(conversationClass, methodName, classField.getSuperclass());
		}
	}

	@SuppressWarnings("rawtypes")
	private static Method retrieveMethodWithoutParam(Class conversationClass, String methodName) {
		try {
			return conversationClass.getMethod(methodName, new Class<?>[] {});
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

}
