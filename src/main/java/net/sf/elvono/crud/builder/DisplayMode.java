package net.sf.elvono.crud.builder;

import net.sf.elvono.crud.processor.DisplayBehavior;

/**
 * Display contexts, each carrying its DisplayBehavior: edition and view modes use ReturnIfFalse,
 * search, label and list modes ReturnIfTrue.
 */
public enum DisplayMode {
    /** Edition of an element */
    EDITION(DisplayBehavior.ReturnIfFalse),
    /** Search mode */
    SEARCH(DisplayBehavior.ReturnIfTrue),
    /** View of an element */
    VIEW(DisplayBehavior.ReturnIfFalse),
    /** Header view of an element */
    HEADER_VIEW(DisplayBehavior.ReturnIfFalse),
    /** Editable on editable list mode */
    EDITABLE_LABEL(DisplayBehavior.ReturnIfTrue),
    /** Uneditable on editable list mode */
    UNEDITABLE_LABEL(DisplayBehavior.ReturnIfTrue),
    /** List of a collection of element */
    LIST(DisplayBehavior.ReturnIfTrue),
    /** Editable list of a collection of element */
    EDITABLE_LIST(DisplayBehavior.ReturnIfTrue);

    DisplayBehavior behavior;

    /**
     * Varargs form; calls with one or two modes resolve to the fixed overloads below and create no
     * array.
     */
    public boolean in(DisplayMode... modes) {
        for (DisplayMode m : modes) {
            if (m == this) {
                return true;
            }
        }
        return false;
    }

    public boolean in(DisplayMode mode) {
        return this == mode;
    }

    public boolean in(DisplayMode mode1, DisplayMode mode2) {
        return this == mode1 || this == mode2;
    }

    DisplayMode(DisplayBehavior behavior) {
        this.behavior = behavior;
    }

    DisplayMode() {}

    public DisplayBehavior getBehavior() {
        return behavior;
    }

    public boolean isView() {
        return this == VIEW;
    }

    public boolean isEdit() {
        return this == EDITION;
    }

    public boolean isList() {
        return this == LIST;
    }

    public boolean isEL() {
        return this == EDITABLE_LIST;
    }

    public boolean isSearch() {
        return this == SEARCH;
    }

    /**
     * Same test as isViewOrEdit; HEADER_VIEW is in neither.
     */
    public boolean isPage() {
        return this == VIEW || this == EDITION;
    }

    public boolean isViewOrEdit() {
        return this == VIEW || this == EDITION;
    }

    public boolean isListOrEL() {
        return this == LIST || this == EDITABLE_LIST;
    }

    public boolean isEditOrEL() {
        return this == EDITION || this == EDITABLE_LIST;
    }
}
