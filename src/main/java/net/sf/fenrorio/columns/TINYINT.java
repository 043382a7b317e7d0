/*
 * Defines a Types.TINYINT column formatted with Formater.INTEGER_FORMAT. Each constructor passes
 * the type, with an optional PrimaryKey or Nullable, to ColumnImpl, then assigns the formatter and
 * any remarks given.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;

public class TINYINT extends  ColumnImpl {

  static final long serialVersionUID = 1L;

  public TINYINT() {
    super(Types.TINYINT);
    setFormater(Formater.INTEGER_FORMAT);
  }

  public TINYINT(String description) {
    super(Types.TINYINT);
    setFormater(Formater.INTEGER_FORMAT);
    setRemarks(description);
  }

  public TINYINT(PrimaryKey primary_key) {
    super(Types.TINYINT,primary_key);
    setFormater(Formater.INTEGER_FORMAT);
  }

  public TINYINT(PrimaryKey primary_key, String description) {
    super(Types.TINYINT,primary_key);
    setFormater(Formater.INTEGER_FORMAT);
    setRemarks(description);
  }


  public TINYINT(Nullable nullable) {
    super(Types.TINYINT, nullable);
    setFormater(Formater.INTEGER_FORMAT);
  }
}
