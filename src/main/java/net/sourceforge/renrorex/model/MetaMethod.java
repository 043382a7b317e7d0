package net.sourceforge.renrorex.model;

import java.lang.annotation.Annotation;

import net.sourceforge.valvovio.parameters.EntityFinder;

/**
 * Define a java method with a reference to the Method.
 * 
 */
public class MetaMethod {

	/**
	 * The method name.
	 */
	private String name;

	/**
	 * A way to call the method.
	 */
	private Invokable invokable;

	/**
	 * The parameters for the method.
	 */
	private Class<?>[] parameters;

	/**
	 * Annotations of the method.
	 */
	private Annotations annotations;

	/**
	 * The parent
	 */
	private final MetaClass parent;
	
	/**
	 * The EntityFinder
	 */
	private final EntityFinder entityFinder;
	
	/**
	 * Create a MetaMethod.
	 * 
	 * @param name
	 *            Name of the method.
	 * @param parameters
	 *            Parameter of the methods.
	 * @param annotations
	 *            Annotations of the method.
	 */
	public MetaMethod(EntityFinder entityFinder, MetaClass parent, String name, Annotations annotations, Invokable method, Class<?>[] parameters) {
		
		// No argument is checked for null here.
		this.setName(name);
		this.setAnnotations(annotations);
		this.setInvokable(method);
		this.setParameters(parameters);
		this.parent = parent;
		this.entityFinder = entityFinder;
	}

	/**
	 * Returns annotations defined in the method.
	 */
	@Deprecated
	public Annotations getAnnotations() {
		return annotations;
	}

	/**
	 * Associate annotations to the method.
	 */
	public void setAnnotations(Annotations annotations) {
		this.annotations = annotations;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Invokable getInvokable() {
		return invokable;
	}

	public void setInvokable(Invokable invokable) {
		this.invokable = invokable;
	}

	public Object invoke(Object object, Object... values) throws Exception {
		// values is handed on as the same array, not copied.
		return getInvokable().invoke(object, values);
	}

	public Class<?>[] getParameters() {
		return parameters;
	}

	public void setParameters(Class<?>[] parameters) {
		this.parameters = parameters;
	}

	public int getParametersCount() {
		// Null parameters count as zero.
		if (parameters == null) return 0;
		return parameters.length;
	}

	public String toString() {
		return "MetaMethod@" + name + " getter:" + invokable;
	}


	public <TClass extends Annotation> TClass getStoredAnnotation(Class<TClass> type) {
		// Reads the annotations held by this method and throws NullPointerException if it was
		// built with null annotations.
		return getAnnotations().get(type);
	}
	
	public <TClass extends Annotation> TClass getAnnotation(Class<TClass> type) {
		// Resolution goes through entityFinder with the parent class, so the result can differ
		// from getStoredAnnotation.
		return entityFinder.getAnnotation(parent, this, type);
	}
}
