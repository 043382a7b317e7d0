/*
 * A ParseException that carries a distance in days and start and end strings. Its message embeds
 * these same values when it is built. The getters and setters expose them afterwards.
 */
package net.sf.fenrorio.cube.query;

import java.text.ParseException;

public class DurationException extends ParseException
{
  private static final long serialVersionUID = 1;

  private long distanceInDays;

  private String mStart;

  private String mEnd;

  public DurationException(final long distanceInDays, final String mStart, final String mEnd)
  {
    // The message includes the day count, both bounds and HTML tags; the parse error offset is
    // fixed at 0.
    super("Votre requête porte sur plus de " + distanceInDays + " jours. <br>Dans ce cas vous <b>devez</b> écrire les dates en utilisant uniqement les mois ou les années: " + mStart + " à " + mEnd, 0);
    // The fields are set after super() runs, and later setter calls change only the fields, never
    // the message already built.
    setDistanceInDays(distanceInDays);
    setMEnd(mEnd);
    setMStart(mStart);
  }

  public long getDistanceInDays()
  {
    return distanceInDays;
  }

  public void setDistanceInDays(final long distanceInDays)
  {
    this.distanceInDays = distanceInDays;
  }

  public String getMEnd()
  {
    return mEnd;
  }

  public void setMEnd(final String end)
  {
    mEnd = end;
  }

  public String getMStart()
  {
    return mStart;
  }

  public void setMStart(final String start)
  {
    mStart = start;
  }

}
