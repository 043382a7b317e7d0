/*
 * Hands out increasing integer strings under a lock, returning Integer.MIN_VALUE after
 * Integer.MAX_VALUE - 1.
 */
package net.sf.elvono.engine;

public class Sequence
{
   private static int last = Integer.MIN_VALUE;
   
   static synchronized String newString()
   {
      if (last == Integer.MAX_VALUE - 1)
         last = Integer.MIN_VALUE;
      else
         last = last + 1;
      return String.valueOf(last);
   }
}
