package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

/**
 * VARCHAR column. The size is the maximum length passed to setSize.
 */
public class VARCHAR extends ColumnImpl {

  static final long serialVersionUID = 1L;

  /**
   * No size is set here, unlike LONG_VARCHAR's default of 0.
   */
  public VARCHAR() {
    super(Types.VARCHAR);
  }

  /**
   * Crée une colonne de taille size.
   *
   * @param size la taille de la colonne.
   */
  public VARCHAR(int size) {
    super(Types.VARCHAR);
    setSize(size);
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public VARCHAR(int size, String description) {
    super(Types.VARCHAR);
    setSize(size);
    setRemarks(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public VARCHAR(int size, PrimaryKey primary_key) {
    super(Types.VARCHAR,primary_key);
    setSize(size);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public VARCHAR(int size, PrimaryKey primary_key, String description) {
    super(Types.VARCHAR,primary_key);
    setSize(size);
    setRemarks(description);
  }


  public VARCHAR(int size, Nullable nullable) {
    super(Types.VARCHAR, nullable);
    setSize(size);
  }

  public VARCHAR(int size, Nullable nullable, String description) {
    super(Types.VARCHAR, nullable);
    setSize(size);
    setRemarks(description);
  }

  /**
   * Calls this(size) first so type and length are fixed before table, name, remarks and the raw
   * int nullable code.
   */
  public VARCHAR(TableImpl table,String name, String remarks, int nullable, int size) {
    this(size);
    setTable(table);
    setName(name);
    setRemarks(remarks);
    setNullable(nullable);
  }
}
