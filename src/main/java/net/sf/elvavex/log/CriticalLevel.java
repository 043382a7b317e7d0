/*
 * Defines a log level named Critical, value 1100, above SEVERE (1000).
 */
package net.sf.elvavex.log;

import java.util.logging.Level;

public class CriticalLevel extends Level {
   static final long serialVersionUID = 1L;

   public CriticalLevel() {
		super("Critical", 1100);
   }
}
