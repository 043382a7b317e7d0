/*
 * Converts between java.util.Date and the java.time types LocalDate, LocalTime and LocalDateTime
 * through one shared instance. Most conversions format the value as text with one formatter and
 * parse it back with the matching formatter for the same pattern, so only the fields in that
 * pattern survive. The toUTC methods instead compute epoch milliseconds directly. The fill methods
 * overwrite fields of an existing Date in place.
 */
package net.sf.elvavex.tools.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Converts between java.util.Date and java.time values
 * 
 */
public class JavaTimeConverter
{
    private final static String DATE_FORMAT_PATTERN = "yyyy.MM.dd";

    private final static String DATETIME_FORMAT_PATTERN = DATE_FORMAT_PATTERN + " HH:mm:ss";

    private final static String TIME_FORMAT_PATTERN = "HH:mm:ss";

    private final static SimpleDateFormat DATE_FORMAT_OLD = new JodaSimpleDateFormat(DATE_FORMAT_PATTERN);
    private final static DateTimeFormatter DATE_FORMAT_NEW = DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN);
    private final static SimpleDateFormat DATETIME_FORMAT_OLD = new JodaSimpleDateFormat(DATETIME_FORMAT_PATTERN);
    private final static DateTimeFormatter DATETIME_FORMAT_NEW = DateTimeFormatter.ofPattern(DATETIME_FORMAT_PATTERN);
    private final static SimpleDateFormat TIME_FORMAT_OLD = new JodaSimpleDateFormat(TIME_FORMAT_PATTERN);
    private final static DateTimeFormatter TIME_FORMAT_NEW = DateTimeFormatter.ofPattern(TIME_FORMAT_PATTERN);
    private final static JavaTimeConverter INSTANCE = new JavaTimeConverter();
    private final static long ONEDAY_IN_MS = 24 * 60 * 60 * 1000L;

    public static JavaTimeConverter getInstance()
    {
        return INSTANCE;
    }

    public LocalTime timeFrom(final Date date)
    {
        // The pattern has no fraction of a second, so the milliseconds of the Date are dropped.
        return LocalTime.parse(TIME_FORMAT_OLD.format(date), TIME_FORMAT_NEW);
    }

    public Date toUTCTime(final LocalTime time)
    {
        // The time lands on the epoch day in UTC: 01:30:00 is 5,400 seconds, so the result is
        // 5,400,000 ms.
        return new Date(1000L * time.toSecondOfDay());
    }

    public Date toTime(final LocalTime time)
    {
        try
        {

            return TIME_FORMAT_OLD.parse(time.format(TIME_FORMAT_NEW));
        }
        catch (ParseException e)
        {
            // Wraps the checked ParseException so that callers need not declare it.
            throw new IllegalArgumentException(e);
        }
    }

    public void fillTime(final Date destDate, final LocalTime time)
    {
        destDate.setHours(time.getHour());
        destDate.setMinutes(time.getMinute());
        destDate.setSeconds(time.getSecond());
    }

    public LocalDate dateFrom(final Date date)
    {
        return LocalDate.parse(DATE_FORMAT_OLD.format(date), DATE_FORMAT_NEW);
    }

    public Date toUTCDate(final LocalDate date)
    {
        // Gives midnight UTC of the given day with no time-zone shift. For example, epoch day 2
        // (1970-01-03) gives 172,800,000 ms.
        return new Date(ONEDAY_IN_MS * date.toEpochDay());
    }

    public Date toDate(final LocalDate date)
    {
        try
        {

            return DATE_FORMAT_OLD.parse(date.format(DATE_FORMAT_NEW));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public void fillDate(final Date destDate, final LocalDate date)
    {
        // The day is set to 1 first so that changing the month cannot overflow. On 31 January,
        // setting the month straight to February would roll the date into March.
        destDate.setDate(1);
        // Date counts years from 1900 and months from 0, hence the two offsets.
        destDate.setYear(date.getYear() - 1900);
        destDate.setMonth(date.getMonthValue() - 1);
        destDate.setDate(date.getDayOfMonth());
    }

    public LocalDateTime datetimeFrom(final Date date)
    {
        return LocalDateTime.parse(DATETIME_FORMAT_OLD.format(date), DATETIME_FORMAT_NEW);
    }

    public Date toUTCDatetime(final LocalDateTime date)
    {
        return new Date(date.toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    public Date toDatetime(final LocalDateTime date)
    {
        try
        {
            return DATETIME_FORMAT_OLD.parse(date.format(DATETIME_FORMAT_NEW));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
