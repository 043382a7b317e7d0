package net.sf.elvono.laf.containers;

/**
 * How a label is placed relative to its value when rendered.
 */
public enum FuseOption
{
   /** the label must be attach to value */
   FUSED,
   /** the label must be separated from values */
   SEPARATED,
   /** the label must be displayed as a title */
   TITLE
}
