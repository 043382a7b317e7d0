package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;

/**
 * NUMBER with precision 9 and scale 2, leaving 7 integer digits. It keeps DECIMAL_FORMAT.
 */
public class VAT_RATE extends NUMBER {

  static final long serialVersionUID = 1L;

  public VAT_RATE() {
    super(9, 2);
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public VAT_RATE(String description) {
    super(9, 2);
    setRemarks(description);
  }

  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public VAT_RATE(PrimaryKey primary_key) {
    super(9, 2, primary_key);
  }

  public VAT_RATE(Nullable nullable) {
    super(9, 2, nullable);
  }
}
