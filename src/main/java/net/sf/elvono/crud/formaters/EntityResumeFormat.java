/*
 * Builds a one-line text summary of an entity. Each property that BaseBuilder.isVisible accepts
 * for getMode contributes its value, and the values are joined by " - ". Nested entities are
 * summarised recursively, images are rendered by the look and feel after an HTML line break, and
 * other values go through the property's edit format or a FormaterFactory formatter, falling back
 * to toString. A thread-local identity set stops recursion into an entity already being expanded.
 * Parsing is not supported.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import javax.persistence.Entity;

import net.sf.elvono.components.primitives.WImage;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.builder.NewPrimitiveBuilder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.primitives.Image;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class EntityResumeFormat extends Format {
	private static final long serialVersionUID = 1L;
	/**
	 * A per-thread set of the entities now being formatted, compared by identity rather than
	 * equals. Two equal but distinct objects are therefore both expanded, while a chain that leads
	 * back to the same object stops.
	 */
	private static final ThreadLocal<Set<Object>> EXPANDING = new ThreadLocal<Set<Object>>() {
		@Override
		protected Set<Object> initialValue() {
			return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		}
	};
	private final Finder finder;
	private final DisplayProperties properties;
	private final Hints hints;
	private final Locale locale;

	public EntityResumeFormat(Locale locale , Finder finder , DisplayProperties properties , Hints hints) {
		this.finder = finder;
		this.properties = properties;
		this.hints = hints;
		this.locale = locale;
	}
	
	public EntityResumeFormat() {
		// The default has no finder, empty display properties, new Hints and the default locale.
		this(Locale.getDefault() , null , DisplayProperties.EMPTY, new Hints());
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(formatEntity(obj));
	}
	
	/**
	 * obj must not be null, because its class is read first. An exception while reading one
	 * property is printed and that property is skipped, so the remaining properties still
	 * contribute.
	 */
	public String formatEntity(Object obj) {
		StringBuffer label = new StringBuffer();
		boolean first = true;

		MetaClass meta = ModelRegistry.getInstance().getModelExtractor().extractModel(obj.getClass());
		BeanModel bm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), obj.getClass());
		for (MetaProperty property : meta.getProperties()) {
			BeanProperty bp = bm.getProperty(property.getName());
			if (BaseBuilder.isVisible(bp, getMode(), hints, properties)) {
				try {
					// first stays true until a non-null value is found; extractText returns the
					// updated flag.
					first = extractText(obj , label, first, property, bp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Fall back to the entity id when no visible property produced text
		if (label.length() == 0 && null != meta.getMetaId()) {
			// If reading the id fails, the label stays empty.
			try {
				label.append(meta.getMetaId().getId(obj));
			} catch (Exception e) {
			}
		}
		return label.toString();
	}
	
	protected DisplayMode getMode() {
		return DisplayMode.UNEDITABLE_LABEL;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Returns null without moving the index, so the single-argument parseObject always throws
		// ParseException.
		System.out.println("Parsing " + source);
		return null;
	}
	
	public DisplayProperties getProperties() {
		return properties;
	}

	/**
	 * Only the first non-null value is added without a separator. Later values get " - " only if
	 * the label is not empty, so values A then B give "A - B".
	 */
	private <TData> boolean extractText(TData current, StringBuffer label, boolean first, MetaProperty property, BeanProperty bp) throws Exception, InstantiationException, IllegalAccessException {
		Object value = bp.getValue(current, finder, properties);
		if (value != null) {
			if (first) {
				first = false;
			} else {
				if (label.length() > 0)
					label.append(" - ");
			}
			MetaClass m = ModelRegistry.getInstance().getModelExtractor().extractModel(value.getClass());
			// A value counts as a nested entity when its class's model carries the JPA Entity
			// annotation.
			if (m.getAnnotations().get(Entity.class) != null) {
				// A nested entity is expanded only while the label is under 100 characters, which
				// keeps long chains of related entities short. An entity already being expanded is
				// not expanded again.
				if (label.length() < 100 && EXPANDING.get().add(value)) {
					// The finally block removes the entity again, so a later sibling that refers
					// to the same entity is still expanded.
					try {
						label.append(formatEntity(value));
					} finally {
						EXPANDING.get().remove(value);
					}
				}
			} else if (Image.class.isAssignableFrom(value.getClass())) {
				Image i = (Image) value;
				// The rendered image follows an HTML line break, so a label that contains an image
				// is meant to be displayed as HTML.
				label.append("<br>");
				WImage wi = new WImage("", i);
				label.append(LookAndFeel.getInstance().getUI(wi).renderImage(wi));
			} else {
				Format formater = getFormaters(value, property, bp, hints);
				String text = null;
				if (formater!=null) text = formater.format(value);
				else {
					text = value.toString();
				}
				label.append(text);
			}
		}
		return first;
	}

	/**
	 * The property's edit format from NewPrimitiveBuilder comes first. Otherwise FormaterFactory
	 * is asked by the value's runtime class, the locale and the value itself. The result may be
	 * null, and the caller then uses toString.
	 */
	private Format getFormaters(Object value, MetaProperty property, BeanProperty bp , Hints hints) throws InstantiationException, IllegalAccessException {
		Format formater = NewPrimitiveBuilder.getEditFormat(bp , hints);
		if (formater != null) return formater;

		Class<?> type = value.getClass();
		formater = FormaterFactory.getFormater(type, null, locale , value);
		return formater;
	}
}
