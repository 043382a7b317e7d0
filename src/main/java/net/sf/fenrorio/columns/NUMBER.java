/*
 * Defines numeric columns reported as Types.NUMERIC, with a size used as precision and a count of
 * decimal digits. Each constructor passes the type, with an optional PrimaryKey or Nullable, to
 * ColumnImpl, then assigns Formater.DECIMAL_FORMAT, then sets size, decimal digits and remarks as
 * supplied. Subclasses here pass fixed pairs such as 18 and 5, or 9 and 2.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

public class NUMBER extends ColumnImpl {

  static final long serialVersionUID = 1L;

  public NUMBER() {
    super(Types.NUMERIC);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(0);
    setDecimalDigits(0);
  }

  public NUMBER(int size, int decimalDigit) {
    super(Types.NUMERIC);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setDecimalDigits(decimalDigit);
  }

  public NUMBER(int size, int decimalDigit, PrimaryKey primary_key) {
    super(Types.NUMERIC, primary_key);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setDecimalDigits(decimalDigit);
  }

  public NUMBER(int size, int decimalDigit, Nullable nullable, String description) {
    super(Types.NUMERIC, nullable);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setDecimalDigits(decimalDigit);
    setRemarks(description);
  }

  /**
   * This form and the (size, description) form never call setDecimalDigits, so the digit count
   * stays as ColumnImpl left it.
   */
  public NUMBER(int size, PrimaryKey primary_key, String description) {
    super(Types.NUMERIC, primary_key);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setRemarks(description);
  }

  public NUMBER(int size, String description) {
    super(Types.NUMERIC);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setRemarks(description);
  }

  public NUMBER(int size, int decimalDigit, Nullable nullable) {
    super(Types.NUMERIC, nullable);
    setFormater(Formater.DECIMAL_FORMAT);
    setSize(size);
    setDecimalDigits(decimalDigit);
  }

  public NUMBER(TableImpl table,String name, String remarks, int nullable, int size,int decimal_digit) {
    // Delegating to (size, decimalDigit) sets the type, formatter and both widths before the
    // table, name, remarks and int nullability are applied.
    this(size,decimal_digit);
    setTable(table);
    setName(name);
    setRemarks(remarks);
    setNullable(nullable);
  }
}
