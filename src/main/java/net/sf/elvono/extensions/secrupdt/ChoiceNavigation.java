package net.sf.elvono.extensions.secrupdt;

import java.util.List;

import net.sf.fenrorio.interfaces.PhysicalColumn;

/**
 * Choice source for a referenced table too large for a list: the value is picked through a nested
 * navigation over these columns (the referenced id first, then the label columns).
 */
public class ChoiceNavigation
    implements ChoiceMode
{
    private final List<PhysicalColumn> columns;
    private final boolean showId;

    public ChoiceNavigation(List<PhysicalColumn> columns, boolean showId) {
        this.columns = columns;
        this.showId = showId;
    }

    public List<PhysicalColumn> getColumns() {
        return columns;
    }

    @Override
    public boolean isMap() {
        return false;
    }
}
