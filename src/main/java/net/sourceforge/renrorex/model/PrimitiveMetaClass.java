/*
 * Metaclass of kind Type.PRIMITIVE built around a referenced Java class.
 */
package net.sourceforge.renrorex.model;

public class PrimitiveMetaClass extends MetaClass
{
  
    public PrimitiveMetaClass(Class<?> reference)
    {
        super(Type.PRIMITIVE, reference);
    }
    
}
