/*
 * List partitioning whose getType reports LIST; the keys hold the value sets.
 */
package net.sf.fenrorio.tables.partition;

import net.sf.fenrorio.interfaces.Column;

public class PartitionList extends PartitionMeta {
static final long serialVersionUID=1L;

  public PartitionList(Column c1) {
    super(c1);
  }

  @Override
  public PartitionType getType() {
    return PartitionType.LIST;
  }

}
