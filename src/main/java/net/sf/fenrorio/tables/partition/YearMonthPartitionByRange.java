/*
 * Two-level layout: range partitions by year on the year column, each holding a list
 * sub-partitioning by month. init adds a MIN partition below begin_year with no sub-partitions. It
 * then adds one partition per year with a month list, and a MAXVALUE partition whose months all go
 * to P_MAX. dateColumn is only stored for its getter.
 */
package net.sf.fenrorio.tables.partition;

import net.sf.elvavex.tools.text.StringFormat;
import net.sf.fenrorio.interfaces.Column;

public class YearMonthPartitionByRange extends PartitionRange {
static final long serialVersionUID=1L;

  private final int begin_year;
  private final int end_year;
  private final Column dateColumn;

  public YearMonthPartitionByRange(Column year,Column month, int begin_year, int end_year) {
    this(year,month,begin_year, end_year,null);
  }
  
  public YearMonthPartitionByRange(Column year,Column month, int begin_year, int end_year,Column dateColumn) {
    super(year);
    this.dateColumn=dateColumn;
    this.begin_year = begin_year;
    // Stored one past the requested year, so the loop in init reaches the last requested year.
    this.end_year = end_year+1;
    if (begin_year > end_year) {
      throw new RuntimeException("begin_year>end_year");
    }
    init(month);
  }

  private void init(Column monthColumn) {
    addPartition("MIN", ""+begin_year, "P_MIN");
    // For 2020 to 2021 this gives MIN<2020, 2020<2021, 2021<2022, then DEFAULT.
    for (int year = begin_year+1; year <= end_year; year++) { // partition named X-1 holds values less than X
        String pname="" + (year-1);
        String pvalue = "" + year;
        // Year partitions are flagged as less-than conditions; MIN uses the tablespace form, so
        // its flag stays false.
        addPartition(pname, pvalue, buildMonthSupbartition(monthColumn,year),true);
    }// per year
    addPartition("DEFAULT", "MAXVALUE", buildMonthSupbartition(monthColumn,"MAX","P_MAX"),true);
  }

  public PartitionList buildMonthSupbartition(Column monthColumn, int year) {
    PartitionList subPartition = new PartitionList(monthColumn); 
    for (int m = 1; m <= 12; m++) {
      // Takes the bound year, so names and tablespaces use year-1. Months 1-4 go to P1, 5-8 to P2
      // and 9-12 to P3, for example 2020P2.
      String tablespaceName = (year - 1) + "P" + ((m - 1) / 4 + 1);
      subPartition.addPartition( (year - 1) +"_"+ StringFormat.formatToStringRightJustify(""+m, 2, '0'),m, tablespaceName );
    }// per month
    return subPartition;
  }

  public PartitionList buildMonthSupbartition(Column monthColumn,String partitionName,String tablespaceName) {
    PartitionList subPartition = new PartitionList(monthColumn); 
    for (int m = 1; m <= 12; m++) {
      subPartition.addPartition( partitionName +"_"+ StringFormat.formatToStringRightJustify(""+m, 2, '0'),m, tablespaceName );
    }// per month
    return subPartition;
  }

  public Column getDateColumn() {
    return dateColumn;
  }
}
