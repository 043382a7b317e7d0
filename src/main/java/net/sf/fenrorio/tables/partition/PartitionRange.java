/*
 * Range partitioning over one to five columns; each constructor passes its columns to
 * PartitionMeta in order, and getType reports RANGE.
 */
package net.sf.fenrorio.tables.partition;

import net.sf.fenrorio.interfaces.Column;

public class PartitionRange extends PartitionMeta {
  static final long serialVersionUID=1L;
  
  public PartitionRange(Column c1) {
    super(c1);
  }

  public PartitionRange(Column c1, Column c2) {
    super(c1, c2);
  }

  public PartitionRange(Column c1, Column c2, Column c3) {
    super(c1, c2, c3);
  }

  public PartitionRange(Column c1, Column c2, Column c3, Column c4) {
    super(c1, c2, c3, c4);
  }

  public PartitionRange(Column c1, Column c2, Column c3, Column c4, Column c5) {
    super(c1, c2, c3, c4, c5);
  }

  @Override
  public PartitionType getType() {
    return PartitionType.RANGE;
  }



}
