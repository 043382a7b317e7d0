/*
 * Converts between database rows and form panels, and builds the SQL commands for a form.
 * buildSetField turns each column into a WModelField named by the column's full name. The other
 * methods read a panel back by resolving each child's name with Table.getColumn, so field names
 * must stay equal to column names. getValue and setValue convert field contents to and from column
 * values, while createField picks the field type. A row is identified by matching every value on a
 * panel, and buildFieldSelectionCondition supplies that condition to update, delete and count.
 */
package net.sf.elvono.extensions.secrupdt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.elvavex.numbers.Money;
import net.sf.fenrorio.columns.BIT;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.MONEY;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Order;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.conditions.IsNull;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.expressions.logical.Or;
import net.sf.fenrorio.expressions.tokens.Count;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.transformations.TableTransform;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WDateField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.components.primitives.number.WIntegerField;
import net.sf.elvono.components.primitives.number.WMoneyField;

public class DynFieldMapper
{
    /**
     * Builds one read-only panel per result row, marking non-nullable columns as required.
     */
    public static WList buildSetFieldList(final Result result, final PhysicalColumn[] usedColumns, String name, final ChoicesMap map) {
        WList list = new WList(name);
        for (int r = 0; r < result.getRowCount(); r++)
        {
            WPanel field = buildSetField(result, usedColumns, r, false, true, map);
            list.add(field);
        }
        return list;
    }

    /**
     * When result is null, the columns come from usedColumns and every field starts empty, as for
     * a new record. Values are also skipped when r is -1.
     */
    public static WPanel buildSetField(final Result result, final PhysicalColumn[] usedColumns, int r, boolean editMode, boolean useRequired, final ChoicesMap map) {
        WPanel set = new WPanel("field");

        List<Token> columns = null;
        if (result != null)
            columns = result.getColumns();
        else
        {
            columns = new ArrayList<Token>();
            for (PhysicalColumn c: usedColumns)
                columns.add(new ColumnToken(c));
        }

        for (Token token: columns)
        {
            boolean editable = editMode;
            Object value = null;
            if (r != -1 && result != null)
                value = result.get(r, token);

            // Only tokens backed by exactly one physical column can be mapped to a field; any
            // other token throws.
            if (token.getSource().size() != 1)
                throw new RuntimeException("Not implemented");
            Column c = token.getSource().iterator().next();
            if (!(c instanceof PhysicalColumn))
                throw new RuntimeException("Not implemented");
            PhysicalColumn column = (PhysicalColumn)c;

            String name = column.getFullName();
            WModelField<?> field = null;
            if (null != map && map.contains(name))
            {
                // A map-style choice becomes a drop-down; the cast assumes that every mode
                // answering true to isMap is a ChoiceList.
                if (map.get(name).isMap())
                {
                    field = new WChoiceField(name);
                    ((WChoiceField)field).setValue(value != null ? String.valueOf(value): null, ((ChoiceList)map.get(name)).getMap());
                }
                else
                {
                    // Other choice modes give a text field filled through the chooseElement
                    // button, and editable is cleared so the value changes only by picking, never
                    // by typing.
                    field = new WTextField(name, value != null ? String.valueOf(value): null);
                    if (editable)
                        field.addButton(new Button("chooseElement"));
                    editable = false;
                }
            }
            else
            {
                field = DynFieldMapper.createField(column, value);
            }

            if (!column.isNullable() && useRequired)
                field.setRequired(true);
            // Auto-incremented columns, whether by the database or in Java, stay read-only even in
            // edit mode.
            if (editable && !column.isAutoIncrement() && !column.isJavaAutoIncrement())
                field.setEditable(true);
            set.add(field);
        }

        return set;
    }

    /**
     * ANDs one condition per field, so a row matches only if it equals the panel on every field;
     * for instance ID=5 with an empty NAME yields ID = 5 AND (NAME IS NULL OR NAME = '').
     */
    public static And buildFieldSelectionCondition(final WPanel field, final Table currentTable) {
        And and = new And();
        for (Iterator it = field.iterator(); it.hasNext();)
        {
            WComponent child = (WComponent)it.next();
            if (child instanceof WPrimitiveComponent)
            {
                String name = child.getName();
                Object key = getValue(child);

                PhysicalColumn column = currentTable.getColumn(name);

                // getValue turns blank text into null, so an empty field must match both a stored
                // NULL and an empty string.
                if (key == null)
                    and.addExpression(new Or(new IsNull(column), new Equals(column, "")));
                else
                    and.addExpression(new Equals(column, key));
            }
            else
            {
                throw new RuntimeException("Non primitive Not implemented for " + child);
            }
        }
        return and;
    }

    /**
     * The WHERE clause comes from the untouched original panel, since the edited panel may already
     * hold new key values.
     */
    public static Update buildUpdateField(final WPanel editedField, final WPanel original, final Table currentTable) {
        And and = buildFieldSelectionCondition(original, currentTable);

        Update update = new Update();
        update.addExpression(and);

        TableTransform transforms = new TableTransform();
        for (Iterator it = editedField.iterator(); it.hasNext();)
        {
            WComponent child = (WComponent)it.next();
            if (child instanceof WPrimitiveComponent)
            {
                String name = child.getName();
                Object value = getValue(child);
                Object originalValue = getValue(original.get(name));

                // Sets a column only when its value changed. The reference check covers two nulls
                // and equals covers the rest, so original "a" with edited "a" adds nothing, while
                // original null with edited "b" sets the column to "b".
                if (value != originalValue && (value == null || !value.equals(originalValue)))
                {
                    transforms.set(currentTable.getColumn(name), value);
                }
            }
            else
            {
                throw new RuntimeException("Non primitive Not implemented for " + child);
            }
        }

        // Returns null when no field changed, and callers must check for it rather than run an
        // empty update.
        if (transforms.size() == 0)
            return null;
        update.set(transforms);
        return update;
    }

    /**
     * Fills row 0 of a one-row Result laid out on all table columns; columns with no field on the
     * panel are left unset.
     */
    public static Result buildInsert(final WPanel field, final Table currentTable) {
        Result toInsert = new Result(currentTable.getColumns().toArray(new PhysicalColumn[0]));

        for (Iterator it = field.iterator(); it.hasNext();)
        {
            WComponent child = (WComponent)it.next();
            if (child instanceof WPrimitiveComponent)
            {
                String name = child.getName();
                PhysicalColumn column = currentTable.getColumn(name);
                // The Java-generated id is written into the field itself, so the panel shows it
                // and a later selection condition built from the panel can find the inserted row.
                if (column.isJavaAutoIncrement())
                {
                    ((WModelField)child).setValue(String.valueOf(column.getJavaAutoIncrementId()));
                }
                Object value = getValue(child);

                // Database auto-increment columns are left out so the database supplies the value.
                if (!column.isAutoIncrement())
                    toInsert.set(column, 0, value);
            }
            else
            {
                throw new RuntimeException("Non primitive Not implemented for " + child);
            }
        }
        return toInsert;
    }

    /**
     * Every row equal to the panel on all its values is removed.
     */
    public static Delete deleteField(final WPanel field, final Table currentTable) {
        And and = buildFieldSelectionCondition(field, currentTable);
        return new Delete(and);
    }

    /**
     * Starts at row 0 with -1 as the maximum, no ordering and no extra filter.
     */
    public static Select selectField(Expression selectedField, Table currentTable, PhysicalColumn[] columnFilters) {
        return DynFieldMapper.selectField(selectedField, currentTable, 0, -1, Collections.<Order>emptyList(), null, columnFilters);
    }

    /**
     * The selection and the filter are ANDed together. A filter with no conditions is ignored, and
     * ordering applies only when orders is non-empty, so orders must not be null.
     */
    public static Select selectField(Expression selectedField, Table currentTable, int currentRecord, int maxRecords, List<Order> orders, Expression filter, PhysicalColumn[] columnFilters) {
        SingleSelect select = new SingleSelect(columnFilters);
        select.setMaxResults(maxRecords);
        select.setStartAtRow(currentRecord);
        if (selectedField != null)
            select.and(selectedField);
        if (filter != null && filter.getConditionsCount() > 0)
            select.and(filter);
        if (orders.size() > 0)
            select.orderBy(orders);
        return select;
    }

    /**
     * Counts the table's first column under the alias COUNTER, so the table needs at least one
     * column; with a null field, only the filter restricts the count.
     */
    public static Select countField(WPanel field, Table currentTable, Expression filter) {
        And and = null;
        if (field != null)
            and = buildFieldSelectionCondition(field, currentTable);
        SingleSelect select = new SingleSelect(new Count(currentTable.getColumns().iterator().next()).as("COUNTER"));
        if (and != null)
            select.and(and);
        if (filter != null && filter.getConditionsCount() > 0)
            select.and(filter);
        return select;
    }

    public static Object getValue(WComponent field) {
        if (field instanceof WBooleanField)
        {
            WBooleanField f = (WBooleanField)field;
            // A required checkbox that was never set counts as false.
            if (f.isRequired() && f.getValue() == null)
                return Boolean.FALSE;
            return f.getValue();
        }
        else if (field instanceof WDateField)
        {
            return ((WDateField)field).getValue();
        }
        else if (field instanceof WIntegerField)
        {
            return ((WIntegerField)field).getValue();
        }
        else if (field instanceof WMoneyField)
        {
            Money money = ((WMoneyField)field).getValue();
            if (money == null)
                return null;
            return money.toBigDecimal();
        }
        else if (field instanceof WTextField)
        {
            String value = ((WTextField)field).getValue();
            if (value != null)
            {
                // Text is trimmed and blank text becomes null: "  abc " gives "abc" and "   "
                // gives null, which the selection condition then matches as NULL or empty.
                value = value.trim();
                if (value.length() == 0)
                    value = null;
            }
            return value;
        }
        else if (field instanceof WBigDecimalField)
        {
            return ((WBigDecimalField)field).getValue();
        }
        // Any other field contributes its formatted text in the default locale.
        return ((WModelField)field).getText(Locale.getDefault());
    }

    /**
     * The value must already have the Java type the field expects, or the cast fails. A money
     * field also takes any Number through its double value, and the remaining fields get
     * String.valueOf text without validation.
     */
    public static void setValue(WComponent field, Object value) {
        if (field instanceof WBooleanField)
        {
            ((WBooleanField)field).setValue((Boolean)value);
        }
        else if (field instanceof WDateField)
        {
            ((WDateField)field).setValue((Date)value);
        }
        else if (field instanceof WIntegerField)
        {
            ((WIntegerField)field).setValue((Integer)value);
        }
        else if (field instanceof WMoneyField)
        {
            if (value instanceof Number)
                ((WMoneyField)field).setValue(new Money(((Number)value).doubleValue()));
            else
                ((WMoneyField)field).setValue((Money)value);
        }
        else
        {
            ((WModelField)field).setUnvalidatedText(String.valueOf(value));
        }
    }

    /**
     * Column type is tested first for BIT, DATETIME and MONEY, then the runtime type of the value,
     * so an integer column holding null falls through to a text field.
     */
    public static WModelField createField(PhysicalColumn column, Object value) {
        WModelField field = null;
        if (column instanceof BIT)
        {
            field = new WBooleanField(column.getFullName());
            // A null bit shows as an unchecked box.
            if (value == null)
                value = Boolean.FALSE;
            ((WBooleanField)field).setValue((Boolean)value);
        }
        else if (column instanceof DATETIME)
        {
            field = new WDateField(column.getFullName());
            ((WDateField)field).setValue((Date)value);
        }
        else if (column instanceof MONEY)
        {
            field = new WMoneyField(column.getFullName());
            if (value != null)
                field.setUnvalidatedText(String.valueOf(value));
        }
        else if (value instanceof Integer)
        {
            field = new WIntegerField(column.getFullName());
            ((WIntegerField)field).setValue((Integer)value);
        }
        else if (value instanceof BigDecimal)
        {
            field = new WBigDecimalField(column.getFullName());
            ((WBigDecimalField)field).setValue((BigDecimal)value);
        }
        else
        {
            field = new WTextField(column.getFullName(), value != null ? String.valueOf(value): null);
            if (column instanceof VARCHAR)
            {
                int size = column.getSize();
                if (size > 50)
                {
                   int rows = size / 50;
                   field.setColumns(50);
                   ((WTextField)field).setRows(rows);
                }
                else
                    field.setColumns(size);
            }
        }
        return field;
    }
}
