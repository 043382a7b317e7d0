package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * Adds nothing to TINYINT. Every constructor passes straight through, so the type, key or nullable
 * setting and INTEGER_FORMAT all come from it.
 */
public class MONTH extends TINYINT {

  static final long serialVersionUID = 1L;

  public MONTH() {
    super();
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public MONTH(String description) {
    super(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public MONTH(PrimaryKey primary_key) {
    super(primary_key);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public MONTH(PrimaryKey primary_key, String description) {
    super(primary_key, description);
  }

  public MONTH(Nullable nullable) {
    super(nullable);
  }
}
