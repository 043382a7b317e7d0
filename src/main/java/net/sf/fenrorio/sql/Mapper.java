/*
 * Turns a Result into an array of bean instances. For each row, a new instance of the array's
 * component type is created through its no-argument constructor. Each public getter that has a
 * matching setter names a column, and the value read from that row is passed to the setter. The
 * type array supplies only its component type.
 */
package net.sf.fenrorio.sql;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.sf.fenrorio.data.Result;

public class Mapper
{
	@SuppressWarnings("unchecked")
	public static <TType> TType[] map(Result result, TType[] type) throws Exception
	{
		TType[] ret = (TType[])Array.newInstance(type.getClass().getComponentType(), result.getRowCount());

		//for every row (POJO)
		Method[] methods = getAccessors(type.getClass().getComponentType());
		for (int r = 0; r < result.getRowCount(); r++)
		{
			TType current = (TType)type.getClass().getComponentType().newInstance();
			for (int c=0; c < methods.length; c++)
			{
				Method method = methods[c];
				String methodName = method.getName();
				// The column is the getter name without "get", for example getPrice gives "Price".
				String column = methodName.substring("get".length(), methodName.length());
				Object value = result.get(r, column);
				
				// The setter takes the getter's return type, so a row value not assignable to it
				// makes invoke throw.
				Method set = current.getClass().getMethod("set"+column, method.getReturnType());
				set.invoke(current, value);
			}
			ret[r] = current; 
		}
		return ret;
	}

	private static Method[] getAccessors(Class clazz)
	{
		ArrayList<Method> accessors = new ArrayList<Method>();
		
		Method[] methods = clazz.getMethods();
		for (int i=0; i < methods.length; i++)
		{
			Method method = methods[i];
			String name = method.getName();
			// Excludes Object's methods, so getClass never becomes a column.
			if (name.startsWith("get") && method.getDeclaringClass() != Object.class)
			{
				String methodName = method.getName();
				String column = methodName.substring("get".length(), methodName.length());
				try
				{
					if (clazz.getMethod("set"+column, method.getReturnType()) != null) 
						accessors.add(method);
				}
				catch (NoSuchMethodException e)
				{
					// A getter without a matching setter is printed and skipped.
					e.printStackTrace();
				}
			}
		}
		return accessors.toArray(new Method[0]);
	}
}
