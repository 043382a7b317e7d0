/*
 * Groups years into a fixed number of list partitions by year modulo yearRotation, each with a
 * 12-month list sub-partitioning. init first gathers the years into a TreeMap keyed by remainder.
 * It then adds one partition per remainder in ascending key order. The partition name is the
 * remainder formatted to width 3 with '0', and the condition is the comma-joined years.
 */
package net.sf.fenrorio.tables.partition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import net.sf.elvavex.tools.text.StringFormat;
import net.sf.fenrorio.interfaces.Column;

public class YearMonthPartitionByRotatedList extends PartitionList {
static final long serialVersionUID=1L;
  
  private final int begin_year;
  private final int end_year;
  private final int yearRotation;

  public YearMonthPartitionByRotatedList(Column year,Column month, int begin_year, int end_year, int yearRotation) {
    super(year);
    this.begin_year = begin_year;
    this.end_year = end_year;
    this.yearRotation=yearRotation;
    if (begin_year > end_year) {
      // A single year is accepted; only a start year after the end year throws.
      throw new RuntimeException("begin_year>=end_year");
    }
    init(month);
  }

  private void init(Column monthColumn) {
    Map<Integer,List<Integer>> yearsByRotation = new TreeMap<Integer,List<Integer>>();
    for (int year = begin_year; year <= end_year; year++) {
      // A yearRotation of 0 makes % throw ArithmeticException.
      int part=year%yearRotation;
      List<Integer> years=yearsByRotation.get(part);
      if (years==null){
        years=new ArrayList<Integer>();
        yearsByRotation.put(part,years);
      }
      // Years are added in ascending order, so each condition lists them ascending. For 2020 to
      // 2024 with rotation 3 the groups are 0:2022, 1:2020,2023 and 2:2021,2024.
      years.add(year);
    }//next year
    Iterator<Entry<Integer, List<Integer>>> iterator = yearsByRotation.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<Integer, List<Integer>> next = iterator.next();
      int part = next.getKey();
      List<Integer> yearsInThisPart = next.getValue();
      String rotation_id=StringFormat.formatToStringRightJustify(""+part,3,'0');
      String pname=rotation_id;
      StringBuffer condicion=new StringBuffer();
      for (Iterator<Integer> iterator2 = yearsInThisPart.iterator(); iterator2.hasNext();) {
        int year=iterator2.next();
        if (condicion.length()>0){
          condicion.append(",");
        }
        condicion.append(year);
      }
      // Passes true for the less-than flag even though this is a list partitioning.
      addPartition(pname, condicion.toString(), buildMonthSupbartition(monthColumn,rotation_id),true);
    }
  }

  public PartitionList buildMonthSupbartition(Column monthColumn,String partitionName) {
    PartitionList subPartition = new PartitionList(monthColumn); 
    for (int m = 1; m <= 12; m++) {
      // Month names use the bare month number, for example 001_1. Tablespaces group months in
      // fours, as 001_1 for months 1-4, 001_2 for 5-8 and 001_3 for 9-12.
      String tablespaceName=partitionName+"_"+((m - 1) / 4 + 1);
      subPartition.addPartition(partitionName+"_"+m,m, tablespaceName );
    }// per month
    return subPartition;
  }
  
}
