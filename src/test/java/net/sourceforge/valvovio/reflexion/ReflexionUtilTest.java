/*
 * Checks that ReflexionUtil.getAnnotation finds @Order(7) for Child.getName, whose override has no
 * annotation. It does so through the declaration in Grandparent, two classes up, past a Parent
 * that declares nothing.
 */
package net.sourceforge.valvovio.reflexion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.sourceforge.valvovio.annotations.Order;

class ReflexionUtilTest
{
	public static class Grandparent
	{
		@Order(7)
		public String getName()
		{
			return "grandparent";
		}
	}

	public static class Parent extends Grandparent
	{
	}

	public static class Child extends Parent
	{
		@Override
		public String getName()
		{
			return "child";
		}
	}

	@Test
	void getAnnotationReadsAGetterDeclaredTwoClassesUp() throws Exception
	{
		Order order = ReflexionUtil.getAnnotation(Child.class.getMethod("getName"), Order.class);
		assertNotNull(order);
		assertEquals(7, order.value());
	}
}
