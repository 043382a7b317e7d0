/*
 * Subclasses OID unchanged, keeping its increasing time-based ids; only the implicit no-argument
 * constructor exists.
 */
package net.sf.fenrorio.columns;

public class TOID extends  OID {
  static final long serialVersionUID = 1L;

}
