package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;

/**
 * NUMBER with precision 18 and scale 5, leaving 13 digits before the decimal point.
 */
public class MONEY extends NUMBER {

  static final long serialVersionUID = 1L;

  /**
   * Without an explicit formatter, EURO_FORMAT replaces the DECIMAL_FORMAT set by NUMBER.
   */
  public MONEY() {
    super(18, 5);
    setFormater(Formater.EURO_FORMAT);
  }

  /**
   * Crée une colonne dont la descripion est description.
   *
   * @param description la description de la colonne.
   */
  public MONEY(String description) {
    super(18, 5);
    setFormater(Formater.EURO_FORMAT);
    setRemarks(description);
  }

  /**
   * The given formatter replaces the inherited one as passed, with no fallback to EURO_FORMAT.
   */
  public MONEY(String description, Formater format) {
    super(18, 5);
    setRemarks(description);
    setFormater(format);
  }

  public MONEY(Nullable nullable,
               String description,
               Formater format) {

    super(18, 5, nullable);
    setRemarks(description);
    setFormater(format);
  }


  /**
   * Crée une colonne selon primary_key.
   *
   * @param primary_key indique si la colonne est une clé primaire.
   */
  public MONEY(PrimaryKey primary_key) {
    super(18, 5, primary_key);
    setFormater(Formater.EURO_FORMAT);
  }

  public MONEY(Nullable nullable) {
    super(18, 5, nullable);
    setFormater(Formater.EURO_FORMAT);
  }

  public MONEY(Nullable nullable, String description) {
    super(18, 5, nullable);
    setFormater(Formater.EURO_FORMAT);
    setRemarks(description);
  }
}
