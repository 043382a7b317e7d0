/*
 * Runtime implementations of the Visibilities annotation interfaces, so code can build annotation
 * values as plain objects instead of reading them from a declaration. Each nested class holds one
 * field per annotation element. Each field starts at the value a fresh instance reports, and the
 * matching element method returns it unchanged. The setters return this, so values can be chained
 * in one expression. Nine of the ten classes also publish shared preset instances, built in static
 * initializers, that callers can use directly.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities.Hidden;
import net.sf.elvono.crud.annotations.gui.Visibilities.InEdit;
import net.sf.elvono.crud.annotations.gui.Visibilities.InEditableList;
import net.sf.elvono.crud.annotations.gui.Visibilities.InLabel;
import net.sf.elvono.crud.annotations.gui.Visibilities.InList;
import net.sf.elvono.crud.annotations.gui.Visibilities.InSearch;
import net.sf.elvono.crud.annotations.gui.Visibilities.InSelect;
import net.sf.elvono.crud.annotations.gui.Visibilities.InTitle;
import net.sf.elvono.crud.annotations.gui.Visibilities.InView;
import net.sf.elvono.crud.annotations.gui.Visibilities.Status;
import net.sf.elvono.crud.annotations.gui.Visibilities.Uneditable;
import net.sf.elvono.crud.annotations.gui.toconf.Label;

/**
 * Serves only as a container for the nested static implementations; it declares no fields or
 * methods of its own.
 */
public final class VisibilitiesImpl {
   
    /**
     * Mutable value holder for InEdit. A fresh instance reports status Enable, an empty view and
     * useChildCategory, an empty displayOnlyAttributes array, every boolean false, and its own
     * Size whose status is Default.
     */
    static public final class InEditImpl implements InEdit {

        /**
         * Shared preset with every element at its field default. It is typed as InEdit, so the
         * setters cannot be reached through it without a cast. Because one object serves every
         * caller, changing it after a cast would change it for all of them.
         */
        static public final InEdit INEDIT = new InEditImpl();
        /**
         * Instance field initializers run inside the constructor, before setStatus is called. This
         * preset therefore matches INEDIT in every element except status, which becomes Disable.
         * The chain only works because setStatus returns the same object.
         */
        static public final InEdit DISABLED = new InEditImpl().setStatus(Status.Disable);

        private boolean zoomOnTooltip = false;
        private String useChildCategory = "";
        /**
         * Starts as an empty array literal rather than null, so callers can loop over
         * displayOnlyAttributes() without a null check unless a setter stores null.
         */
        private String[] displayOnlyAttributes = {};
        private String view = "";
        private Status status = Status.Enable;
        private boolean visibleIfEmpty = false;
        private boolean hiddenIfEmpty = false;
        /**
         * Created per instance, so two InEditImpl objects share a Size only when setSize is given
         * the same object for both.
         */
        private Size size = new SizeImpl(Status.Default);

        /**
         * Reports the InEdit interface, not this implementation class, as the annotation type;
         * code that matches annotations by type compares against this value.
         */
        @Override
        public Class<InEdit> annotationType() {
            return InEdit.class;
        }

        @Override
        public boolean zoomOnTooltip() {
            return this.zoomOnTooltip;
        }

        @Override
        public String useChildCategory() {
            return this.useChildCategory;
        }

        @Override
        public String[] displayOnlyAttributes() {
            // Returns the stored array itself, not a copy, so a caller that writes into it changes
            // what every later call returns.
            return this.displayOnlyAttributes;
        }

        @Override
        public String view() {
            return this.view;
        }

        @Override
        public Status status() {
            return this.status;
        }

        @Override
        public boolean visibleIfEmpty() {
            return this.visibleIfEmpty;
        }

        @Override
        public boolean hiddenIfEmpty() {
            return this.hiddenIfEmpty;
        }

        @Override
        public Size size() {
            return this.size;
        }

        /**
         * Each setter assigns one field and returns this, e.g. new
         * InEditImpl().setView("v").setSize(s) yields an instance whose view() is "v" and size()
         * is s.
         */
        public InEditImpl setZoomOnTooltip(boolean zoomOnTooltip) {
            this.zoomOnTooltip = zoomOnTooltip;
            return this;
        }

        public InEditImpl setUseChildCategory(String useChildCategory) {
            this.useChildCategory = useChildCategory;
            return this;
        }

        /**
         * Stores the caller's array reference as given. Later writes the caller makes to that
         * array show through displayOnlyAttributes().
         */
        public InEditImpl setDisplayOnlyAttributes(String[] displayOnlyAttributes) {
            this.displayOnlyAttributes = displayOnlyAttributes;
            return this;
        }

        public InEditImpl setView(String view) {
            this.view = view;
            return this;
        }

        public InEditImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        public InEditImpl setVisibleIfEmpty(boolean visibleIfEmpty) {
            this.visibleIfEmpty = visibleIfEmpty;
            return this;
        }

        /**
         * Replaces the per-instance default Size. A null argument is stored as is and then
         * returned by size().
         */
        public InEditImpl setSize(Size size) {
            this.size = size;
            return this;
        }
    }

    /**
     * Same elements, defaults and setters as InEditImpl, but it reports InView as its annotation
     * type. The two classes share no state, so setting one never affects the other.
     */
    static public final class InViewImpl implements InView {

        static public final InView INVIEW = new InViewImpl();
        /**
         * Field initializers run first, so only status differs from INVIEW: it becomes Disable.
         */
        static public final InView DISABLED = new InViewImpl().setStatus(Status.Disable);

        private boolean zoomOnTooltip = false;
        private String useChildCategory = "";
        private String[] displayOnlyAttributes = {};
        private String view = "";
        private Status status = Status.Enable;
        private boolean visibleIfEmpty = false;
        private boolean hiddenIfEmpty = false;
        private Size size = new SizeImpl(Status.Default);

        @Override
        public Class<InView> annotationType() {
            return InView.class;
        }

        @Override
        public boolean zoomOnTooltip() {
            return this.zoomOnTooltip;
        }

        @Override
        public String useChildCategory() {
            return this.useChildCategory;
        }

        @Override
        public String[] displayOnlyAttributes() {
            return this.displayOnlyAttributes;
        }

        @Override
        public String view() {
            return this.view;
        }

        @Override
        public Status status() {
            return this.status;
        }

        @Override
        public boolean visibleIfEmpty() {
            return this.visibleIfEmpty;
        }

        @Override
        public boolean hiddenIfEmpty() {
            return this.hiddenIfEmpty;
        }

        @Override
        public Size size() {
            return this.size;
        }

        public InViewImpl setZoomOnTooltip(boolean zoomOnTooltip) {
            this.zoomOnTooltip = zoomOnTooltip;
            return this;
        }

        public InViewImpl setUseChildCategory(String useChildCategory) {
            this.useChildCategory = useChildCategory;
            return this;
        }

        /**
         * Keeps the passed array reference, so the getter exposes the caller's own array.
         */
        public InViewImpl setDisplayOnlyAttributes(String[] displayOnlyAttributes) {
            this.displayOnlyAttributes = displayOnlyAttributes;
            return this;
        }

        public InViewImpl setView(String view) {
            this.view = view;
            return this;
        }

        public InViewImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        public InViewImpl setVisibleIfEmpty(boolean visibleIfEmpty) {
            this.visibleIfEmpty = visibleIfEmpty;
            return this;
        }

        public InViewImpl setSize(Size size) {
            this.size = size;
            return this;
        }
    }

    /**
     * Mutable holder for InList. Besides the elements InEditImpl has, it carries category and
     * class filters, grouping flags, labels and sortable. A fresh instance reports status Enable,
     * every array empty, groupBy and sortable false, and groupSort true.
     */
    static public final class InListImpl implements InList {

        static public final InList INLIST = new InListImpl();
        /**
         * Differs from INLIST only in status, which is Disable; every other element keeps its
         * field default.
         */
        static public final InList DISABLED = new InListImpl().setStatus(Status.Disable);

        private String useChildCategory = "";
        private String[] displayOnlyAttributes = {};
        private String[] hiddenInCategories = {};
        private Class<?>[] hiddenInClasses = {};
        private String[] visibleInCategories = {};
        private boolean groupBy = false;
        /**
         * groupSort starts true while groupBy starts false, so an instance reports groupSort true
         * even when grouping is off. A caller that only calls setGroupBy(true) gets both flags
         * true.
         */
        private boolean groupSort = true;
        private Label[] label = {};
        private Status status = Status.Enable;
        private boolean zoomOnTooltip = false;
        private String view = "";
        private boolean sortable = false;
        private Size size = new SizeImpl(Status.Default);

        /**
         * Declared with a wildcard return type, unlike InEditImpl's, but still returns exactly
         * InList.class.
         */
        @Override
        public Class<? extends Annotation> annotationType() {
            return InList.class;
        }

        @Override
        public String useChildCategory() {
            return this.useChildCategory;
        }

        @Override
        public String[] displayOnlyAttributes() {
            return this.displayOnlyAttributes;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        @Override
        public Class<?>[] hiddenInClasses() {
            return this.hiddenInClasses;
        }

        @Override
        public String[] visibleInCategories() {
            return this.visibleInCategories;
        }

        @Override
        public boolean groupBy() {
            return this.groupBy;
        }

        @Override
        public boolean groupSort() {
            return this.groupSort;
        }

        @Override
        public Label[] label() {
            return this.label;
        }

        @Override
        public Status status() {
            return this.status;
        }

        @Override
        public boolean zoomOnTooltip() {
            return this.zoomOnTooltip;
        }

        @Override
        public String view() {
            return this.view;
        }

        @Override
        public boolean sortable() {
            return this.sortable;
        }

        @Override
        public Size size() {
            return this.size;
        }

        public InListImpl setUseChildCategory(String useChildCategory) {
            this.useChildCategory = useChildCategory;
            return this;
        }

        /**
         * Varargs: setDisplayOnlyAttributes() with no arguments stores a new empty array,
         * setDisplayOnlyAttributes("a", "b") stores a two-element array, and an explicit array
         * argument is stored as passed, without copying.
         */
        public InListImpl setDisplayOnlyAttributes(String... displayOnlyAttributes) {
            this.displayOnlyAttributes = displayOnlyAttributes;
            return this;
        }

        public InListImpl setHiddenInCategories(String... hiddenInCategories) {
            this.hiddenInCategories = hiddenInCategories;
            return this;
        }

        /**
         * Follows the same varargs rule for Class objects; setHiddenInClasses() with no arguments
         * restores an empty array.
         */
        public InListImpl setHiddenInClasses(Class<?>... hiddenInClasses) {
            this.hiddenInClasses = hiddenInClasses;
            return this;
        }

        public InListImpl setVisibleInCategories(String... visibleInCategories) {
            this.visibleInCategories = visibleInCategories;
            return this;
        }

        public InListImpl setGroupBy(boolean groupBy) {
            this.groupBy = groupBy;
            return this;
        }

        public InListImpl setGroupSort(boolean groupSort) {
            this.groupSort = groupSort;
            return this;
        }

        /**
         * Varargs like the other InListImpl array setters; calling it with no labels stores an
         * empty Label array.
         */
        public InListImpl setLabel(Label... label) {
            this.label = label;
            return this;
        }

        public InListImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        public InListImpl setZoomOnTooltip(boolean zoomOnTooltip) {
            this.zoomOnTooltip = zoomOnTooltip;
            return this;
        }

        public InListImpl setView(String view) {
            this.view = view;
            return this;
        }

        public InListImpl setSortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        public InListImpl setSize(Size size) {
            this.size = size;
            return this;
        }
    }

    /**
     * Mutable holder for InEditableList. It has the same filters, grouping flags and labels as
     * InListImpl, minus sortable, plus allowEdition, which starts false. Its array setters take
     * plain arrays, except setLabel, which is varargs.
     */
    static public final class InEditableListImpl implements InEditableList {

        static public final InEditableList INEDITABLELIST = new InEditableListImpl();
        static public final InEditableList DISABLED = new InEditableListImpl().setStatus(Status.Disable);
        /**
         * Differs from INEDITABLELIST only in allowEdition, which is true; status stays Enable
         * because only setAllowEdition is chained.
         */
        static public final InEditableList ALLOWEDITION = new InEditableListImpl().setAllowEdition(true);

        private String useChildCategory = "";
        private String[] displayOnlyAttributes = {};
        private String[] hiddenInCategories = {};
        private Class<?>[] hiddenInClasses = {};
        private String[] visibleInCategories = {};
        private boolean zoomOnTooltip = false;
        private Status status = Status.Enable;
        private String view = "";
        private boolean allowEdition = false;
        private boolean groupBy = false;
        private boolean groupSort = true;
        private Label[] label = {};
        /**
         * Built with the no-argument SizeImpl constructor and then setStatus, which leaves this
         * instance's size with status Default. Each InEditableListImpl gets its own Size object.
         */
        private Size size = new SizeImpl().setStatus(Status.Default);

        @Override
        public Class<? extends Annotation> annotationType() {
            return InEditableList.class;
        }

        @Override
        public String useChildCategory() {
            return this.useChildCategory;
        }

        public InEditableListImpl setUseChildCategory(String useChildCategory) {
            this.useChildCategory = useChildCategory;
            return this;
        }

        @Override
        public String[] displayOnlyAttributes() {
            return this.displayOnlyAttributes;
        }

        /**
         * Takes an array rather than varargs, so callers must pass new String[] {...}. The array
         * reference is kept without copying.
         */
        public InEditableListImpl setDisplayOnlyAttributes(String[] displayOnlyAttributes) {
            this.displayOnlyAttributes = displayOnlyAttributes;
            return this;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        /**
         * Array parameter, not varargs, unlike InListImpl's setter of the same name. A call with
         * no arguments does not compile here.
         */
        public InEditableListImpl setHiddenInCategories(String[] hiddenInCategories) {
            this.hiddenInCategories = hiddenInCategories;
            return this;
        }

        @Override
        public Class<?>[] hiddenInClasses() {
            return this.hiddenInClasses;
        }

        public InEditableListImpl setHiddenInClasses(Class<?>[] hiddenInClasses) {
            this.hiddenInClasses = hiddenInClasses;
            return this;
        }

        @Override
        public String[] visibleInCategories() {
            return this.visibleInCategories;
        }

        public InEditableListImpl setVisibleInCategories(String[] visibleInCategories) {
            this.visibleInCategories = visibleInCategories;
            return this;
        }

        @Override
        public boolean zoomOnTooltip() {
            return this.zoomOnTooltip;
        }

        public InEditableListImpl setZoomOnTooltip(boolean zoomOnTooltip) {
            this.zoomOnTooltip = zoomOnTooltip;
            return this;
        }

        @Override
        public Status status() {
            return this.status;
        }

        public InEditableListImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        @Override
        public String view() {
            return this.view;
        }

        public InEditableListImpl setView(String view) {
            this.view = view;
            return this;
        }

        @Override
        public boolean allowEdition() {
            return this.allowEdition;
        }

        /**
         * Chained by the ALLOWEDITION preset. Returns this so it can follow or precede other
         * setters.
         */
        public InEditableListImpl setAllowEdition(boolean allowEdition) {
            this.allowEdition = allowEdition;
            return this;
        }

        @Override
        public boolean groupBy() {
            return this.groupBy;
        }

        public InEditableListImpl setGroupBy(boolean groupBy) {
            this.groupBy = groupBy;
            return this;
        }

        @Override
        public boolean groupSort() {
            return this.groupSort;
        }

        public InEditableListImpl setGroupSort(boolean groupSort) {
            this.groupSort = groupSort;
            return this;
        }

        @Override
        public Label[] label() {
            return this.label;
        }

        /**
         * The only varargs setter in this class, so setLabel() with no arguments stores an empty
         * array.
         */
        public InEditableListImpl setLabel(Label... label) {
            this.label = label;
            return this;
        }

        @Override
        public Size size() {
            return this.size;
        }

        public InEditableListImpl setSize(Size size) {
            this.size = size;
            return this;
        }
    }

    /**
     * Mutable holder for InSelect, limited to category filters, status and grouping flags. Its
     * defaults for these match InListImpl's: status Enable, empty arrays, groupBy false, groupSort
     * true.
     */
    static public final class InSelectImpl implements InSelect {

        static public final InSelect INSELECT = new InSelectImpl();
        /**
         * Field initializers run before setStatus, so only status differs from INSELECT.
         */
        static public final InSelect DISABLED = new InSelectImpl().setStatus(Status.Disable);

        private String[] hiddenInCategories = {};
        private String[] visibleInCategories = {};
        private Status status = Status.Enable;
        private boolean groupBy = false;
        private boolean groupSort = true;

        @Override
        public Class<? extends Annotation> annotationType() {
            return InSelect.class;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        /**
         * Varargs: setHiddenInCategories() with no arguments stores an empty array, and a passed
         * array is kept by reference.
         */
        public InSelectImpl setHiddenInCategories(String... hiddenInCategories) {
            this.hiddenInCategories = hiddenInCategories;
            return this;
        }

        @Override
        public String[] visibleInCategories() {
            return this.visibleInCategories;
        }

        public InSelectImpl setVisibleInCategories(String... visibleInCategories) {
            this.visibleInCategories = visibleInCategories;
            return this;
        }

        @Override
        public Status status() {
            return this.status;
        }

        public InSelectImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        @Override
        public boolean groupBy() {
            return this.groupBy;
        }

        public InSelectImpl setGroupBy(boolean groupBy) {
            this.groupBy = groupBy;
            return this;
        }

        @Override
        public boolean groupSort() {
            return this.groupSort;
        }

        public InSelectImpl setGroupSort(boolean groupSort) {
            this.groupSort = groupSort;
            return this;
        }
    }

    /**
     * Mutable holder for InTitle with the single element replaceDefault, which starts false.
     * Unlike its sibling classes it defines no preset constants, so callers construct their own
     * instance.
     */
    static public final class InTitleImpl implements InTitle {

        private boolean replaceDefault = false;

        @Override
        public Class<? extends Annotation> annotationType() {
            return InTitle.class;
        }

        @Override
        public boolean replaceDefault() {
            return this.replaceDefault;
        }

        /**
         * Returns this, so an instance can be created and configured in one expression, e.g. new
         * InTitleImpl().setReplaceDefault(true).
         */
        public InTitleImpl setReplaceDefault(boolean replaceDefault) {
            this.replaceDefault = replaceDefault;
            return this;
        }
    }

    /**
     * Mutable holder for InLabel with category filters and status. A fresh instance reports Enable
     * and two empty arrays.
     */
    static public final class InLabelImpl implements InLabel {

        static public final InLabel INLABEL = new InLabelImpl();
        /**
         * Matches INLABEL except for status, which is Disable.
         */
        static public final InLabel DISABLED = new InLabelImpl().setStatus(Status.Disable);

        private String[] hiddenInCategories = {};
        private String[] visibleInCategories = {};
        private Status status = Status.Enable;

        @Override
        public Class<? extends Annotation> annotationType() {
            return InLabel.class;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        /**
         * Varargs; an empty call stores an empty array, and a passed array is kept by reference.
         */
        public InLabelImpl setHiddenInCategories(String... hiddenInCategories) {
            this.hiddenInCategories = hiddenInCategories;
            return this;
        }

        @Override
        public String[] visibleInCategories() {
            return this.visibleInCategories;
        }

        public InLabelImpl setVisibleInCategories(String... visibleInCategories) {
            this.visibleInCategories = visibleInCategories;
            return this;
        }

        @Override
        public Status status() {
            return this.status;
        }

        public InLabelImpl setStatus(Status status) {
            this.status = status;
            return this;
        }
    }

    /**
     * Mutable holder for Hidden. onlyInView and onlyInEdition both start true, hiddenInAdminMode
     * starts false, status starts Enable, and all three arrays start empty.
     */
    static public final class HiddenImpl implements Hidden {

        static public final Hidden HIDDEN = new HiddenImpl();
        /**
         * Only status differs from HIDDEN: field initializers set every other element before
         * setStatus runs.
         */
        static public final Hidden DISABLED = new HiddenImpl().setStatus(Status.Disable);

        /**
         * Both restriction flags default to true together. For them to differ, a caller must set
         * one of them to false explicitly.
         */
        private boolean onlyInView = true;
        private boolean onlyInEdition = true;
        private String[] hiddenInCategories = {};
        private Class<?>[] hiddenInClasses = {};
        private String[] exceptInCategories = {};
        private Status status = Status.Enable;
        private boolean hiddenInAdminMode = false;

        @Override
        public Class<? extends Annotation> annotationType() {
            return Hidden.class;
        }

        @Override
        public boolean onlyInView() {
            return this.onlyInView;
        }

        @Override
        public boolean onlyInEdition() {
            return this.onlyInEdition;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        @Override
        public Class<?>[] hiddenInClasses() {
            return this.hiddenInClasses;
        }

        @Override
        public String[] exceptInCategories() {
            return this.exceptInCategories;
        }

        @Override
        public Status status() {
            return this.status;
        }

        @Override
        public boolean hiddenInAdminMode() {
            return this.hiddenInAdminMode;
        }

        public HiddenImpl setOnlyInView(boolean onlyInView) {
            this.onlyInView = onlyInView;
            return this;
        }

        public HiddenImpl setOnlyInEdition(boolean onlyInEdition) {
            this.onlyInEdition = onlyInEdition;
            return this;
        }

        /**
         * Array parameter, not varargs, so callers pass an explicit array; the reference is stored
         * without copying.
         */
        public HiddenImpl setHiddenInCategories(String[] hiddenInCategories) {
            this.hiddenInCategories = hiddenInCategories;
            return this;
        }

        public HiddenImpl setHiddenInClasses(Class<?>[] hiddenInClasses) {
            this.hiddenInClasses = hiddenInClasses;
            return this;
        }

        public HiddenImpl setExceptInCategories(String[] exceptInCategories) {
            this.exceptInCategories = exceptInCategories;
            return this;
        }

        public HiddenImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        /**
         * Returns this so the admin-mode flag can be chained with the other setters when building
         * an instance.
         */
        public HiddenImpl setHiddenInAdminMode(boolean hiddenInAdminMode) {
            this.hiddenInAdminMode = hiddenInAdminMode;
            return this;
        }
    }

    /**
     * Mutable holder for Uneditable with two elements. A fresh instance reports status Enable and
     * exceptInAdminMode false.
     */
    static public final class UneditableImpl implements Uneditable {

        static public final Uneditable UNEDITABLE = new UneditableImpl();
        /**
         * Shares every default with UNEDITABLE except status, which becomes Disable.
         */
        static public final Uneditable DISABLED = new UneditableImpl().setStatus(Status.Disable);

        private Status status = Status.Enable;
        private boolean exceptInAdminMode = false;

        @Override
        public Class<? extends Annotation> annotationType() {
            return Uneditable.class;
        }

        @Override
        public Status status() {
            return this.status;
        }

        public UneditableImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        @Override
        public boolean exceptInAdminMode() {
            return this.exceptInAdminMode;
        }

        public UneditableImpl setExceptInAdminMode(boolean exceptInAdminMode) {
            this.exceptInAdminMode = exceptInAdminMode;
            return this;
        }
    }

    /**
     * Mutable holder for InSearch. A fresh instance reports status Enable, empty view and
     * useChildCategory, empty arrays and readOnly false.
     */
    static public final class InSearchImpl implements InSearch {

        static public final InSearch INSEARCH = new InSearchImpl();
        /**
         * Only status differs from INSEARCH; the rest keep their initializer values.
         */
        static public final InSearch DISABLED = new InSearchImpl().setStatus(Status.Disable);

        /**
         * These fields have package access rather than private, so classes in this package can
         * read or assign them directly as well as through the getters and setters.
         */
        String[] hiddenInCategories = {};
        String view = "";
        Status status = Status.Enable;
        Class<?>[] hiddenInClasses = {};
        boolean readOnly = false;
        String useChildCategory = "";

        @Override
        public Class<? extends Annotation> annotationType() {
            return InSearch.class;
        }

        @Override
        public String[] hiddenInCategories() {
            return this.hiddenInCategories;
        }

        @Override
        public String view() {
            return this.view;
        }

        public InSearchImpl setView(String view) {
            this.view = view;
            return this;
        }

        @Override
        public Class<?>[] hiddenInClasses() {
            return this.hiddenInClasses;
        }

        @Override
        public Status status() {
            return this.status;
        }

        public InSearchImpl setStatus(Status status) {
            this.status = status;
            return this;
        }

        @Override
        public boolean readOnly() {
            return this.readOnly;
        }

        /**
         * Returns this for chaining, e.g. new InSearchImpl().setReadOnly(true).setView("v").
         */
        public InSearchImpl setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        @Override
        public String useChildCategory() {
            return this.useChildCategory;
        }

        public InSearchImpl setUseChildCategory(String useChildCategory) {
            this.useChildCategory = useChildCategory;
            return this;
        }
    }
}
