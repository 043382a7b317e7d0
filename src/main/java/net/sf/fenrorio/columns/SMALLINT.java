/*
 * Defines a Types.SMALLINT column formatted with Formater.INTEGER_FORMAT. Constructors differ only
 * in whether they pass a PrimaryKey or Nullable to ColumnImpl and whether they set remarks; the
 * formatter is assigned right after the superclass call in each.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

public class SMALLINT extends  ColumnImpl {
  static final long serialVersionUID = 1L;

  public SMALLINT() {
    super(Types.SMALLINT);
    setFormater(Formater.INTEGER_FORMAT);
  }

  public SMALLINT(PrimaryKey primary_key) {
    super(Types.SMALLINT,primary_key);
    setFormater(Formater.INTEGER_FORMAT);
  }

  public SMALLINT(PrimaryKey primary_key, String description) {
    super(Types.SMALLINT,primary_key);
    setFormater(Formater.INTEGER_FORMAT);
    setRemarks(description);
  }


  public SMALLINT(String description) {
    super(Types.SMALLINT);
    setFormater(Formater.INTEGER_FORMAT);
    setRemarks(description);
  }

  public SMALLINT(Nullable nullable) {
    super(Types.SMALLINT, nullable);
    setFormater(Formater.INTEGER_FORMAT);
  }

  public SMALLINT(Nullable nullable, String description) {
    super(Types.SMALLINT, nullable);
    setFormater(Formater.INTEGER_FORMAT);
    setRemarks(description);
  }

  public SMALLINT(TableImpl table,String name, String remarks, int nullable) {
    // Chaining to this() supplies the type and integer formatter; the table, name, remarks and int
    // nullability follow, and no size is set.
    this();
    setTable(table);
    setName(name);
    setRemarks(remarks);
    setNullable(nullable);
  }
}
