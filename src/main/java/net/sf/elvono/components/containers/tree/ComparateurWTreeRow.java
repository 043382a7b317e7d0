/*
 * Orders tree rows by the value of the first measure in the column named "sum", smallest first.
 */
package net.sf.elvono.components.containers.tree;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Iterator;

import net.sf.elvono.components.primitives.number.WBigDecimalField;

public class ComparateurWTreeRow implements Comparator<WTreeRow> {

    @Override
    public int compare(WTreeRow row1, WTreeRow row2) {

        // A row with no "sum" column compares as zero.
        WBigDecimalField total = new WBigDecimalField("total", new BigDecimal(0));
        WBigDecimalField total2 = new WBigDecimalField("total2", new BigDecimal(0));

        Iterator<WTreeColumn> it = row1.columns();
        while (it.hasNext()) {
            WTreeColumn col = it.next();
            // If a row has several "sum" columns, the last one wins. Its first measure is cast to
            // WBigDecimalField, so another measure type throws ClassCastException.
            if (col.getName().equals("sum")) {
                total = (WBigDecimalField) col.measures().next();
            }
        }
        Iterator<WTreeColumn> it2 = row2.columns();
        while (it2.hasNext()) {
            WTreeColumn col2 = it2.next();
            if (col2.getName().equals("sum")) {
                total2 = (WBigDecimalField) col2.measures().next();
            }
        }
        // A null input value in the first row throws NullPointerException from compareTo.
        return total.getInputValue().compareTo(total2.getInputValue());
    }

}
