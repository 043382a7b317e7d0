/*
 * Defines a BIGINT column whose values are produced in Java. Every constructor turns on the Java
 * auto-increment flag, and getJavaAutoIncrementId returns the next id from a static counter shared
 * by all instances.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;

public class OID extends  ColumnImpl {
  static final long serialVersionUID = 1L;

  public OID() {
    super(Types.BIGINT);
    setJavaAutoIncrement(true);
  }

  public OID(PrimaryKey primary_key) {
    super(Types.BIGINT,primary_key);
    setJavaAutoIncrement(true);
  }

  public OID(PrimaryKey primary_key, String description) {
    super(Types.BIGINT,primary_key);
    setRemarks(description);
    setJavaAutoIncrement(true);
  }


  public OID(Nullable nullable) {
    super(Types.BIGINT, nullable);
    setJavaAutoIncrement(true);
  }

  
  /// À manipuler par précautions
  private static long current_oid=0;
  
  private static final synchronized Object newId() {
    long new_oid= System.currentTimeMillis();
    // If the clock has not passed the last id, last plus one is used, so ids strictly increase:
    // with last id 1000 and time 1000, the result is 1001.
    while (new_oid <=current_oid) {
      new_oid=current_oid+1;
    }
    
    current_oid=new_oid;
    return new Long(current_oid);
  }
  
  @Override
  public Object getJavaAutoIncrementId() {
    return newId();
  }
}
