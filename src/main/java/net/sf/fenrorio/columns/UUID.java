/*
 * Defines a CHAR column of size 32 whose values are produced in Java. Every constructor turns on
 * the Java auto-increment flag and sets size 32, and getJavaAutoIncrementId returns a fresh random
 * UUID string.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;

public class UUID extends ColumnImpl {

  static final long serialVersionUID = 1L;

  public UUID() {
    super(Types.CHAR);
    setJavaAutoIncrement(true);
    setSize(32);
  }


  public UUID(PrimaryKey primary_key) {
    super(Types.CHAR,primary_key);
    setJavaAutoIncrement(true);
    setSize(32);
  }


  public UUID(Nullable nullable) {
    super(Types.CHAR, nullable);
    setJavaAutoIncrement(true);
    setSize(32);
  }

  private static final String newId() {

    java.util.UUID uid= java.util.UUID.randomUUID();
    StringBuffer ssuid=new StringBuffer(uid.toString());
    int  ix=0;
    // The standard 36-character UUID text holds four hyphens; deleting each leaves 32 hex
    // characters, matching the column size.
    while ( (ix=ssuid.indexOf("-"))!=-1) {
      ssuid.deleteCharAt(ix);
    }
    return ssuid.toString();
  }

  @Override
  public Object getJavaAutoIncrementId() {
    return newId();
  }
}
