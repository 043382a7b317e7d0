package net.sf.elvavex.tools.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses durations.
 */
public class DurationFormater
{

    /** HHMMSS Format */
    public final static ThreadLocal<SimpleDateFormat> HHMMSSDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // When formatting, hours are padded to five digits. When parsing, leniency lets hours
            // past 23 roll into later days, so "25:00:00" still gives 25 hours.
            return new SimpleDateFormat("HHHHH:mm:ss");
        }
    };

    /**
     * Parsed once from "00:00:00" in the default zone. Subtracting it cancels the zone offset, so
     * "01:30:00" gives 5,400,000.
     */
    private static Long baseDate = null;

    private final static long millisInMinute = 1000l * 60;

    private final static long millisInHour = 1000l * 3600;

    /**
     * Formats a duration given in milliseconds.
     * 
     * @param durationInMillis the duration in milliseconds
     * @return the duration in the format [HH:MM:SS,mmm]
     */
    public static String getDurationString(double durationInMillis)
    {
        // The cast truncates the fraction: 1234.9 becomes 1234.
        return getDurationString((long) durationInMillis);
    }

    public static String getDurationString(long durationInMillis)
    {
        // Hours are not capped at 24. Example: 3,723,456 ms gives "01:02:03,456".
        int h = (int) (durationInMillis / millisInHour);
        durationInMillis = durationInMillis - (h * millisInHour);
        int m = (int) (durationInMillis / millisInMinute);
        durationInMillis = durationInMillis - (m * millisInMinute);
        int s = (int) (durationInMillis / 1000);
        durationInMillis = durationInMillis - (s * 1000);
        int millis = (int) (durationInMillis);

        String hS = (h == 0) ? "00"
                : get2DigitNumber(h);
        String mS = get2DigitNumber(m);
        String sS = get2DigitNumber(s);
        String millisS = get3DigitNumber(millis);
        return hS + ":" + mS + ":" + sS + "," + millisS;
    }

    public static String getDurationStringFromMinutes(long durationInMinutes)
    {

        int h = (int) (durationInMinutes / 60);
        // Example: 125 minutes gives "02:05:00,000".
        int m = (int) (durationInMinutes - (h * 60L));

        String hS = (h == 0) ? "00"
                : get2DigitNumber(h);
        String mS = get2DigitNumber(m);
        String sS = "00";
        String millisS = "000";
        return hS + ":" + mS + ":" + sS + "," + millisS;
    }

    /**
     * Parses a duration in the format [HH:MM:SS] and converts it to milliseconds.
     * 
     * @param text the duration to parse
     * @return the duration, in milliseconds
     * @throws ParseException if the duration could not be parsed
     */
    public static Long parseDuration(final String text)
            throws ParseException
    {
        SimpleDateFormat format = HHMMSSDateFormat.get();
        if (baseDate == null)
        {
            baseDate = format.parse("00:00:00").getTime();
        }
        final Date parse = format.parse(text);
        return new Long(parse.getTime() - baseDate);
    }

    /**
     * Adds a leading zero if the number has a single digit
     */
    public static String get2DigitNumber(int number)
    {
        String s = Long.toString(number);
        // Numbers of 10 or more are returned as they are, so hours can exceed two digits.
        return (number < 10) ? "0" + s : s;
    }

    public static String get3DigitNumber(int number)
    {
        String s = Long.toString(number);
        return (number < 100) ? ((number < 10) ? "00" + s : "0" + s) : s;
    }

    /**
     * Formats a duration given in milliseconds as "(x) heure(s) et (y)minute(s)"
     */
    public static String getDurationInHoursMinutes(long durationInMillis)
    {
        // Seconds and milliseconds are dropped. Hours are left out when zero. Example: 5,400,000
        // gives "1 heure(s) et 30minute(s)".
        int h = (int) (durationInMillis / millisInHour);
        durationInMillis = durationInMillis - (h * millisInHour);
        int m = (int) (durationInMillis / millisInMinute);

        String hS = (h == 0) ? "" : h + " heure(s) et ";
        String mS = m + "minute(s)";
        return hS + mS;
    }
}
