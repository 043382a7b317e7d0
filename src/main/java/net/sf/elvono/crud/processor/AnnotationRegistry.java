/*
 * Maps visibility annotation types to the processors that judge them and folds their verdicts into
 * one visible-or-hidden answer. The shared instance is built lazily and filled by configure with a
 * processor for each of the twelve annotation types in Visibilities. Registration goes through
 * Registry, which refuses a second, different processor for a type.
 */
package net.sf.elvono.crud.processor;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.visibilities.HiddenVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.InEditableListVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.InLabelVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.InListVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.InSearchVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.InSelectVisibilityProcessor;
import net.sf.elvono.crud.processor.visibilities.Visibility2Processor;

public class AnnotationRegistry {
	
	public static AnnotationRegistry instance;
	
	public static synchronized AnnotationRegistry getInstance() {
		if (instance == null) {
			instance = new AnnotationRegistry();
			instance.configure();
		}
		return instance;
	}

	private void configure() {
		register(Visibilities.Hidden.class, new HiddenVisibilityProcessor());
		register(Visibilities.InEditableList.class, new InEditableListVisibilityProcessor());
		register(Visibilities.InLabel.class, new InLabelVisibilityProcessor());
		register(Visibilities.InList.class, new InListVisibilityProcessor());
		register(Visibilities.InSearch.class, new InSearchVisibilityProcessor());
		register(Visibilities.InSelect.class, new InSelectVisibilityProcessor());

		// Each of these six types gets its own Visibility2Processor instance, which reads the
		// annotation's members reflectively, so one generic class serves them all.
		register(Visibilities.Hidden2.class, new Visibility2Processor<>());
		register(Visibilities.InEditableList2.class, new Visibility2Processor<>());
		register(Visibilities.InLabel2.class, new Visibility2Processor<>());
		register(Visibilities.InList2.class, new Visibility2Processor<>());
		register(Visibilities.InSearch2.class, new Visibility2Processor<>());
		register(Visibilities.InSelect2.class, new Visibility2Processor<>());
	}
	
	private final Registry registry = new Registry();

	/**
	 * Registering a type that is already mapped to a different processor throws
	 * IllegalStateException, so the types set up by configure cannot be overridden.
	 */
	public <T extends Annotation>void register(Class<T> annotation, VisibilityProcessor<T> processor) {
		registry.setProcessor(annotation, processor);
	}

	public Collection<Class<? extends Annotation>> listRegisteredTypes() {
		return registry.listRegisteredTypes();
	}
	
	public <T extends Annotation>VisibilityProcessor<T> getProcessor(Class<T> annotation) {
		return registry.getProcessor(annotation);
	}
		
	/**
	 * A processor that does not apply returns its mode's neutral value, so the loop stops only on
	 * a deciding answer. Under ReturnIfFalse the neutral value is true and the first false hides;
	 * under ReturnIfTrue it is false and the first true shows. Example: ReturnIfFalse with answers
	 * true then false returns false; if both are true, the neutral true is returned.
	 */
	public boolean isVisible(Hints hints, DisplayProperties properties, DisplayMode displayMode, Map<Class<? extends Annotation>, Annotation> annotationsByType) {
		final DisplayBehavior processorMode = displayMode.getBehavior();
		final boolean checkIfTrue = processorMode == DisplayBehavior.ReturnIfTrue;
		for (Map.Entry<Class<? extends Annotation>, Annotation> entry : annotationsByType.entrySet()) {
			Class<? extends Annotation> annotationType = entry.getKey();
			Annotation annotation = entry.getValue();
	
			VisibilityProcessor<Annotation> v = (VisibilityProcessor<Annotation>) getProcessor(annotationType);
			if (null == v) {
				// No processor registered for this annotation type
				continue;
			}
			
			boolean value;
			try {
				value = v.checkVisibility(hints, properties, displayMode, annotation);
			} catch(Exception e) {
				// A processor that throws is logged and treated as abstaining, so one failing
				// annotation does not fail the whole check.
				Log.getCurrent().error("", e);
				continue;
			}
			
			if (! checkIfTrue) {
				if (! value)
					return value;
			} else {
				if (value)
					return value;
			}
		}
		
		
		return processorMode.getNotSelectedValue();
	}
	
}
