/*
 * Range partitioning on one year column. It adds a MIN partition below begin_year, one partition
 * per year, each named after and stored in its year with the next year as its bound, and a
 * MAXVALUE catch-all in P_MAX.
 */
package net.sf.fenrorio.tables.partition;

import net.sf.fenrorio.interfaces.Column;

public class YearPartitionByRange extends PartitionRange {
  static final long serialVersionUID=1L;

  private final int begin_year;
  private final int end_year;

  
  public YearPartitionByRange(Column year, int begin_year, int end_year) {
    super(year);
    this.begin_year = begin_year;
    this.end_year = end_year;
    if (begin_year>end_year) {
      throw new RuntimeException("begin_year>=end_year");
    }
    init();
  }

  private void init() {
    addPartition("MIN", ""+begin_year, "P_MIN");
    // For 2020 to 2021 this gives 2020<2021 and 2021<2022.
    for (int year = begin_year+1; year <= (end_year+1); year++){
      String pname="" + (year-1);
      String pvalue = "" + year;
      String ptbs = pname; 
      addPartition(pname, pvalue, ptbs);
    }
    addPartition("DEFAULT", "MAXVALUE", "P_MAX");
  }
  
}
