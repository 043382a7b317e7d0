package net.sf.elvono.laf.containers;

import java.text.Format;

import net.sf.fenrorio.cube.pivot.Node;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.number.WNumberField;

/**
 * A hook that adds style attributes to the field of a measure cell.
 */
public abstract class MeasureLafProcessor
{
   /**
    * This method add to a field representing a cell style attributes.
    */
   public abstract void addStyles(Node measure, WComponent component, WNumberField<?> wNumberField,  boolean init);

   /**
    * Returns null by default. Subclasses may supply a Format.
    */
   public Format getFormater(WNumberField wNumberField)
   {
      return null;
   }
}
