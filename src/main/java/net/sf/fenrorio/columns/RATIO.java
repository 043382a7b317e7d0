package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * NUMBER with precision 18 and scale 15, leaving 3 integer digits. It keeps DECIMAL_FORMAT.
 */
public class RATIO extends NUMBER {

  static final long serialVersionUID = 1L;

  public RATIO() {
    super(18, 15);
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public RATIO(String description) {
    super(18, 15);
    setRemarks(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public RATIO(PrimaryKey primary_key) {
    super(18, 15, primary_key);
  }

  public RATIO(Nullable nullable) {
    super(18, 15, nullable);
  }

  public RATIO(Nullable nullable, String description) {
    super(18, 15, nullable);
    setRemarks(description);
  }
}
