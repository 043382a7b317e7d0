/*
 * Supplies key/label choices for a drop-down, built either from a query Result or from a plain
 * string array. getMap uses the Result when one was given and builds a new LinkedHashMap on each
 * call, so keys keep row order. isMap always answers true, which DynFieldMapper reads as a request
 * for a WChoiceField filled from getMap.
 */
package net.sf.elvono.extensions.secrupdt;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.fenrorio.data.Result;

public class ChoiceList
    implements ChoiceMode
{
    private boolean showId;
    private Result result = null;
    private String[] values = null;

    public ChoiceList(Result result, boolean showId) {
        this.result = result;
        setShowId(showId);
    }

    public ChoiceList(String[] values, boolean showId) {
        this.values = values;
        setShowId(showId);
    }

    public Map getMap() {
        if (result != null)
            return buildMap(result, isShowId());
        else
            return buildMap(values, isShowId());
    }

    /**
     * Each value serves as both key and label.
     */
    private Map<String,String> buildMap(String[] values, boolean showId) {
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        for (String value: values)
            map.put(value, value);
        return map;
    }

    /**
     * Keys come from column 0. With one column the label equals the key. With more columns,
     * columns 1 onward are joined by spaces and prefixed by the key and " - " when showId is set,
     * so row ("7","Paris","FR") gives 7 -> "7 - Paris FR". A result with no columns throws.
     */
    private Map<String,String> buildMap(Result result, boolean showId) {
        LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
        for (int r = 0; r < result.getRowCount(); r++)
        {
            if (result.getColumnCount() == 1)
            {
                map.put(result.getString(r, 0), result.getString(r, 0));
            }
            else if (result.getColumnCount() > 1)
            {
                StringBuffer sb = new StringBuffer();
                if (showId)
                    sb.append(result.getString(r, 0) + " - ");
                for (int i = 1; i < result.getColumnCount(); i++)
                {
                    if (i > 1)
                        sb.append(" ");
                    sb.append(result.getString(r, i));
                }
                map.put(result.getString(r, 0), sb.toString());
            }
            else
            {
                throw new RuntimeException("Malformed result");
            }
        }
        return map;
    }

    public boolean isShowId() {
        return showId;
    }

    public void setShowId(boolean showId) {
        this.showId = showId;
    }

    @Override
    public boolean isMap() {
        return true;
    }
}
