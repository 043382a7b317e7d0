/*
 * Copies rows from one source table into a destination table using a column mapping held in a
 * TableTransform, optionally picking up only rows whose row id column lies above the limit saved
 * by the last successful run. The set overloads fill the mapping before the run, and processRow
 * applies it to each source row. parseStatus reads the saved lower limit and isTransfertAllowed
 * queries the current maximum as the upper limit. buildSourceStatement relies on both having run,
 * since it filters the source query between them. setSuccessfullState then saves that upper limit
 * as the next lower limit, so each run starts where the previous one ended.
 */
package net.sf.fenrorio.etl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.etl.status.Status;
import net.sf.fenrorio.expressions.conditions.Gt;
import net.sf.fenrorio.expressions.conditions.Lte;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.Requetor;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.transformations.ColumnTransform;
import net.sf.fenrorio.transformations.FormulaTransform;
import net.sf.fenrorio.transformations.TableTransform;

/**
 * This Importer just migrate data from one table to another.<br />
 * The source data can be filtered with the source row id column, so that only
 * rows beyond the limit stored by the last successfull import are read.
 * 
 */
public abstract class MigrateData extends Importer {
    /**
     * Mapping from source columns, constant tokens or formulas to destination columns. It supplies
     * the source and destination tables and the column list of the source query.
     */
    private final TableTransform map = new TableTransform();

    public MigrateData(final String id, final String description,
            final SQLSource dataSource, final SQLSource dataDest)
            throws SQLException {
        super(id, "", description, dataSource, dataDest);
    }

    public MigrateData(final String id, final String category,
            final String description, final SQLSource dataSource,
            final SQLSource dataDest) throws SQLException {
        super(id, category, description, dataSource, dataDest);
    }

    public MigrateData(final String id, final String category,
            final String description, final SQLSource statusSource,
            final SQLSource dataSource, final SQLSource dataDest)
            throws SQLException {
        super(id, category, description, statusSource, dataSource, dataDest);
    }

    /**
     * Returns null, so no destination column is singled out as excluded from update.
     */
    @Override
    protected Set<Column> getColumnsNotToBeUpdated() {
        return null;
    }

    /**
     * Copy each mapped source value into the destination row, but if
     * ColumnTransform is a FormulaTransformation, compute it.
     */
    @Override
    protected void processRow(final PhysicalColumn[] sourceColumns,
            final ResultSet sourceData, final Table destTable,
            final Result destData) throws Exception {
        // Mappings are applied in the order they were added; a later mapping to the same
        // destination column overwrites the earlier value.
        for (Object element : map.getMappings()) {
            final ColumnTransform t = (ColumnTransform) element;
            // A formula computes its own result from the source row and writes it into destData
            // itself.
            if (t instanceof FormulaTransform) {
                final FormulaTransform f = (FormulaTransform) t;
                f.compute(f.getSourceTable(), sourceData, destData);
            } else {
                final Token source = t.getSource();
                if (t.getDestination() instanceof ColumnToken) {
                    final Column destination = ((ColumnToken) t
                            .getDestination()).getSourceAsSingleColumn();
                    // A ValueToken supplies the same constant for every row; any other source
                    // token is read from the current source row by its name.
                    if (source instanceof ValueToken) {
                        destData.set(destination, 0, ((ValueToken) source)
                                .getValue());
                    } else {
                        destData.set(destination, 0, sourceData.getObject(source.getName()));
                    }
                } else {
                    // Only single-column destinations are supported, so any other destination
                    // token type stops the row.
                    throw new RuntimeException("Not implemented");
                }
            }
        }
    }

    @Override
    protected PreparedStatement buildSourceStatement(final Connection sourceCn)
            throws SQLException {
        final SingleSelect select = new SingleSelect(map.getSourceColumns());
        // Without a row id, or with forceUpdate, the whole table is read. Otherwise rows are
        // limited to (lowerLimit, highterLimit], e.g. lower 100 and max 150 reads ids 101 to 150.
        // With no stored lower limit only the upper bound applies.
        if (!forceUpdate && getSourceRowId() != null) {
            if (lowerLimit != null) {
                select.and(new Gt(getSourceRowId(), lowerLimit));
            }
            select.and(new Lte(getSourceRowId(), highterLimit));
        }
        final PreparedStatement ps = Requetor.getStatement(select, sourceCn);
        // Hint to the driver to fetch 1000 rows per round trip rather than its default.
        ps.setFetchSize(1000);
        return ps;
    }

    @Override
    protected PreparedStatement buildSourceCountStatement(
            final Connection sourceCn) throws SQLException {
        // Counts the rows above the stored lower limit, or the whole table when there is no limit
        // or forceUpdate is set. The result only feeds the progress percentage.
        if (!forceUpdate && getSourceRowId() != null && lowerLimit != null) {
            final PreparedStatement ps = sourceCn
                    .prepareStatement(" SELECT count(*) as COUNTER "
                            + " FROM " + getSourceTable().getName()
                            + " WHERE " + getSourceRowId().getName() + " > ?");
            ps.setObject(1, lowerLimit);
            return ps;
        } else {
            final PreparedStatement ps = sourceCn
                    .prepareStatement(" SELECT count(*) as COUNTER "
                            + " FROM " + getSourceTable().getName());
            return ps;
        }
    }

    @Override
    protected Table getPersistantTable() {
        return map.getDestination();
    }

    protected Table getSourceTable() {
        return map.getSource();
    }

    /**
     * Exclusive lower bound of the row id, restored by parseStatus from the saved status; null
     * means start from the beginning.
     */
    private Comparable lowerLimit = null;
    /**
     * Inclusive upper bound of the row id, set by isTransfertAllowed from the source maximum and
     * saved by setSuccessfullState.
     */
    private Comparable highterLimit = null;
    /**
     * The same pattern is used to write and read timestamp limits, so the saved text parses back
     * exactly.
     */
    private final DateFormat dateTimeFormater = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss");
    /**
     * When true, the stored lower limit is ignored for filtering, counting and the max query.
     */
    private boolean forceUpdate = false;

    @Override
    protected boolean parseStatus(final Status status)
            throws IllegalArgumentException, ParseException {
        // With no row id column the table is copied once: after a run ending with RESULT_OK every
        // later run is skipped.
        if (getSourceRowId() == null) {
            if (status.getLastResult().equals(Status.RESULT_OK)) {
                Log.getCurrent().info("Already migrated...");
                return false;
            }
            return true;
        }
        final String lowerLimitString = status.getLowerLimit();
        // An empty, blank or literal "null" limit leaves lowerLimit null, which makes the run read
        // the full table.
        if (lowerLimitString == null || lowerLimitString.trim().length() <= 0
                || lowerLimitString.equals("null")) {
            // Nothing to do
        } else if (getSourceRowId().getType() == Types.BIGINT
                || getSourceRowId().getType() == Types.INTEGER) {
            // Integer ids become BigDecimal to match the type isTransfertAllowed gives
            // highterLimit, so compareTo works, e.g. "42" becomes 42.
            lowerLimit = new BigDecimal(lowerLimitString);
        } else if (getSourceRowId().getType() == Types.TIMESTAMP) {
            lowerLimit = new Timestamp(dateTimeFormater
                    .parse(lowerLimitString).getTime());

        } else {
            // Row id columns that are not BIGINT, INTEGER or TIMESTAMP cannot be tracked.
            throw new IllegalArgumentException(
                    "Unkown format for SourceRowId");
        }
        Log.getCurrent().info("Synchronize on " + lowerLimitString);
        return true;
    }

    /**
     * You must say if the update need to be based on this column.
     * 
     * @return null by default.
     */
    protected PhysicalColumn getSourceRowId() {
        return null;
    }

    @Override
    protected void setSuccessfullState(final Status status)
            throws SQLException {
        status.setLastResult(Status.RESULT_OK);
        if (getSourceRowId() != null) {
            if (getSourceRowId().getType() == Types.BIGINT
                    || getSourceRowId().getType() == Types.INTEGER) {
                // highterLimit is a BigDecimal built from the driver value's text, so a max of 42
                // is stored as "42", which parseStatus reads back.
                status.setLowerLimit("" + highterLimit);
            } else if (getSourceRowId().getType() == Types.TIMESTAMP) {
                // Uses the same pattern parseStatus reads, so the timestamp round-trips through
                // the status.
                status.setLowerLimit(dateTimeFormater.format(highterLimit));
            } else {
                // Same type restriction as parseStatus: an untracked type fails before the status
                // is saved.
                throw new IllegalArgumentException(
                        "Unkown format for SourceRowId");
            }
        }
        status.setMessage(getDurationString() + " duration  - "
                + getRowsProcessedCount() + " row(s) imported - "
                + getRowsAddedCount() + " row(s) added");
    }

    @Override
    final protected boolean isTransfertAllowed(final Connection sourceCn,
            final Connection destCn) throws Exception {
        // Without a row id column there is no incremental check and the transfer always proceeds.
        if (getSourceRowId() == null) {
            return true;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // With a lower limit the max is taken only over newer rows; if none exist MAX returns
            // null.
            if (lowerLimit != null && !forceUpdate) {
                ps = sourceCn
                        .prepareStatement(" SELECT     MAX("
                                + getSourceRowId().getName() + ") AS COUNTER"
                                + " FROM " + getSourceTable().getName()
                                + " WHERE " + getSourceRowId().getName()
                                + " > ?  ");
                ps.setObject(1, lowerLimit);
            } else {
                ps = sourceCn.prepareStatement(" SELECT     MAX("
                        + getSourceRowId().getName() + ") AS COUNTER"
                        + " FROM " + getSourceTable().getName());
            }
            rs = ps.executeQuery();
            if (rs.next()) {
                highterLimit = (Comparable) rs.getObject("COUNTER");
                // Timestamps are cut to the whole minute, e.g. 10:15:42.500 becomes 10:15:00, so
                // the value matches what the saved text format can hold.
                if (highterLimit instanceof java.sql.Timestamp) {
                    final GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime((java.sql.Timestamp) highterLimit);
                    gc.set(Calendar.MILLISECOND, 0);
                    gc.set(Calendar.SECOND, 0);
                    highterLimit = new java.sql.Timestamp(gc.getTime().getTime());
                }
                // Any driver numeric type (Long, Integer, BigDecimal) becomes BigDecimal through
                // its text form, e.g. Long 42 becomes BigDecimal 42, so it compares with a
                // lowerLimit parsed by parseStatus.
                if (highterLimit instanceof Number) {
                    highterLimit = new BigDecimal(
                            ((Number) highterLimit).toString());
                }
                // First run, forced run or no newer rows: proceed only if a maximum exists. For
                // example, lower 100 with no rows above it gives a null max and returns false.
                if (lowerLimit == null || highterLimit == null || forceUpdate) {
                    if (highterLimit == null
                            || new Integer(0).equals(highterLimit)) {
                        Log.getCurrent().info(
                                "Nothing to retrieve. Max is " + highterLimit);
                        return false;
                    }
                    Log.getCurrent().info(
                            "Data will be retrieved to " + highterLimit);
                    return true;
                }
                // Incremental case: proceed only if the new max is beyond the stored limit, e.g.
                // lower 100 and max 150 returns true.
                if (lowerLimit.compareTo(highterLimit) < 0) {
                    Log.getCurrent().info(
                            "Data will be retrieved from " + lowerLimit
                                    + " to " + highterLimit);
                    return true;
                }
            }
        } finally {
            // rs and ps may still be null if preparing or executing failed; the resulting
            // exceptions are swallowed so the original error propagates.
            try {
                rs.close();
            } catch (Exception e) {
                /* Nothing to do */
            }
            try {
                ps.close();
            } catch (Exception e) {
                /* Nothing to do */
            }
        }
        Log.getCurrent().warn(
                "No Data to retrieve from " + lowerLimit + " to "
                        + highterLimit);
        return false;
    }

    /**
     * For convenience<br />
     * maps a source column to a destination column.
     */
    protected void set(final PhysicalColumn destination,
            final PhysicalColumn source) {
        map.set(destination, source);
    }

    /**
     * For convenience<br />
     * maps a source token to a destination column.
     */
    protected void set(final PhysicalColumn destination, final Token source) {
        map.set(destination, source);
    }

    /**
     * For convenience<br />
     * adds a formula transform to the mapping.
     */
    protected void set(final FormulaTransform f) {
        map.set(f);
    }

    /**
     * For convenience<br />
     * maps every column of the table onto itself.
     */
    protected void set(final Table migratedTable) {
        this.set(migratedTable, migratedTable);
    }

    /**
     * For convenience<br />
     * maps the source columns to the destination columns, in order.
     */
    protected void set(final Table destination, final Table source) {
        // The destination column count drives the loop. The source must have at least as many
        // columns, paired by position; extra source columns are ignored.
        final Iterator sourceIterator = source.getColumns().iterator();
        final Iterator destIterator = destination.getColumns().iterator();
        while (destIterator.hasNext()) {
            final PhysicalColumn sourceColumn = (PhysicalColumn) sourceIterator
                    .next();
            final PhysicalColumn destColumn = (PhysicalColumn) destIterator
                    .next();
            this.set(destColumn, sourceColumn);
        }
    }

    /**
     * This method can be used to copy data even if the highter row id is lower
     * than last time: the stored lower limit is then ignored.
     */
    public MigrateData setForceUpdate(final boolean aForceUpdate) {
        // Returns this so the call can be chained during setup.
        forceUpdate = aForceUpdate;
        return this;
    }
}
