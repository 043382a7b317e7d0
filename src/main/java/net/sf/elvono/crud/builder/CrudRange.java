/*
 * Bean holding a start and an end value of type TData, marked TransientEntity. Both getters carry
 * identical list and editable-list visibility and identical Choice settings. Each bound is
 * therefore picked in selection mode with search shown, not listing all values, displayed as
 * RESUME, filtered by "src.visible=true" and enterable by "reference".
 */
package net.sf.elvono.crud.builder;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;

@TransientEntity
public class CrudRange<TData, TData2> {
    private TData start;
    private TData end;

    @Visibilities.InList
    @Visibilities.InEditableList
    @Choice(value = Choice.Mode.SELECTION,
            dependanceWhere = "src.visible=true",
            displayAll=false,
            showSearch = true,
            display = Choice.Display.RESUME,
            allowEntryBy = "reference")
    public TData getStart() {
        return start;
    }

    public void setStart(TData start) {
        this.start = start;
    }

    @Visibilities.InList
    @Visibilities.InEditableList
    @Choice(value = Choice.Mode.SELECTION,
            dependanceWhere = "src.visible=true",
            displayAll=false,
            showSearch = true,
            display = Choice.Display.RESUME,
            allowEntryBy = "reference")
    public TData getEnd() {
        return end;
    }

    public void setEnd(TData end) {
        this.end = end;
    }
}
