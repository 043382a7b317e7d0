/*
 * Groups years into list partitions by year modulo yearRotation, without sub-partitions. A TreeMap
 * keyed by remainder collects the years, then one partition is added per remainder in ascending
 * order. Its name and tablespace are the remainder formatted to width 3 with '0', and its
 * condition lists its years comma-separated.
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

public class YearPartitionByRotatedList extends PartitionList {
  static final long serialVersionUID=1L;
  
  private final int begin_year;
  private final int end_year;
  private final int yearRotation;

  
  public YearPartitionByRotatedList(Column year, int begin_year, int end_year, int yearRotation) {
    super(year);
    this.begin_year = begin_year;
    this.end_year = end_year;
    this.yearRotation=yearRotation;
    if (begin_year>end_year) {
      throw new RuntimeException("begin_year>=end_year");
    }
    init();
  }

  private void init() {
    Map<Integer,List<Integer>> yearsByRotation = new TreeMap<Integer,List<Integer>>();
    for (int year = begin_year; year <= end_year; year++) {
      // A yearRotation of 0 makes % throw ArithmeticException.
      int part=year%yearRotation;
      List<Integer> years=yearsByRotation.get(part);
      if (years==null){
        years=new ArrayList<Integer>();
        yearsByRotation.put(part,years);
      }
      years.add(year);
    }//next year
    Iterator<Entry<Integer, List<Integer>>> iterator = yearsByRotation.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<Integer, List<Integer>> next = iterator.next();
      int part = next.getKey();
      List<Integer> yearsInThisPart = next.getValue();
      String rotation_id=StringFormat.formatToStringRightJustify(""+part,3,'0');
      String pname=rotation_id;
      // For rotation 3 and years 2020 to 2023, remainder 1 builds "2020,2023".
      StringBuffer condicion=new StringBuffer();
      for (Iterator<Integer> iterator2 = yearsInThisPart.iterator(); iterator2.hasNext();) {
        int year=iterator2.next();
        if (condicion.length()>0){
          condicion.append(",");
        }
        condicion.append(year);
      }
      String ptbs = rotation_id; 
      addPartition(pname, condicion.toString(), ptbs);
    }
  }
  
}
