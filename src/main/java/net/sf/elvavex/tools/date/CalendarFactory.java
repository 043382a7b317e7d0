package net.sf.elvavex.tools.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTimeUtils;

/**
 * Factory creant des Calendar, avec un décalage possible dans le temps par rapport au temps système.
 * 
 * Le décalage dans le temps est calculé par rapport à un {@link java.util.Calendar} passé en paramètre.<br>
 * 
 * Le décalage dans le temps intervient dans la création des autres Calendar (today, yesterday, tomorrow, after tomorrow)<br>
 * <p>
 * Exemple :
 * <code>setBase(new GregorianCalendar(2010,2,13,13,01,02));<br></code>
 * sera renvoyé :<br>
 * <code>yesterday==>12/03/2010<br>
 * today   ==>13/03/2010 00:00<br>
 * now   ==>13/03/2010 13:01:02<br>
 * tomorrow==>14/03/2010<br>
 * after tomorrow==>15/03/2010<br>
 * </code>
 * 
 * </p><p>
 * La date de base doit être passée à la méthode setBase, et réinitialisée via appel à la méthode resetBase()<br>
 * La méthode getToday() retournera le temps système si aucune date de base n'a été définie
 * </p>
 */
public class CalendarFactory {

  /**
   * La locale utilisée.
   * 
   * <p>
   * Par défaut, Locale.FRENCH
   * </p>
   * Sera initialisée par la méthode setBase si nécessaire.
   */
  private static Locale locale = Locale.FRENCH;

  /**
   * Renvoie la date et l'heure du temps courant avec le décalage dans le temps défini dans l'objet.
   * 
   * @param newLocale
   *          : la locale à utiliser. Sera utilisée la locale de la factory si null
   * @return la date et l'heure courantes, décalées
   */
  public static Calendar getNow(Locale newLocale) {
    // Temps courant mis au format objet Calendar
    Calendar now = new GregorianCalendar(newLocale == null ? locale : newLocale);
    // The offset is subtracted on every call, so the clock keeps running from the base. For
    // example, setBase with a base one hour before system time stores 3,600,000 ms, and every
    // later call returns system time minus one hour.
    now.setTimeInMillis(now.getTimeInMillis() - timeDifference);
    return now;
  }

  /**
   * Renvoie la date et l'heure du temps courant avec le décalage dans le temps défini dans l'objet.
   * 
   * @return la date et l'heure courantes, décalées
   */
  public static Calendar getNow() {
    // Uses the factory locale, which setBase replaces. The locale only changes week rules such as
    // the first day of the week, not the time zone.
    return getNow(locale);
  }

  /**
   * Différence de temps servant de référence pour la compute de la date Système.
   * <p>
   * Initialisée via la méthode setBase(), réinitialisée via la méthode resetBase()
   * </p>
   * <p>
   * Par défaut, la différence de temps est initialisée à 0
   * </p>
   */
  private static long timeDifference = 0;

  /**
   * Met en place une date de référence pour la règle de gestion du décalage dans le temps.
   * 
   * Utilisée pour recaler le temps système sur un axe donné, comme celui utilisé en test par exemple
   * 
   * La date sera utilisée comme référence dans la création des Calendar avec un décalage dans le temps
   * 
   * @param baseCalendar
   *          la date de référence; si null, le décalage est remis à 0
   * @param baseLocale
   *          la locale utilisée par défaut; Locale.getDefault() si null
   */
  public static void setBase(Calendar baseCalendar, Locale baseLocale) {
    // Initialisation de la locale par défaut.
    locale = baseLocale == null ? Locale.getDefault() : baseLocale;
    // timeDifference is system time minus the base, so it is positive when the base lies in the
    // past. A null base sets it to 0, and getNow then returns the system time.
    if (baseCalendar == null) {
      timeDifference = 0;
    } else {
      // Calendar courant dans la locale définie
      Calendar now = new GregorianCalendar(locale);
      // Compute de la différence de temps entre now et baseCalendar
      timeDifference = now.getTimeInMillis() - baseCalendar.getTimeInMillis();
    }
    if (timeDifference != 0)
      DateTimeUtils.setCurrentMillisOffset(-timeDifference);
    else
      DateTimeUtils.setCurrentMillisSystem();
  }

  /**
   * Met en place une date de référence pour la règle de gestion du décalage dans le temps.
   * 
   * @see #setBase(Calendar, Locale)
   */
  public static void setBase(Calendar baseCalendar) {
    // Replaces the factory locale with the JVM default instead of keeping the one set earlier.
    setBase(baseCalendar, Locale.getDefault());
  }

  // Date du jour

  /**
   * Renvoie la date du jour sous la forme d'un objet {@link java.util.Calendar}
   * 
   * @param newLocale
   *          : la locale à utiliser pour créer le Calendar.<br>
   *          Ne doit pas normalement pas servir, mais permet de le tester plus facilement depuis les tests de cette
   *          classe
   * @return Le jour courant, à 00:00:00
   */
  public static Calendar getToday(Locale newLocale) {
    // Temps du jour mis au format objet Calendar
    Calendar today = getNow(newLocale);
    // The time is cleared in the default time zone, because the locale does not pick the zone.
    // Near midnight the result is the shifted day, not the system day.
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    return today;
  }

  /**
   * Renvoie la date du jour sous la forme d'un objet {@link java.util.Calendar}
   * 
   * @return Le jour courant, à 00:00:00
   */
  public static Calendar getToday() {
    return getToday(locale);
  }

  /**
   * Renvoie la date de la veille sous la forme d'un objet {@link java.util.Calendar}
   * 
   * @return le jour précédent, à 00:00:00
   */
  public static Calendar getYesterday() {
    return getYesterday(locale);
  }

  /**
   * Renvoie la date du lendemain sous la forme d'un objet {@link java.util.Calendar} avec la locale spécifiée.
   * 
   * @param newLocale
   *          la locale utilisée pour créer les Calendar. la locale de la factory sera utilisée si null
   * @return le lendemain, à 00:00
   */
  public static Calendar getTomorrow(Locale newLocale) {
    // Temps du jour mis au format objet Calendar
    Calendar today = getNow(newLocale);
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    // Truncating before adding keeps the result at midnight. The add rolls over month and year
    // ends, so 31/12/2010 gives 01/01/2011.
    today.add(Calendar.DATE, +1);
    return today;
  }

  /**
   * Renvoie la date de la veille sous la forme d'un objet {@link java.util.Calendar} avec la locale spécifiée.
   * 
   * @param newLocale
   *          la locale utilisée pour créer les Calendar. la locale de la factory sera utilisée si null
   * @return la veille, à 00:00
   */
  public static Calendar getYesterday(Locale newLocale) {
    // Temps du jour mis au format objet Calendar
    Calendar today = getNow(newLocale);
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    today.add(Calendar.DATE, -1);
    return today;
  }

  /**
   * Renvoie la date de demain sous la forme d'un objet {@link java.util.Calendar}
   * 
   * @return le lendemain, à 00:00
   */
  public static Calendar getTomorrow() {
    return getTomorrow(locale);
  }

  /**
   * Renvoie la date du lendemain du lendemain, sous la forme d'un objet {@link java.util.Calendar}.
   * 
   * @return le lendemain du lendemain, à 00:00
   */
  public static Calendar getAfterTomorrow() {
    // Temps du jour mis au format objet Calendar
    Calendar today = getNow(locale);
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    today.add(Calendar.DATE, +2);
    return today;
  }

  /**
   * Réinitialise le temps système
   */
  public static void resetBase() {
    // Also resets the factory locale to the JVM default.
    setBase(null);
  }

  /**
   * Compare uniquement la date, pas l'heure
   * 
   * @param aDate
   *          1ère date à comparer
   * @param anotherDate
   *          2eme date à comparer
   * @return 0 si égal, un nombre <0 si aDate avant anotherDate, un nombre >0 sinon
   */
  public static int compareDateOnly(Date aDate, Date anotherDate) {
    // Calendar.getInstance applies neither the factory locale nor the time shift. Both dates are
    // cut to midnight in the default time zone before comparing.
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(aDate);
    cal1.set(Calendar.HOUR_OF_DAY, 0);
    cal1.set(Calendar.MINUTE, 0);
    cal1.set(Calendar.SECOND, 0);
    cal1.set(Calendar.MILLISECOND, 0);

    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(anotherDate);
    cal2.set(Calendar.HOUR_OF_DAY, 0);
    cal2.set(Calendar.MINUTE, 0);
    cal2.set(Calendar.SECOND, 0);
    cal2.set(Calendar.MILLISECOND, 0);

    return cal1.compareTo(cal2);
  }

  /**
   * Counts days by stepping date1 forward until it is no longer before date2, so a partial day
   * counts as one: 01/03 10:00 to 03/03 09:00 gives 2. Returns 0 when date1 is not before date2.
   * The loop runs once per day, so its time grows with the gap.
   */
  private static int getOffset(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);

    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);

    int offset = 0;
    while (cal1.before(cal2)) {
      cal1.add(Calendar.DAY_OF_YEAR, +1);
      offset++;
    }
    return offset;
  }

  /**
   * Déplace la date passée en 3eme paramètre du nombre de jours séparant le 1er paramètre du 2eme paramètre.
   * 
   * @param date1
   *          La date qui servira de référence
   * @param date2
   *          La date qui sera la nouvelle date de référence
   * @param dateToMove
   *          La date à déplacer
   * @return dateToMove décalée du nombre de jours entre date1 et date2
   */
  public static Date move(Date date1, Date date2, Date dateToMove) {
    // Equal dates take the else branch and give 0. A date1 after date2 gives a negative shift.
    int offSet = 0;
    if (date1.before(date2)) {
      // date1 avant date2
      offSet = getOffset(date1, date2);

    } else {
      // date1 après date2
      offSet = -getOffset(date2, date1);

    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(dateToMove);
    // The time of day of dateToMove is kept, and the addition rolls across year ends.
    cal.add(Calendar.DAY_OF_YEAR, offSet);
    return cal.getTime();
  }

  public static String infoDuJour() {
    // Reads the system clock and the default locale directly, so setBase has no effect here.
    SimpleDateFormat sdf = new SimpleDateFormat("  EEEE d MMMMM yyyy,   'Semaine' w");
    return sdf.format(new Date());
  }

  public static void main(String[] args) {
    System.out.println(infoDuJour());
  }

  public static Integer getCurrentYear() {
    return getToday().get(Calendar.YEAR);
  }

  public static Date getFirstDateOfCurrentYear() {
    Calendar cal = getToday();
    cal.set(Calendar.DAY_OF_YEAR, 1);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    return cal.getTime();
  }

  public static java.util.Calendar getFirstDayOfYear(Integer annee) {
    java.util.Calendar cal = getToday();
    cal.set(Calendar.DAY_OF_YEAR, 1);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    cal.set(Calendar.YEAR, annee.intValue());
    return cal;
  }

  /**
   * Month 12 is past December, so the lenient calendar rolls it to January of the next year, and
   * one day back gives 31 December. For 2010: 01/01/2011, then 31/12/2010.
   */
  public static java.util.Calendar getLastDayOfYear(Integer annee) {
    java.util.Calendar cal = getToday();
    cal.set(Calendar.YEAR, annee.intValue());
    cal.set(Calendar.MONTH, 12);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.add(Calendar.DAY_OF_YEAR, -1);
    return cal;
  }

  /**
   * month is 1-based (1 = January). The time is 00:00, taken from getToday.
   */
  public static java.util.Calendar getFirstDayOfMonth(int month, int year) {
    java.util.Calendar cal = getToday();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.YEAR, year);
    return cal;
  }

  public static java.util.Calendar getLastDayOfMonth(int month, int year) {
    java.util.Calendar cal = getToday();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    // month - 1 + 1 is the zero-based index of the following month, and 12 rolls into January of
    // year + 1. For month 2 of 2012: 01/03/2012, then 29/02/2012.
    cal.set(Calendar.MONTH, month - 1 + 1);
    cal.set(Calendar.YEAR, year);
    cal.add(Calendar.DATE, -1);
    return cal;
  }

  public static java.util.Calendar getLastDayOfMonth(Date date) {
    // setTime replaces today's midnight, so the input's time of day is kept.
    java.util.Calendar cal = getToday();
    cal.setTime(date);
    // Day 1 is set before adding the month so the add cannot clamp. From 31/01, adding the month
    // first would land on the last day of February.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.add(Calendar.MONTH, +1);
    cal.add(Calendar.DATE, -1);
    return cal;
  }

  public static java.util.Calendar getFirstDayOfMonth(Date date) {
    java.util.Calendar cal = getToday();
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    return cal;
  }

  public static Integer getCurrentWeek() {
    // Week numbering follows the factory locale's first day of week and minimal days in the first
    // week.
    return getToday().get(Calendar.WEEK_OF_YEAR);
  }

  public static Integer getCurrentMonth() {
    // Calendar months are zero-based; adding 1 gives 1 for January.
    return getToday().get(Calendar.MONTH) + 1;
  }

  public static Date getLastDayOfCurrentYear() {
    return getLastDayOfYear(getCurrentYear()).getTime();
  }

  /**
   * Both bounds are inclusive: a time equal to first or last returns true.
   */
  public static boolean contains(Date first, Date last, Date time) {
    if (time.before(first)) {
      return false;
    }
    if (time.after(last)) {
      return false;
    }
    return true;
  }

  public static Calendar getPrevMonth() {
    Calendar cal = getToday();
    cal.add(Calendar.MONTH, -1);
    return cal;
  }

  public static Integer getMonth(Integer annee, Integer week) {
    java.util.Calendar cal = getToday();
    cal.set(Calendar.YEAR, annee.intValue());
    cal.set(Calendar.WEEK_OF_YEAR, week.intValue());
    // Unlike getCurrentMonth, returns the zero-based Calendar month, 0 for January.
    return cal.get(Calendar.MONTH);
  }

  /**
   * Uses the default time zone and locale, without the factory shift.
   */
  public static Calendar trunc(Date date) {
    Calendar c = new GregorianCalendar();
    c.setTime(date);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }
}
