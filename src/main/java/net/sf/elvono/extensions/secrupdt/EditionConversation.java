/*
 * Drives the screens for editing, creating and deleting a single row of one table. start and edit
 * open editElement, which shows an editable panel and, for an existing row, keeps a second copy in
 * editedOriginal whose values later identify that row. save updates when editedOriginal is set and
 * inserts otherwise, then reloads the row and hands a read-only panel back through EditionField
 * with ReturnMode SAVE. delete removes the original and returns with DELETE. chooseElement and
 * setElement push a NavigationConversation to pick a value for a foreign text field, and back
 * nulls the shared state.
 */
package net.sf.elvono.extensions.secrupdt;

import java.util.Locale;

import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.SecureConversation;
import net.sf.elvono.conversation.transitions.PopAction;
import net.sf.elvono.conversation.transitions.PushAction;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.styles.Styles;

public class EditionConversation
    extends AbstractConversation
    implements SecureConversation
{
    private NavigationProcess process;

    private Table currentTable;

    /**
     * Null means the form holds a new record, so save inserts instead of updating.
     */
    private WPanel editedOriginal = null;

    private final EditionField editionField;
    /**
     * The field waiting for a value between chooseElement and setElement.
     */
    private WTextField lastField;

    public EditionConversation(EditionField field)
    {
        super();
        editionField = field;
        process = new NavigationProcess(field.getSource());
        currentTable = field.getTable();
    }

    @Override
    public Transition start()
    {
        return editElement(editionField.getEditedElement());
    }

    public Transition edit(WPanel field)
    {
        if (field != null)
        {
            Expression editedElement = DynFieldMapper.buildFieldSelectionCondition(field, currentTable);
            return editElement(editedElement);
        }
        else
            return editElement(null);
    }

    private Transition editElement(Expression editedField)
    {
        WPanel menu = new WPanel("menu");
        menu.addComment("editRecord_comment");
        editedOriginal = null;

        try
        {
            Result result = null;
            if (editedField != null)
            {
                // Exactly one row must match, otherwise the form would stand for several records.
                result = process.select(DynFieldMapper.selectField(editedField, currentTable, editionField.getVisibleColumns()));
                if (result.getRowCount() != 1)
                    throw new RuntimeException("Result may return only one result instead of " + result.getRowCount());
            }

            ChoicesMap map = process.buildForeign(currentTable, editionField.getVisibleColumns());
            // With a null result this yields an empty form for a new record.
            WPanel set = DynFieldMapper.buildSetField(result, editionField.getVisibleColumns(), 0, true, true, map);
            set.addButton(new Button("save")
                .addStyle(Styles.OK));
            if (editedField != null)
            {
                // A second, identical panel keeps the values as loaded, because the user changes
                // the displayed panel before save or delete runs.
                editedOriginal = DynFieldMapper.buildSetField(result, editionField.getVisibleColumns(), 0, true, true, map);
                set.addButton(new Button("delete")
                    .addStyle(Styles.CONFIRM_DELETE));
            }
            menu.add(set);

        }
        catch (Exception e)
        {
            // Errors are shown in the menu, which still gets its back button.
            menu.addError(e.getMessage());
            ElvoNoLogger.error("", e);
        }
        menu.addButton(new Button(CrudBundle.back)
            .addStyle(Styles.CANCEL));
        return menu;
    }

    public Transition save(WPanel field)
    {
        // Invalid input sends the user back to the same form.
        if (field.hasErrors())
            return field.getTopParent();

        WPanel menu = new WPanel("menu");

        try
        {
            Result result = null;
            if (editedOriginal != null)
            {
                Update update = DynFieldMapper.buildUpdateField(field, editedOriginal, currentTable);
                if (update != null)
                {
                    // The original values must still match exactly one row before the update runs,
                    // so it neither changes several rows nor runs when the row no longer matches.
                    int count = process.count(DynFieldMapper.countField(editedOriginal, currentTable, null));
                    if (count != 1)
                        throw new RuntimeException("count may return only one result instead of " + count);
                    process.execute(update);
                }
                else
                {
                    menu.addError("no modifications neeeded");
                }
                // The row is reloaded from the edited values, which after an insert include any
                // Java-generated id written by buildInsert.
                Expression editedElement = DynFieldMapper.buildFieldSelectionCondition(field, currentTable);
                result = process.select(DynFieldMapper.selectField(editedElement, currentTable, editionField.getVisibleColumns()));
            }
            else
            {
                Result toInsert = DynFieldMapper.buildInsert(field, currentTable);
                process.insert(toInsert);

                Expression editedElement = DynFieldMapper.buildFieldSelectionCondition(field, currentTable);
                result = process.select(DynFieldMapper.selectField(editedElement, currentTable, editionField.getVisibleColumns()));
            }

            ChoicesMap map = process.buildForeign(currentTable, editionField.getVisibleColumns());
            WPanel set = DynFieldMapper.buildSetField(result, editionField.getVisibleColumns(), 0, false, true, map);
            set.addButton(new Button("edit"));
            // The reloaded, read-only panel becomes the caller's selection.
            editionField.setSelection(set);
            editionField.setReturnMode(EditionField.ReturnMode.SAVE);
           menu.add(set);
        }
        catch (Exception e)
        {
            // Failures stay on the form with the message attached.
            field.getTopParent().addError(e.getMessage());
            ElvoNoLogger.error("", e);
            return field.getTopParent();
        }
        menu.addButton(new Button(CrudBundle.back)
            .addStyle(Styles.CANCEL));
        return menu;
    }

    public Transition delete(WPanel field)
    {
        try
        {
            // Delete needs the loaded original; a new, unsaved record has nothing to remove.
            if (editedOriginal == null)
                throw new RuntimeException("Problem");
            process.delete(DynFieldMapper.deleteField(editedOriginal, currentTable));
        }
        catch (Exception e)
        {
            field.getTopParent().addError(e.getMessage());
            ElvoNoLogger.error("", e);
            return field.getTopParent();
        }
        // The return mode and the cleared selection tell the caller the row is gone.
        editionField.setReturnMode(EditionField.ReturnMode.DELETE);
        editionField.setSelection(null);
        return back();
    }

    public Transition back()
    {
        // Clearing process and table ends this conversation, so it must not be used after this.
        editedOriginal = null;
        process = null;
        currentTable = null;
        return new PopAction(editionField);
    }

    public Transition chooseElement(WTextField field)
    {
        lastField = field;
        String column = field.getName();
        ChoicesMap map = null;
        try
        {
            map = process.buildForeign(currentTable, editionField.getVisibleColumns());
        }
        catch (Exception e)
        {
            field.getTopParent().addError(e.getMessage());
            ElvoNoLogger.error("", e);
            return field.getTopParent();
        }
        // Only text fields of non-map choice modes carry the chooseElement button, so the entry is
        // expected to be a ChoiceNavigation.
        ChoiceNavigation nav = (ChoiceNavigation)map.get(column);

        // The picker browses the table of the navigation's first column in search mode.
        NavigationField navigationField = new NavigationField(
                nav.getColumns().get(0).getTable(),
                nav.getColumns().toArray(new PhysicalColumn[0]),
                editionField.getSource(),
                50, false, NavigationField.SELECT).setSearchMode(true);
        // setElement is named for the pushed conversation's return.
        return new PushAction(new NavigationConversation(navigationField), "setElement");
    }

    public Transition setElement(NavigationField selection)
    {
        WTextField field = lastField;
        if (selection.getSelection() != null)
        {
            // Takes the text of the first field in the chosen row's panel; with no selection the
            // field keeps its value.
            String value = ((WModelField)selection.getSelection().iterator().next()).getText(Locale.getDefault());
            field.setValue(value);
        }
        lastField = null;
        field.getTopParent().clearErrors();
        return field.getTopParent();
    }
}
