/*
 * Scans a class's public methods by reflection and marks method names HIDDEN or UNEDITABLE in a
 * Hints object when the current set of linked categories contains every category listed in a
 * matching annotation. A method can carry one hidden or uneditable annotation directly, or several
 * of each grouped inside DisplayHintsForLinkedCategories. Both routes go through the same two
 * private checks, so the matching rule is identical either way.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.field.Hints;

/**
 * Collects the hints from method annotations in the context of the given linked categories<br>
 */
public final class DisplayHints4LinkedCategories {

	/**
	 * getMethods includes inherited public methods and skips non-public ones; a method annotated
	 * both directly and through the group can receive the same hint more than once.
	 */
	public static void setupHints(Hints hints, DisplayMode mode, Class<?> clazz, Set<String> categories) {
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			HiddenInLinkedCategories hiddenInLC = method.getAnnotation(HiddenInLinkedCategories.class);
			if (hiddenInLC != null) {
				setupHiddenHint(hints, categories, method, hiddenInLC);
			}
			UneditableInLinkedCategories uneditableInLC = method.getAnnotation(UneditableInLinkedCategories.class);
			if (uneditableInLC != null) {
				setupUneditableHint(hints, categories, method, uneditableInLC);
			}
			DisplayHintsForLinkedCategories dispHints = method.getAnnotation(DisplayHintsForLinkedCategories.class);
			if (dispHints != null) {
				HiddenInLinkedCategories[] hiddens = dispHints.hidden();
				for (HiddenInLinkedCategories hidden : hiddens) {
					setupHiddenHint(hints, categories, method, hidden);
				}
				UneditableInLinkedCategories[] uneditables = dispHints.uneditable();
				for (UneditableInLinkedCategories uneditable : uneditables) {
					setupUneditableHint(hints, categories, method, uneditable);
				}
			}
		}
	}

	private static void setupUneditableHint(Hints hints, Set<String> categories, Method method, UneditableInLinkedCategories uneditable) {
		// containsAll needs every listed category present: listing a and b with context a, b, c
		// adds the hint, with context a alone it does not, and an empty list always matches.
		if (categories.containsAll(Arrays.asList(uneditable.linkedCategories()))) {
			hints.addPropertyHint(method.getName(), Hints.PropertyHint.UNEDITABLE);
		}
	}

	/**
	 * Same all-categories rule as the uneditable check, keyed by the raw method name rather than a
	 * derived property name.
	 */
	private static void setupHiddenHint(Hints hints, Set<String> categories, Method method, HiddenInLinkedCategories hiddenInLC) {
		if (categories.containsAll(Arrays.asList(hiddenInLC.linkedCategories()))) {
			hints.addPropertyHint(method.getName(), Hints.PropertyHint.HIDDEN);
		}
	}

	/**
	 * @see HiddenInLinkedCategories
	 * @see UneditableInLinkedCategories
	 * 
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD })
	@Documented
	@Inherited
	public @interface DisplayHintsForLinkedCategories {
		// Both arrays default to empty, so either group may be left out.
		HiddenInLinkedCategories[] hidden() default {};

		UneditableInLinkedCategories[] uneditable() default {};
	}

	/**
	 * The field is uneditable when all the linked categories of that array are in the context<br>
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.PARAMETER, ElementType.METHOD })
	@Documented
	@Inherited
	public @interface UneditableInLinkedCategories {
		String[] linkedCategories();
	}

	/**
	 * The field is hidden when all the linked categories of that array are in the context<br>
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.PARAMETER, ElementType.METHOD })
	@Documented
	@Inherited
	public @interface HiddenInLinkedCategories {
		String[] linkedCategories();
	}
}
