/*
 * Holds one filter bound pair: a start and an end, either of which may be missing, plus an id that
 * defaults to -1. The setters trim input and turn blank strings into null, so null is the only
 * missing state the other methods test. getCode and getDescription give a single value when one
 * side is missing and a range otherwise. A bound starting with ?= marks a value to be entered:
 * hasInput detects it and the input-label getters strip the prefix.
 */
package net.sf.fenrorio.cube.query;

import java.io.Serializable;
import java.util.Map;

import net.sf.fenrorio.warehouse.Field;

public class FilterConstraint implements Serializable
{
  static final long   serialVersionUID = 270277;

  private String      end;

  private int         id               = -1;

  private String      start;

  public FilterConstraint(final String start, final String end)
  {
    setStart(start);
    setEnd(end);
  }

  public FilterConstraint()
  {
  };

  public FilterConstraint(final String start)
  {
    setStart(start);
  }

  public String getEnd()
  {
    return end;
  }

  public String getStart()
  {
    return start;
  }

  public void setStart(String value)
  {
    if (value != null)
    {
      // For example, " 2005 " is stored as 2005 and "   " becomes null.
      value = value.trim();
      if (value.length() == 0)
        value = null;
    }
    this.start = value;
  }

  public void setEnd(String value)
  {
    if (value != null)
    {
      value = value.trim();
      if (value.length() == 0)
        value = null;
    }
    this.end = value;
  }

  public String getCode()
  {
    String d = "";
    // With both bounds the code is 2004->2005; with one bound it is that value alone; with none it
    // is an empty string.
    if (start != null && end != null)
      d = start + "->" + end;
    else if (start != null)
      d = start;
    else if (end != null)
      d = end;
    return d;
  }

  /**
   * 
   * @param field
   * @param descs
   * @param filterConstraintsParameters
   *          map of FilterConstraint (this) -> String [begin,end] : can be used to "overwrite" data. Used for ?= requests
   * @return the description of this constraint
   */
  public String getDescription(final Field field, final FieldValuesCache descs, final Map filterConstraintsParameters)
  {
    String d = "";
    String val1 = start;
    String val2 = end;
    // Overrides are read as a two-element array [start, end]. A null element keeps the stored
    // bound, so only the supplied sides are replaced.
    if (filterConstraintsParameters != null && filterConstraintsParameters.containsKey(this))
    {
      String[] vals = (String[]) filterConstraintsParameters.get(this);
      if (vals[0] != null)
        val1 = vals[0];
      if (vals[1] != null)
        val2 = vals[1];
    }
    // Labels come from the cache; a value it doesn't know passes through unchanged.
    if (descs != null)
    {
      if (val1 != null)
        val1 = descs.getLabel(field, val1);
      if (val2 != null)
        val2 = descs.getLabel(field, val2);
    }

    // With both sides the text is De followed by the start label, à, and the end label; values 01
    // and 03 cached as 01-Jan and 03-Mar give De 01-Jan à 03-Mar.
    if (val1 != null && val2 != null)
    {
      d = "De " + val1 + " à " + val2;
    }
    else if (val1 != null)
      d = val1;
    else if (val2 != null)
      d = val2;
    return d;
  }

  public int getId()
  {
    return id;
  }

  public void setId(final int id)
  {
    this.id = id;
  }

  public boolean hasInput()
  {
    // A ?= prefix on either bound is enough.
    if (start != null && start.startsWith("?="))
      return true;
    if (end != null && end.startsWith("?="))
      return true;
    return false;
  }

  public String getStartInputLabel()
  {
    if (start != null && start.startsWith("?="))
    {
      // Drops the two-character prefix, so ?=Year yields Year and a bare ?= yields an empty
      // string.
      return start.substring(2, start.length());
    }

    return null;
  }

  public String getEndInputLabel()
  {
    if (end != null && end.startsWith("?="))
    {
      // The end bound is stripped the same way; the result is null when end is missing or has no
      // prefix.
      return end.substring(2, end.length());
    }

    return null;
  }
}
