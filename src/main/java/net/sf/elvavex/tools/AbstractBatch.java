package net.sf.elvavex.tools;

/**
 * Base type of the batch classes run by SimpleBatchRunner: their public static methods are the
 * commands, invoked by name through ExecuteBatch.
 */
public abstract class AbstractBatch {
}
