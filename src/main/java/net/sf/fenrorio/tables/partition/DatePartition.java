/*
 * Builds a monthly range partitioning on one date column, with TO_DATE('dd/MM/yyyy') upper bounds
 * from begin_year through end_year inclusive. The constructor checks the years and then runs init.
 * init adds a MIN partition below January 1 of begin_year, then one partition per stepped month,
 * then a MAXVALUE catch-all, so the keys come out in ascending bound order.
 */
package net.sf.fenrorio.tables.partition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sf.fenrorio.interfaces.Column;

public class DatePartition extends PartitionRange {
  static final long serialVersionUID=1L;
  private final int begin_year;
  private final int end_year;
  private int month_increment = 1;
  

  public DatePartition(Column time_id, int begin_year, int end_year) {
    this(time_id,begin_year,end_year,1);
  }
 
  public DatePartition(Column time_id, int begin_year, int end_year, int month_increment) {
    super(time_id);
    this.begin_year = begin_year;
    this.end_year = end_year;
    this.month_increment=month_increment;
    // Equal years are rejected, so at least two calendar years are generated.
    if (begin_year >= end_year) {
      throw new RuntimeException("begin_year>=end_year");
    }
    init();
  }

  private void init() {
    DateFormat localDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    GregorianCalendar gc = new GregorianCalendar();

    gc.set(Calendar.YEAR, begin_year);
    gc.set(Calendar.MONTH, 0);
    gc.set(Calendar.DAY_OF_MONTH, gc.getMinimum(Calendar.DAY_OF_MONTH));
    addPartition("MIN", "TO_DATE('" + localDateFormat.format(gc.getTime()) + "','DD/MM/YYYY')", "P_MIN");

    for (int a = begin_year; a <= end_year; a++) {
      gc.set(Calendar.YEAR, a);
      // With month_increment 3 the months visited are 1, 4, 7 and 10.
      for (int m = 1; m <= 12; m+=this.month_increment) { 
        gc.set(Calendar.MONTH, m - 1);
        gc.set(Calendar.DAY_OF_MONTH, gc.getMinimum(Calendar.DAY_OF_MONTH));
        String monthC = "" + m;
        if (m < 10)
          monthC = "0" + monthC;
        // The bound is the first day of the next month, so 2020_12 gets 01/01/2021. Since that
        // rolls the year, the outer loop sets the year again on each pass.
        gc.add(Calendar.MONTH, 1);
        // Months 1-4 map to a_P1, 5-8 to a_P2 and 9-12 to a_P3.
        String tableSpace = a + "_P" + ((m - 1) / 4 + 1);
        addPartition(a + "_" + monthC, "TO_DATE('" + localDateFormat.format(gc.getTime()) + "','DD/MM/YYYY')", tableSpace);
      }// per month
    }// per year
    addPartition("DEFAULT", "MAXVALUE", "P_MAX");
  }

}
