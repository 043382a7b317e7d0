/*
 * Resolves names under the java:comp/env context: getEnvContext opens an InitialContext, looks up
 * the named subcontext and closes the initial context before returning, and lookup resolves the
 * name in that subcontext.
 */
package net.sf.elvavex.jndi;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDILookup {

	 protected static final String JAVA_COMP_ENV = "java:comp/env";
	 
	   /**
	    * Lookup JNDI.
	    * @throws NamingException 
	    */
	   public static Object lookup(String jndiName) throws NamingException {
	      return getEnvContext(JAVA_COMP_ENV).lookup(jndiName);
	   }

	   /**
	    * Initialization JNDI Context
	    * @throws NamingException 
	    */
	   public static Context getEnvContext(String contextName) throws NamingException {
	      Context initCtx = new InitialContext();
	      try {
	         return (Context) initCtx.lookup(contextName);
	      } finally {
	         initCtx.close();
	      }
	  }
}
