/*
 * Defines a column type whose JDBC type is always Types.LONGVARCHAR. Each constructor passes that
 * type, with an optional PrimaryKey or Nullable, to ColumnImpl, then sets the size and, when
 * given, the remarks.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

public class LONG_VARCHAR extends ColumnImpl {

  static final long serialVersionUID = 1L;

  public LONG_VARCHAR() {
    super(Types.LONGVARCHAR);
    // Size is forced to 0 here, while every other constructor takes it from the caller.
    setSize(0);
  }

  public LONG_VARCHAR(int size) {
    super(Types.LONGVARCHAR);
    setSize(size);
  }

  public LONG_VARCHAR(int size, String description) {
    super(Types.LONGVARCHAR);
    setSize(size);
    setRemarks(description);
  }

  public LONG_VARCHAR(int size, PrimaryKey primary_key) {
    super(Types.LONGVARCHAR, primary_key);
    setSize(size);
  }

  public LONG_VARCHAR(int size, PrimaryKey primary_key, String description) {
    super(Types.LONGVARCHAR, primary_key);
    setSize(size);
    setRemarks(description);
  }

  public LONG_VARCHAR(int size, Nullable nullable) {
    super(Types.LONGVARCHAR, nullable);
    setSize(size);
  }

  public LONG_VARCHAR(int size, Nullable nullable, String description) {
    super(Types.LONGVARCHAR, nullable);
    setSize(size);
    setRemarks(description);
  }

  public LONG_VARCHAR(TableImpl table,
                      String name,
                      String remarks,
                      int nullable,
                      int size) {

    // Chaining to this(size) sets the type and size first; the table, name, remarks and int
    // nullability are then applied on top.
    this(size);
    setTable(table);
    setName(name);
    setRemarks(remarks);
    setNullable(nullable);
  }
}
