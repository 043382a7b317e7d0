/*
 * Abstract description of one partitioning level. It holds the ordered partition columns and an
 * ordered list of PartitionKey entries, plus an optional parent key when this level is a
 * sub-partitioning. Subclasses fix the type through getType and fill the keys from their
 * constructors. Every addPartition variant goes through add, which also sets the key's back-link
 * to this object. toString and log walk the columns and then the keys, and recurse into
 * sub-partitions.
 */
package net.sf.fenrorio.tables.partition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.interfaces.Column;

public abstract class PartitionMeta implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Partition columns in the order they were given to the constructor or to addColumn.
   */
  private final List<Column> columns=new ArrayList<Column>();
  /**
   * Key that owns this level when it is used as a sub-partitioning; null for a top level.
   */
  private PartitionKey parent;
  
  public enum PartitionType{RANGE,LIST,HASH}

  /**
   * Defaults to "P" until setName changes it.
   */
  public String name="P";
  
  public String getName(){
    return this.name;
  }
  
  public void setName(String name){
    this.name=name;
  }

  public PartitionMeta(Column c1) {
    super();
    addColumn(c1);
  }

  public PartitionMeta(Column c1, Column c2) {
    super();
    addColumn(c1);
    addColumn(c2);
  }

  public PartitionMeta(Column c1, Column c2, Column c3) {
    super();
    addColumn(c1);
    addColumn(c2);
    addColumn(c3);
  }

  public PartitionMeta(Column c1, Column c2, Column c3, Column c4) {
    super();
    addColumn(c1);
    addColumn(c2);
    addColumn(c3);
    addColumn(c4);
  }

  public PartitionMeta(Column c1, Column c2, Column c3, Column c4, Column c5) {
    super();
    addColumn(c1);
    addColumn(c2);
    addColumn(c3);
    addColumn(c4);
    addColumn(c5);
  }

  public PartitionMeta addColumn(Column c){
    columns.add(c);
    return this;
  }

  @Override
  public String toString() {
    StringBuffer sb=new StringBuffer();
    sb.append("PartitionMeta ");
    sb.append(getName());
    sb.append(" on columns {");
    for (Iterator<Column> ic=columns.iterator();ic.hasNext();) {
      Column cm=ic.next();
      sb.append(" ");
      sb.append(cm.getName());
    }
    sb.append("}");
    sb.append(" with keys {");
    for (Iterator<PartitionKey> ip =values.iterator();ip.hasNext();) {
      sb.append(" ");
      sb.append(ip.next());
    }
    sb.append("}");
    return sb.toString();
  }
  
  public void log(Message message) {
    StringBuffer sb=new StringBuffer();
    sb.append("PartitionMeta ");
    sb.append(getName());
    sb.append(" on columns {");
    for (Iterator<Column> ic=columns.iterator();ic.hasNext();) {
      Column cm=ic.next();
      sb.append(" ");
      sb.append(cm.getName());
    }
    sb.append("}");
    sb.append(" with keys {");
    // The header becomes a log level; each key logs beneath it, and popLevel closes it with "}".
    message.pushLevel(sb.toString());
    for (Iterator<PartitionKey> ip =values.iterator();ip.hasNext();) {
      ip.next().log(message);
    }
    message.popLevel("}");
  }
  public Iterator<Column> columns(){
    return columns.iterator();
  }
  
  public PartitionMeta addPartition(PartitionKey key) {
    add(key);
    return this;
  }

  /**
   * Creates a key carrying a sub-partition and links the two both ways through setSubPartition.
   */
  public PartitionMeta addPartition(String name,String condition, PartitionList subPartition,boolean lessThanConditionType) {
    PartitionKey p = new PartitionKey(name,condition, lessThanConditionType);
    p.setSubPartition(subPartition);
    add(p);
    return this;
  }

  public PartitionMeta addPartition(String name,String condition, String tablespace) {
    add(new PartitionKey(name, condition, tablespace));
    return this;
  }
   
  /**
   * Keys in insertion order, which the subclasses keep ascending by bound.
   */
  private final List<PartitionKey> values=new ArrayList<PartitionKey>();
  
  /**
   * Returns the live list, so changes made by a caller alter this partitioning.
   */
  public List<PartitionKey> partitions(){
    return values;
  }
  
  /**
   * Returns only the first key's sub-partition that is not null, or null if no key has one.
   */
  public PartitionMeta getSubPartition() {
    for (Iterator<PartitionKey> iterator = values.iterator(); iterator.hasNext();) {
      PartitionKey p =  iterator.next();
      if (p.getSubPartition()!=null) {
        return p.getSubPartition();
      }
    }
    return null;
  }

  /**
   * Stores the value as an Integer condition instead of a string.
   */
  public PartitionMeta addPartition( String name,int v,String tableSpace) {
    this.add(new PartitionKey(name,new Integer(v),tableSpace));
    return this;
  }

  /**
   * Sets the back-link so each key can reach the partitioning that owns it.
   */
  private void add( PartitionKey partitionKey) {
    values.add(partitionKey);
    partitionKey.setCurrentPartition(this);
  }

  public abstract PartitionType getType();
  
  public List<Column> getColumns() {
    return columns;
  }

  public PartitionKey getParent() {
    return parent;
  }

  public void setParent(PartitionKey parent) {
    this.parent = parent;
  }

  
}
