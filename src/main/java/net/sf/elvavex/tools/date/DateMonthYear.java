package net.sf.elvavex.tools.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import net.sf.elvavex.numbers.Primitive;
import net.sf.elvavex.tools.ObjectUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Holds a full date, a month and year, or a year alone. getType derives which from the fields that
 * are set. Mapped through the getters, and getType is transient.
 */
@Embeddable
@Primitive
public class DateMonthYear {

  private Date date;
  private Integer dom;
  private Integer dow;
  private Integer woy;
  private Integer month;
  private Integer year;

  public static enum Type {
    UNKNOWN, DATE, MONTH, YEAR
  };

  public static enum CompareOptions {
    None(0), LastYear(1), LastYearSameDay(2);

    /**
     * @param oldCode
     */
    private CompareOptions(int oldCode) {
      setOldCode(oldCode);
    }

    private int oldCode;

    /**
     * @return the oldCode
     */
    public int getOldCode() {
      return oldCode;
    }

    /**
     * @param oldCode
     *          the oldCode to set
     */
    public void setOldCode(int oldCode) {
      this.oldCode = oldCode;
    }

    /**
     * @param code
     * @return the option matching the old code
     */
    public static CompareOptions getByOldCode(int code) {
      // Inverse of the codes passed to the constructors; any other code throws.
      switch (code) {
      case 0:
        return None;
      case 1:
        return LastYear;
      case 2:
        return LastYearSameDay;
      default:
        throw new RuntimeException(code + " not found ");
      }
    }
  };

  public DateMonthYear() {

  }

  /**
   * @param month
   * @param year
   * @throws ParseException
   */
  public DateMonthYear(int month, int year) throws ParseException {
    // Leaves date and dom null, so getType reports MONTH.
    setMonth(month);
    setYear(year);
  }

  /**
   * @param year
   * @throws ParseException
   */
  public DateMonthYear(int year) throws ParseException {
    setYear(year);
  }

  /**
   * @param dayOfMonth
   * @param month
   * @param year
   * @throws ParseException
   */
  public DateMonthYear(int dayOfMonth, int month, int year) throws ParseException {
    // Joda rejects an impossible day such as 31/02/2010 before any setter runs.
    this(new DateTime(year, month, dayOfMonth, 0, 0, 0, 0));
  }

  /**
   * @param dt
   */
  public DateMonthYear(LocalDate dt) {
    try {
      // The date is midnight in the default zone. dow uses ISO numbering, 1 = Monday to 7 =
      // Sunday, and woy is the ISO week of the weekyear.
      setDate(dt.toDateTimeAtStartOfDay().toDate());
      setDom(dt.getDayOfMonth());
      setDow(dt.getDayOfWeek());
      setMonth(dt.getMonthOfYear());
      setYear(dt.getYear());
      setWoy(dt.getWeekOfWeekyear());
    } catch (ParseException e) {
      // Joda fields are always in range, so setDom and setMonth never throw here; the wrap only
      // satisfies the checked exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * @param dt
   */
  public DateMonthYear(DateTime dt) {
    try {
      // Keeps the time of day of dt, unlike the LocalDate constructor.
      setDate(dt.toDate());
      setDom(dt.getDayOfMonth());
      setDow(dt.getDayOfWeek());
      setMonth(dt.getMonthOfYear());
      setYear(dt.getYear());
      setWoy(dt.getWeekOfWeekyear());
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @param date
   */
  public DateMonthYear(Calendar date) {
    // Only the instant is kept; the Calendar's own time zone is replaced by Joda's default zone.
    this(new DateTime(date.getTime()));
  }

  /**
   * @param date
   */
  public DateMonthYear(Date date) {
    this(new DateTime(date));
  }

  /**
   * @return the day
   */
  @Column(precision = 2)
  public Integer getDom() {
    return dom;
  }

  /**
   * @param dayOfMonth
   *          the day to set
   * @throws ParseException
   */
  private void setDom(Integer dayOfMonth) throws ParseException {
    // Checks 1 to 31 only; whether the day exists in the month is not checked here.
    if (dayOfMonth != null && (dayOfMonth <= 0 || dayOfMonth > 31)) {
      throw new ParseException("Day <=0 or >31 :" + dayOfMonth, 0);
    }
    this.dom = dayOfMonth;
  }

  /**
   * @return the month
   */
  @Column(precision = 2)
  public Integer getMonth() {
    return month;
  }

  /**
   * @param month
   *          the month to set
   * @throws ParseException
   */
  private void setMonth(int month) throws ParseException {
    if (month <= 0 || month > 12) {
      throw new ParseException("Month <=0 or >12 :" + dom, 0);
    }
    this.month = month;
  }

  private void setMonth(Integer month) throws ParseException {
    if (month == null) {
      this.month = null;
      return;
    }
    setMonth(month.intValue());
  }

  /**
   * @return the year
   */
  @Column(precision = 4)
  public Integer getYear() {
    return year;
  }

  /**
   * @param year
   *          the year to set
   */
  private void setYear(Integer year) {
    this.year = year;
  }

  /**
   * @return the kind of value held: a full date, a month, a year or unknown
   */
  @Transient
  public Type getType() {
    // This order sets the precedence: a set date wins even when month and year are also set.
    if (date != null) {
      return Type.DATE;
    }
    if (month != null) {
      return Type.MONTH;
    }
    if (year != null) {
      return Type.YEAR;
    }
    return Type.UNKNOWN;
  }

  public static Pattern datePattern = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");
  public static Pattern monthPattern = Pattern.compile("(\\d{1,2})/(\\d{4})");
  public static Pattern monthPattern2 = Pattern.compile("(\\d{1,2})");
  public static Pattern yearPattern = Pattern.compile("(\\d{4})");

  public static DateMonthYear parse(String newText) throws ParseException {
    if (newText == null || newText.trim().length() == 0) {
      throw new ParseException("Unknow format " + newText, 0);
    }
    newText = newText.trim();
    // Patterns go from most to least specific, and each must match the whole trimmed text.
    // "15/3/2010" is a date, "3/2010" a month, "2010" a year.
    Matcher matcher = datePattern.matcher(newText);
    if (matcher.matches()) {
      try {
        return new DateMonthYear(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
            Integer.parseInt(matcher.group(3)));
      } catch (IllegalArgumentException e) {
        throw new ParseException("Unknow format " + newText, 0);
      }
    }
    matcher = monthPattern.matcher(newText);
    if (matcher.matches()) {
      return new DateMonthYear(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
    }
    matcher = monthPattern2.matcher(newText);
    if (matcher.matches()) {
      // One or two digits alone are read as a month with year -1.
      return new DateMonthYear(Integer.parseInt(matcher.group(1)), -1);
    }
    matcher = yearPattern.matcher(newText);
    if (matcher.matches()) {
      return new DateMonthYear(Integer.parseInt(matcher.group(1)));
    }
    // Any other text goes to extractDate, which also accepts VEILLE and DEBUT_MOIS(...) in any
    // case.
    GregorianCalendar gc = extractDate(newText, CompareOptions.None);
    if (gc != null) {
      return new DateMonthYear(gc.get(Calendar.DAY_OF_MONTH), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.YEAR));
    }
    throw new ParseException("Unknow format " + newText, 0);
  }

  /**
   * Pattern de DEBUT_MOIS(...).
   *
   */
  private static Pattern debutMoisPattern = Pattern.compile("DEBUT_MOIS(.*)");

  /**
   * Transforme une date, à partir de sa forme textuelle, en objet
   * {@link java.util.Calendar}.
   *
   * @see #extractDate(String, CompareOptions)
   * @throws ParseException
   */
  public static GregorianCalendar extractDate(DateMonthYear text, CompareOptions function) throws ParseException {
    return extractDate(text.format(), function);
  }

  /**
   * Transforme une date sous forme de chaine en objet
   * {@link java.util.Calendar}.
   *
   * <p>
   * R&egrave;gles de transformation : Si la string est au format JJ/MM/AAAA, alors le String est transfo tel quel
   * <ul>
   * <li>J=Jour</li>
   * <li>M=Mois</li>
   * <li>A=Ann&eacute;e</li>
   * </ul>
   * Si le String est "VEILLE", alors la chaine est transform&eacute;e en date J-1 (veille)<br/>
   * si le String est "DEBUT_MOIS(...)", alors le résultat est la première date du mois de la date retourné par le
   * parsing de ...<br/>
   * </p>
   *
   * @throws ParseException
   */
  public static GregorianCalendar extractDate(String text, CompareOptions function) throws ParseException {
    text = text.toUpperCase().trim();
    Matcher m1 = debutMoisPattern.matcher(text);
    if (m1.matches()) {
      if (m1.groupCount() == 1) {
        String param = m1.group(1).trim();
        // Drops the first and last characters, expected to be parentheses. DEBUT_MOIS(15/03/2010)
        // parses 15/03/2010 and returns 01/03/2010. The compare option is applied before the move
        // to day 1.
        param = param.substring(1, param.length() - 1).trim();
        GregorianCalendar gc = extractDate(param, function);
        gc.set(Calendar.DAY_OF_MONTH, 1);
        return gc;
      }
      throw new ParseException("Unknow format " + text, 0);
    } else if (text.equals("VEILLE")) {
      // Uses the system clock, not CalendarFactory's shifted time. Formatting and re-parsing lets
      // the compare option apply to the day before.
      GregorianCalendar gc = new GregorianCalendar();
      gc.add(Calendar.DAY_OF_MONTH, -1);
      SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
      return extractDate(formater.format(gc.getTime()), function);
    } else {

      SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
      // SimpleDateFormat is lenient by default, so 32/01/2010 becomes 01/02/2010.
      Date date = formater.parse(text);
      GregorianCalendar gc = new GregorianCalendar();

      switch (function) {
      case None:
        gc.setTime(date);
        return gc;

      case LastYear:
        gc.setTime(date);
        // In a non-leap year the lenient calendar moves 29 February to 1 March: 29/02/2012 gives
        // 01/03/2011.
        gc.set(Calendar.YEAR, gc.get(Calendar.YEAR) - 1);
        return gc;

      case LastYearSameDay:
        gc.setTime(date);
        // 364 days is exactly 52 weeks, so the weekday is kept: Monday 15/03/2010 gives Monday
        // 16/03/2009.
        gc.add(Calendar.DAY_OF_MONTH, -364);
        return gc;

      default:
        return null;

      }

    }
  }

  /**
   * @return the value as text, or null if unknown
   */
  public String format() {
    switch (getType()) {
    case DATE:
      // There is no zero padding, as in "5/3/2010". The output still matches datePattern, so parse
      // reads it back.
      return dom + "/" + month + "/" + year;
    case MONTH:
      return month + "/" + year;
    case YEAR:
      return year + "";
    case UNKNOWN:
      return null;
    }
    return null;
  }

  @Override
  public String toString() {
    return format();
  }

  /**
   * @return the date
   */
  @Temporal(TemporalType.DATE)
  public Date getDate() {
    return date;
  }

  /**
   * @param date
   *          the date to set
   */
  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * @return the dow
   */
  @Column(precision = 1)
  public Integer getDow() {
    return dow;
  }

  /**
   * @param dayOfWeek
   *          the dow to set
   */
  public void setDow(Integer dayOfWeek) {
    this.dow = dayOfWeek;
  }

  /**
   * @return the woy
   */
  @Column(precision = 2)
  public Integer getWoy() {
    return woy;
  }

  /**
   * @param weekOfYear
   *          the woy to set
   */
  public void setWoy(Integer weekOfYear) {
    this.woy = weekOfYear;
  }

  /**
   * @return the value as a LocalDate, or null if unknown
   */
  public LocalDate toLocalDate() {
    switch (getType()) {
    case DATE:
      return new LocalDate(year, month, dom);
    case MONTH:
      return new LocalDate(year, month, 1);
    case YEAR:
      return new LocalDate(year, 1, 1);
    case UNKNOWN:
      return null;
    }
    return null;
  }

  /**
   * @param otherDate
   * @return true if both values have the same text form
   */
  public boolean equals(DateMonthYear otherDate) {
    // An overload, not an override: it is chosen only when the argument's static type is
    // DateMonthYear. Two values of unknown type compare equal.
    boolean equals = false;

    String date1 = toString() == null ? "" : toString();
    String date2 = otherDate.toString() == null ? "" : otherDate.toString();

    if (date1.equals(date2)) {
      equals = true;
    }
    return equals;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof DateMonthYear))
      return false;
    DateMonthYear that = (DateMonthYear) obj;
    // When both sides hold a date, only the dates are compared, so dow and woy never take part in
    // equality.
    if (null != this.date && null != that.date)
      return ObjectUtils.equals(this.date, that.date);
    return ObjectUtils.equals(this.year, that.year) && ObjectUtils.equals(this.month, that.month)
        && ObjectUtils.equals(this.dom, that.dom) && ObjectUtils.compareObject(this.date, that.date) == 0;
  }

  @Override
  public int hashCode() {
    // Agrees with equals: when a date is set, it alone feeds the hash.
    if (null != date)
      return 31 + (19 * date.hashCode());

    int h = 0;
    h = 31 * h + (17 * ObjectUtils.hash(this.year));
    h = 31 * h + (17 * ObjectUtils.hash(this.month));
    h = 31 * h + (17 * ObjectUtils.hash(this.dom));
    return h;
  }

}
