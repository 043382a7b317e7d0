/*
 * Keeps a growable table of rows, each an Object array with a set column count, and can let a
 * loading thread and a reading thread stream rows through it. When built with locks, the loader
 * stores rows with setRowAt, setValueAt or insertRow and reports progress with
 * notifyCurrentRowCompletion. The reader waits in isRowLoaded for a row, reads it and frees it
 * with clearRow, which wakes a loader blocked in isBufferNotFull. readLock guards the table and
 * counters and owns notEmpty; writeLock guards clearedRowPosition and owns bufferNotFull. Without
 * locks, every lock, wait and signal step is skipped.
 */
package net.sf.elvavex.tools.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.elvavex.numbers.NumberUtils;

/**
 * DataArray
 *  - Use little as possible of memory
 *  - Thread Safe when created with locks
 */
public class DataArray implements Serializable  {
    /**
     * Serial number
     */
    public final static long serialVersionUID = 270277L;
    /**
     * Default number of rows increment
     */
    private static final int DEFAULT_ROW_INCREMENT = 50;
    /**
     * Number of rows increment, null to grow the table by half its size
     */
    private Integer rowIncrement = null;
    /**
     * For optimisation use
     */
    private final boolean checkBounds = false;

    /**
     * Taken by writers as well as readers of rows, rowCount, columnCount, loadedRowCount and
     * aborted; notEmpty is bound to it, so it must be held to signal notEmpty.
     */
    private final ReentrantLock readLock;
    /**
     * Guards only clearedRowPosition and the buffer check; bufferNotFull is bound to it.
     */
    private final ReentrantLock writeLock;
    private final Condition notEmpty;
    private final Condition bufferNotFull;

    /**
     * Logical number of rows, which can be smaller than rows.length because the table grows ahead
     * of use.
     */
    private volatile int rowCount;
    private volatile int columnCount;
    /**
     * Last row index the loader reported complete, -1 before any; isRowLoaded waits until the
     * asked index is at or below it.
     */
    private int loadedRowCount       = -1;
    /**
     * Last row index freed by clearRow, -1 before any; loadedRowCount minus this value is the
     * number of rows still held, e.g. 120 - 20 = 100.
     */
    private int clearedRowPosition = -1;
    private Object[][] rows;
    private final boolean useLocks;
    private boolean fullyLoaded = false;
    private boolean aborted     = false;
    
    public DataArray(int nbCols, boolean useLocks) {
        this(0, nbCols, useLocks);
    }

    /**
     * rowCount starts at nbRows, so a table built with 10 rows reports 10 rows before anything is
     * stored, and appendRow places its first row at index 10.
     */
    public DataArray(int nbRows, int nbCols, boolean useLocks) {
        this.useLocks = useLocks;
        if(useLocks) {
           readLock = new ReentrantLock(false);
           writeLock = new ReentrantLock(false);
           notEmpty = readLock.newCondition();
           bufferNotFull = writeLock.newCondition();
        }
        else {
            readLock = null;
            writeLock = null;
            bufferNotFull = null;
            notEmpty = null;
        }
        this.rowCount = nbRows;
        this.columnCount = nbCols;
        // rows is still null here, so reset allocates the table with nbRows slots.
        reset();
    }

    /**
     * The first call allocates the table; later calls keep its capacity, null every slot and set
     * rowCount to 0, leaving loadedRowCount, clearedRowPosition and the aborted and fullyLoaded
     * flags as they were.
     */
    public void reset() {
        if(rows==null) {
            rows = new Object[rowCount][];
        }
        else {
            rowCount = 0;
            Arrays.fill(rows, null);
        }
    }

    public Object[] createEmptyRow() {
        return new Object[columnCount];
    }

    /**
     * The row must have exactly columnCount cells. It is stored by reference and can replace an
     * existing row; rowCount only grows.
     */
    public void setRowAt(Object[] row, int rowIndex) {
        if(null==row || row.length!=columnCount) {
            throw new IllegalArgumentException("invalid row");
        }
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            ensureCapacity(rowIndex);
            // The signal is sent before the store, but the waiter cannot run until the lock is
            // released, so it sees the row.
            notifyNewRow(rowIndex);
            rows[rowIndex] = row;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Allocates an empty row on first write to that index. The column index is not checked here,
     * so an index at or past columnCount throws ArrayIndexOutOfBoundsException.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            ensureCapacity(rowIndex);
            notifyNewRow(rowIndex);
            if(rows[rowIndex]==null) {
                rows[rowIndex]=new Object[columnCount];
            }
            rows[rowIndex][columnIndex] = aValue;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Grows the table so rowIndex fits. With no increment set, length 10 and index 10 give 16
     * slots; with an increment of 50 they give 61. Math.max covers a jump beyond the growth:
     * length 10 and index 40 give 41, and an empty table with index 0 gives 1.
     */
    private void ensureCapacity(int rowIndex) {
        if(rowIndex>=rows.length) {
            int newSize;
            if(null!=rowIncrement) {
                newSize = rowIncrement+rowIndex+1;
            }
            else {
                newSize = (int) ((rows.length * 1.5) +1);
            }
            newSize = Math.max(rowIndex+1, newSize);
            Object[][] newTable = new Object[newSize][];
            System.arraycopy(rows, 0, newTable, 0, rows.length);
            rows = newTable;
        }
    }

    /**
     * Raises rowCount to rowIndex + 1 when the index is past the end and wakes one waiter. Callers
     * must hold readLock when locks are used, because signalling a Condition requires its lock.
     */
    private void notifyNewRow(int rowIndex) {
        if(rowIndex>=rowCount) {
            rowCount=rowIndex+1;
            if(useLocks) {
                notEmpty.signal();
            }
        }
    }

    /**
     * Overwrites loadedRowCount with the given index instead of keeping a maximum, so indices must
     * be reported in rising order.
     */
    public void notifyCurrentRowCompletion(int row) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            loadedRowCount = row;
            if(useLocks) {
                notEmpty.signal();
            }
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Clear row
     * Must leave cleared row empty for a short period
     * Calling clear row is like storing the final array and leaving the memory
     *
     * @param realRowIndex real row position (not index in result)
     */
    public void clearRow(int realRowIndex) {
        // Frees the row under readLock. rowCount is left as it is, so the indices of later rows do
        // not shift.
        ReentrantLock rowLock = this.readLock;
        if(useLocks) {
            rowLock.lock();
        }
        try {
            rows[realRowIndex]= null;
        }
        finally{
            if(useLocks) {
                rowLock.unlock();
            }
        }
        // The position is recorded under the second lock, so a loader waiting in isBufferNotFull
        // can see the smaller backlog.
        ReentrantLock lock = this.writeLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            clearedRowPosition = realRowIndex;
            if(useLocks) {
                bufferNotFull.signal();
            }
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Adds after the last logical row, so rowCount grows by one.
     */
    public void appendRow(Object[] somesValues) {
        insertRow(rowCount, somesValues);
    }

    public void insertRow(int position) {
        insertRow(position, new Object[getColumnCount()]);
    }

    /**
     * Inserts at position, or stores directly at position when it is at or past rowCount. Example:
     * with rowCount 3 and position 1, rows 1 and 2 move to 2 and 3 and rowCount becomes 4.
     */
    public void insertRow(int position, Object[] somesValues) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            final int rowIndex = position;
            final int newSize = rowCount;
            // Ensures a slot exists at index rowCount, so the last array slot, which the shift
            // drops, lies at or past the logical end.
            ensureCapacity(newSize);
            if(rowIndex>=rowCount) {
                rows[rowIndex] = somesValues;
            }
            else {
                System.arraycopy(rows, rowIndex, rows, rowIndex +1, rows.length-rowIndex-1);
                rows[rowIndex] = somesValues;
            }
            notifyNewRow(newSize);
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * The list is fixed-size and backed by a snapshot of row references, so later inserts do not
     * show in it, but changes to a row's cells do.
     */
    public List<Object[]> toList() {
        final Object[][] copy = getRows();
        if(null==copy) {
            return Collections.emptyList();
        }
        return Arrays.asList(copy);
    }

    /**
     * Copies only the first rowCount references under readLock; the row arrays themselves stay
     * shared.
     */
    private Object[][] getRows() {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            if(null==rows) {
                return null;
            }
            Object[][] copy = new Object[rowCount][];
            System.arraycopy(rows, 0, copy, 0, rowCount);
            return copy;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * The other table is copied before this lock is taken, so both locks are never held at once.
     * Its rows are shared by reference, and rowCount is raised without waking any waiter.
     */
    public void append(DataArray other) {
        Object[][] otherRows = other.getRows();
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            int newLength = rowCount + otherRows.length;
            ensureCapacity(newLength);
            System.arraycopy(otherRows, 0, rows, rowCount, otherRows.length);
            rowCount = newLength;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Shifts later rows left by one and nulls the last slot. rowCount drops by one, and no waiter
     * is signalled.
     */
    public void removeRow(int position) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            System.arraycopy(rows, position+1, rows, position, rows.length-position-1);
            rowCount--;
            rows[rows.length-1]=null;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Rebuilds every stored row one cell wider, with null at position; empty slots stay null.
     * Example: [a, b, c] at position 1 becomes [a, null, b, c]. Valid positions run from 0 to
     * columnCount.
     */
    public void insertColumn(int position) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            int length = rows.length;
            Object[][] newTable = new Object[length][];
            for(int r=0; r<length; r++) {
                if(rows[r]!=null) {
                    newTable[r] = new Object[columnCount+1];
                    insertColumn(position, rows[r], newTable[r]);
                }
            }
            rows = newTable;
            columnCount++;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Copies the cells before position as they are, then the rest one slot to the right, leaving
     * dest[position] null.
     */
    private void insertColumn(int position, Object[] source, Object[] dest) {
        if(position>0) {
            System.arraycopy(source, 0, dest, 0, position);
        }
        if((source.length-position)>0) {
            System.arraycopy(source, position, dest, position+1, source.length-position);
        }
    }

    /**
     * Rebuilds every stored row one cell narrower. Example: [a, b, c] at position 1 becomes [a,
     * c].
     */
    public void removeColumn(int position) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            int length = rows.length;
            Object[][] newTable = new Object[length][];
            for(int r=0; r<length; r++) {
                if(rows[r]!=null) {
                    newTable[r] = new Object[columnCount-1];
                    removeColumn(position, rows[r], newTable[r]);
                }
            }
            rows = newTable;
            columnCount--;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Copies the cells before position, then the cells after it one slot to the left; for the last
     * column the second copy has length zero.
     */
    private void removeColumn(int position, Object[] source, Object[] dest) {
        if(position>0) {
            System.arraycopy(source, 0, dest, 0, position);
        }
        if((source.length-position)>0) {
            System.arraycopy(source, position+1, dest, position, source.length-1-position);
        }
    }

    /**
     * Folds getSum over rows 0 to rowCount - 1. Returns null when the column holds no Integer,
     * Short, Double, Long, Float or BigDecimal value; other values are skipped.
     */
    public Number getSum(int columnIndex) {
        Number result = null;
        for(int i=0; i<rowCount; i++) {
            result = getSum(i, columnIndex, result);
        }
        return result;
    }

    /**
     * The running result takes the type of the value being added. Example: Integer 2, then Double
     * 1.5, gives Double 3.5; a following Integer 1 then adds 3.5.intValue(), giving Integer 4.
     */
    public Number getSum(int rowIndex, int columnIndex, Number result) {
        Object value = getValueAt(rowIndex, columnIndex);
        if(value!=null) {
            if(value instanceof Integer || value instanceof Short) {
                result = sumInteger(result, (Number) value);
            }
            else if(value instanceof Double) {
                result = sumDouble(result, (Number) value);
            }
            else if(value instanceof Long) {
                result = sumLong(result, (Number) value);
            }
            else if(value instanceof Float) {
                result = sumFloat(result, (Number) value);
            }
            else if(value instanceof BigDecimal) {
                result = sumBigDecimal(result, (Number) value);
            }
        }
        return result;
    }

    private BigDecimal sumBigDecimal(Number result, Number value) {
        // NumberUtils converts the running result; when that gives null, the sum starts at zero.
        BigDecimal resultBg = NumberUtils.convert(BigDecimal.class, result);
        if(resultBg==null) {
            resultBg = new BigDecimal(0);
        }
        if(value==null) {
            value = new BigDecimal(0);
        }
        return resultBg.add((BigDecimal) value);
    }

    private Double sumDouble(Number result, Number value) {
        if(result==null) {
            result = new Double(0);
        }
        if(value==null) {
            value = new Double(0);
        }
        return new Double(result.doubleValue()+value.doubleValue());
    }

    private Float sumFloat(Number result, Number value) {
        if(result==null) {
            result = new Float(0);
        }
        if(value==null) {
            value = new Float(0);
        }
        return new Float(result.floatValue()+value.floatValue());
    }

    /**
     * Short values are added here as well. int addition wraps on overflow.
     */
    private Integer sumInteger(Number result, Number value) {
        if(result==null) {
            result = new Integer(0);
        }
        if(value==null) {
            value = new Integer(0);
        }
        return new Integer(result.intValue()+value.intValue());
    }

    private Long sumLong(Number result, Number value) {
        if(result==null) {
            result = new Long(0);
        }
        if(value==null) {
            value = new Long(0);
        }
        return new Long(result.longValue()+value.longValue());
    }

    /**
     * Returns the stored array itself, null for an unset or cleared slot. An index at or past the
     * table length throws ArrayIndexOutOfBoundsException.
     */
    public Object[]getRowAt(int rowIndex) {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            return rows[rowIndex];
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Unlike getRowAt, a row index past the table or an empty row gives null. The column index is
     * not checked.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            Object[][] rows = this.rows;
            Object[] rowData = rowIndex<rows.length?rows[rowIndex]:null;
            return rowData==null?null:rowData[columnIndex];
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Sets the count without a lock or signal and does not resize the table.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            return rowCount;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Example: rowCount 10 and clearedRowPosition 3 give 7. Before any clear the -1 start gives
     * rowCount + 1.
     */
    public int getAvaillableRow() {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        ReentrantLock lock = this.writeLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            return rowCount - clearedRowPosition;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Changes only the width used for new rows, createEmptyRow and the check in setRowAt; rows
     * already stored keep their length.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            return columnCount;
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Reports 50 when no increment is set, while ensureCapacity then grows by half instead.
     */
    public int getRowIncrement() {
        return null==rowIncrement?DEFAULT_ROW_INCREMENT:rowIncrement;
    }

    public void setRowIncrement(int rowIncrement) {
        this.rowIncrement = rowIncrement;
    }

    public boolean isFullyLoaded() {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        return fullyLoaded;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    /**
     * Waits until index i has been reported complete, e.g. i = 5 waits while loadedRowCount is 4.
     * Returns false if the table becomes fully loaded or aborted first. Each wait lasts at most 30
     * seconds before the checks repeat, and a warning stack trace is printed every 100000 rounds.
     */
    public boolean isRowLoaded(int i) throws InterruptedException {
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        final ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lockInterruptibly();
        }
        try {
            int infiniteLoopCounter = 0;
            while (i > loadedRowCount) {
                if (fullyLoaded) {
                    return false;
                }
                if(isAborted()) {
                    return false;
                }
                if(useLocks) {
                    notEmpty.await(30, TimeUnit.SECONDS);
                }
                infiniteLoopCounter++;
                if(infiniteLoopCounter%100000==0) {
                    String s = "Warning, infinite loop detected. Call Result.loadComplete before iterating/streaming";
                    new Exception(s).printStackTrace();
                }
            }
            return true;
        }
        catch(InterruptedException ie) {
            // Passes the signal on to another waiter so this thread does not swallow a wakeup
            // meant for it, then rethrows.
            if(useLocks) {
                notEmpty.signal();
            }
            throw ie;
        }
        finally {
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Blocks the loader while more than maxBuffer rows are held. Example: maxBuffer 100, loaded
     * 150 and cleared 40 give 110, so it waits until clearRow lowers that. setAborted does not
     * signal bufferNotFull, so an abort is seen here within the 30-second timeout.
     */
    public boolean isBufferNotFull(int maxBuffer) throws InterruptedException {
        if(!useLocks) {
            return true;
        }
        if(aborted) {
            throw new RuntimeException("Aborted");
        }
        final ReentrantLock lock = this.writeLock;
        if(useLocks) {
            lock.lockInterruptibly();
        }
        try {
            while ((loadedRowCount - clearedRowPosition) >maxBuffer) {
                if(isAborted()) {
                    return false;
                }
                if(useLocks) {
                    bufferNotFull.await(30, TimeUnit.SECONDS);
                }
            }
            return true;
        }
        catch(InterruptedException ie) {
            if(useLocks) {
                bufferNotFull.signal();
            }
            throw ie;
        }
        finally {
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    public boolean isUseLocks() {
        return useLocks;
    }

    public boolean isAborted() {
        return aborted;
    }

    /**
     * Once set, getRowAt, getValueAt, getRowCount, getAvaillableRow, isFullyLoaded, isRowLoaded
     * and isBufferNotFull throw a RuntimeException on entry. The signal wakes a reader waiting in
     * isRowLoaded so it can return false.
     */
    public void setAborted(boolean aborted) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            this.aborted = aborted;
            if(useLocks) {
                notEmpty.signal();
            }
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

    /**
     * Sorts only the first rowCount rows by one column, with null rows and null cells first. Cell
     * values must be mutually Comparable, or compareTo throws ClassCastException.
     */
    public void sort(final int columnIndex) {
        ReentrantLock lock = this.readLock;
        if(useLocks) {
            lock.lock();
        }
        try {
            Arrays.sort(rows, 0, rowCount, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] o1, Object[] o2) {
                    Object b1 = (null==o1?null:o1[columnIndex]);
                    Object b2 = (null==o2?null:o2[columnIndex]);
                    Comparable c1 = (Comparable) b1;
                    Comparable c2 = (Comparable) b2;
                    // Same reference, including both null, counts as equal before compareTo is
                    // reached.
                    if(c1==c2) {
                        return 0;
                    }
                    else if(c1==null) {
                        return -1;
                    }
                    else if(c2==null) {
                        return 1;
                    }
                    return c1.compareTo(c2);
                }
            });
        }
        finally{
            if(useLocks) {
                lock.unlock();
            }
        }
    }

}
