package net.sf.elvono.crud.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoCloner
{
	/**
	 * Clone given object to a new instance of that object type
	 * @param <T> type of object to clone
	 * @param object source object
	 * @return clone of object
	 */
	public static final <T> T clone(T object)
	{
		// A null object fails here with NullPointerException, outside the try. The class needs an
		// accessible no-argument constructor, and any later failure is wrapped in
		// RuntimeException.
		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) object.getClass();
		T newObject = null;
		try
		{
			newObject = clazz.cast(clazz.newInstance());
			PoCloner.update(newObject, object, true, false);
			return newObject;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Error in cloning "+object, e);
		}
	}

	public static <TData> void update(TData destination, TData source) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		// The collection branch clears the destination collection before adding the source's, so
		// updating an object from itself would leave every shared collection empty.
		if (destination != source)
		{
			update(destination, source, false, false);
		}
	}

	/**
	 * Update fields of destination by source fields.
	 * @param <TData> type of the objects
	 * @param destination object to update
	 * @param source object to read values from
	 * @param clone whether cloneable field values are cloned before being set
	 * @param onlyNonNull whether null values of source are skipped
	 */
	public static <TData> void update(TData destination, TData source, boolean clone, boolean onlyNonNull) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		// Fields come from the destination's class, so the source must be of that class or a
		// subclass, else field.get throws IllegalArgumentException.
		Class clazz = destination.getClass();
		Collection<Field> fields = getFields(clazz);

		for (Field field : fields)
		{
			Object fieldValue = field.get(source);
			if (clone)
			{
				if (fieldValue != null)
				{
					Class<?> fieldClass = fieldValue.getClass();
					if (fieldValue != null && Cloneable.class.isAssignableFrom(fieldClass))
					{
						try
						{
							// Only a public clone() is found, so values whose class just inherits
							// Object.clone, and arrays, stay shared. The copy is one level deep.
							fieldValue = fieldClass.getMethod("clone").invoke(fieldValue);
						}
						catch (NoSuchMethodException e)
						{
							// no public clone method: keep the same instance
						}
					}
				}
				if (fieldValue != null)
				{
					field.set(destination, fieldValue);
				}
				else if (!onlyNonNull)
				{
					field.set(destination, fieldValue);
				}
			}
			else
			{
				Object stored = field.get(destination);
				//refill an existing collection in place instead of replacing it
				if (stored instanceof Collection && fieldValue instanceof Collection)
				{
					Collection storedCollection = (Collection) stored;
					Collection valueCollection = (Collection) fieldValue;
					if (storedCollection != null)
					{
						storedCollection.clear();
					}
					if (valueCollection != null)
					{
						storedCollection.addAll(valueCollection);
					}
					continue;
				}
				if (fieldValue != null)
				{
					field.set(destination, fieldValue);
				}
				else if (!onlyNonNull)
				{
					field.set(destination, fieldValue);
				}
			}
		}
	}

	/**
	 * Keyed by class name. The cached lists are shared, so callers must not modify what getFields
	 * returns.
	 */
	private static Map<String, List<Field>> fieldCache = new HashMap<String, List<Field>>();

	/**
	 * Gets the non-final fields of the given class and of its superclasses, cached by class name.
	 * @param clazz class to inspect
	 * @return fields of the class hierarchy
	 */
	public static synchronized Collection<Field> getFields(Class<?> clazz)
	{
		String key = clazz.getName();

		List<Field> list = fieldCache.get(key);
		if (list == null)
		{
			list = new ArrayList<Field>();
			addFields(list, clazz);
			fieldCache.put(key, list);
		}
		return list;
	}

	//recursive
	private static void addFields(Collection<Field> list, Class<?> clazz)
	{
		if (clazz == null)
		{
			return;
		}
		// Subclass fields come before superclass fields, and the recursion stops after Object.
		// setAccessible lets private fields be read and written.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields)
		{
			field.setAccessible(true);
			addField(list, field);
		}

		addFields(list, clazz.getSuperclass());
	}

	private static void addField(Collection<Field> list, Field field)
	{
		int modifiers = field.getModifiers();
		// Only final fields are left out; static ones are kept and copied too.
		if (!Modifier.isFinal(modifiers))
		{
			list.add(field);
		}
	}
}
