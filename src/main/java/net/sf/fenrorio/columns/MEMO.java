package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * VARCHAR whose length is always 4000; every constructor passes that size up.
 */
public class MEMO extends VARCHAR {

  static final long serialVersionUID = 1L;

  public MEMO() {
    super(4000);
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public MEMO(String description) {
    super(4000);
    setRemarks(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public MEMO(PrimaryKey primary_key) {
    super(4000, primary_key);
  }

  public MEMO(Nullable nullable) {
    super(4000, nullable);
  }

  public MEMO(Nullable nullable, String description) {
    super(4000, nullable);
    setRemarks(description);
  }
}
