/*
 * Caches, for each field's column name, an ordered map from a value to its display label, built
 * from a two-column Result. Label lookups read this map. A field must be passed to addData before
 * getLabel, getMap or hasLabel find anything; until then they return the raw value, an empty map
 * or false. Fields with the same column name share one entry, and the last addData call for it
 * wins.
 */
package net.sf.fenrorio.cube.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.warehouse.Field;

/**
 * this class contains all data for all fields.
 * 
 */
public class FieldValuesCache
{
  // Map<column name,Map<id,Description>> :
  private Map<String, Map<String, String>> result = null;

  public FieldValuesCache()
  {
    result = new HashMap();
  }

  public void addData(final Field field, final Result data)
  {
    // LinkedHashMap keeps the input placeholder first, then the rows in result order.
    final Map<String, String> values = new LinkedHashMap();

    // The placeholder maps to itself, so its label equals its key; its ?= prefix is the same one
    // FilterConstraint treats as a value to be entered.
    String val = "?= Entrer une valeur";
    values.put(val, val);

    for (int i = 0; i < data.getRowCount(); i++)
    {
      final String value = data.getString(i, 0);
      final String description = data.getString(i, 1);
      // Column 0 is the key and column 1 the description, so value A with description Alpha gives
      // label A-Alpha. A repeated value overwrites the earlier label but keeps its first position.
      values.put(value, value + "-" + description);
    }
    result.put(field.getColumn().getName(), values);

  }

  public String getLabel(final Field field, final String value)
  {
    Map values = result.get(field.getColumn().getName());
    if (values == null)
      return value;
    if (!values.containsKey(value))
      return value;
    return (String) values.get(value);
  }

  public Map<String, String> getMap(final Field field)
  {
    final Map<String, String> values = result.get(field.getColumn().getName());
    if (values != null)
      return values;
    return Collections.emptyMap();
  }

  public boolean hasLabel(final Field field)
  {
    Map values = result.get(field.getColumn().getName());
    if (values == null)
      return false;
    return true;
  }

  public void clear()
  {
    if (result != null)
      result.clear();
    result = null;
  }
}
