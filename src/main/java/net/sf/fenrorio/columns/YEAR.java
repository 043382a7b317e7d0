package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * Adds nothing to SMALLINT. Every constructor passes straight through, so type, key or nullable
 * setting and INTEGER_FORMAT come from it.
 */
public class YEAR extends SMALLINT {

  static final long serialVersionUID = 1L;

  public YEAR() {
    super();
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public YEAR(String description) {
    super(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public YEAR(PrimaryKey primary_key) {
    super(primary_key);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public YEAR(PrimaryKey primary_key, String description) {
    super(primary_key, description);
  }

  public YEAR(Nullable nullable) {
    super(nullable);
  }
}
