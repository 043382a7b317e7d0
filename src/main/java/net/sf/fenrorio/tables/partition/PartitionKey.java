/*
 * Holds one partition entry: its name, its bound or value list, and either a tablespace or a
 * less-than flag. It also holds an optional nested sub-partitioning and a back-link to the
 * PartitionMeta that owns it. PartitionMeta.add sets that back-link, and setSubPartition sets the
 * child's parent to this key, so the tree can be walked in both directions. toString and log
 * recurse into the sub-partition.
 */
package net.sf.fenrorio.tables.partition;

import java.io.Serializable;

import net.sf.elvavex.tools.text.Message;

public class PartitionKey implements Serializable {
  static final long serialVersionUID=1L;
  private String name;
  private boolean lessThanConditionType;
  private Object condition;
  private String tablespace;
  /**
   * Nested partitioning under this key; stays null when the key has no sub-partitions.
   */
  private PartitionMeta subPartition;
  /**
   * Owning partitioning, assigned by PartitionMeta when the key is added.
   */
  private PartitionMeta currentPartition;

  
  public PartitionMeta getCurrentPartition() {
    return currentPartition;
  }

  public void setCurrentPartition(PartitionMeta parent) {
    this.currentPartition = parent;
  }

  /**
   * Leaves the tablespace null.
   */
  public PartitionKey(String name, Object condition, boolean lessThanConditionType) {
    setName(name);
    setCondition(condition);
    this.lessThanConditionType=lessThanConditionType;
  }

  /**
   * Leaves lessThanConditionType false.
   */
  public PartitionKey(String name, Object condition, String tablespace) {
    setName(name);
    setCondition(condition);
    setTablespace(tablespace);
  }

  public Object getCondition() {
    return condition;
  }

  public void setCondition(Object condition) {
    this.condition = condition;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTablespace() {
    return tablespace;
  }

  public void setTablespace(String tablespace) {
    this.tablespace = tablespace;
  }

  public PartitionMeta getSubPartition() {
    return subPartition;
  }

  /**
   * Also points the child back to this key, so the argument must not be null.
   */
  public void setSubPartition(PartitionMeta subPartition) {
    this.subPartition = subPartition;
    this.subPartition.setParent(this);
  }
  
  @Override
  public String toString(){
    StringBuffer sb=new StringBuffer();
    sb.append("Partition: "+name+" Condition: "+condition);
    if (getSubPartition()!=null) {
      sb.append(" Subpartition {"+getSubPartition()+"}");
    }
    return sb.toString();
  }

  /**
   * Writes the sub-partition one nesting level deeper, between pushLevel and popLevel.
   */
  public void log(Message message) {
    message.addText("Partition: "+name+" Condition: "+condition);
    if (getSubPartition()!=null) {
      message.pushLevel("Subpartition");
      getSubPartition().log(message);
      message.popLevel();
    }
  }

  public boolean isLessThanConditionType() {
    return lessThanConditionType;
  }

  public void setLessThanConditionType(boolean lessThanConditionType) {
    this.lessThanConditionType = lessThanConditionType;
  }

}
