/*
 * Builds a list component (PersistantSetFieldList) from a collection of beans, with one row
 * component per element. Each row gets optional nesting into group panels, focus highlighting, a
 * selection control and zoom, edit and remove buttons. buildList checks its three contexts and
 * creates one WorkContext shared by all rows. That context holds the in-list copy of the display
 * properties, the list component, the child display mode and the group map. Each element then goes
 * through its own RowWorkContext, whose steps run in a fixed order because later steps read fields
 * set by earlier ones. buildForAjaxContext runs the same per-row steps for one row that already
 * exists, and two protected hooks let subclasses narrow edition and add buttons.
 */
package net.sf.elvono.crud.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.BeanAssociationProperty;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanModelHints;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.LabelForAction;
import net.sf.elvono.crud.annotations.gui.LabelForActions;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.conversation.ListSelectSomeWithValueListener;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.processor.AjaxContext;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Rows are rendered by the base builder reached through getBuilders(); this class only arranges
 * them and adds controls around them.
 */
public class ListBuilder extends Builder {
    /**
     * None adds no selection control, Single adds a choose button, Multiple adds a checkbox, and
     * Entry adds a typed field described by the SelectionContext listener.
     */
    public enum Selection {
        None, Single, Multiple, Entry
    }

    /**
     * <p>
     * Informations pour l'affichage de la liste
     * </p>
     */
    public static final class ListContext {
        /**
         * <tt>null</tt> si l'objet géré n'est pas persistant
         */
        final Finder finder;
        /**
         * WorkContext clones this before marking it in-list, so that flag is set on the clone
         * only.
         */
        final DisplayProperties properties;
        /**
         * Le mode peut être plus restreint à l'affichage que .properties
         */
        final DisplayMode mode;
        /** Mode d'affichage par défaut pour les sous-composants */
        final DisplayMode defaultChildMode;
        /**
         * <p>
         * Si {@code true} autorise l'édition des lignes de la liste
         * </p>
         */
        final boolean allowEdition;
        /**
         * <p>
         * Objet pouvant être mis en avant dans la liste
         * </p>
         * <ul>
         * <li>comparé par identifiant si celui-ci peut être extrait</li>
         * <li>sinon comparé par identité à l'objet de la liste</li>
         * </ul>
         */
        final Object focus;

        /**
         * Shorthand for a read-only LIST display: no row edition, no focused object, and LIST as
         * the child mode.
         */
        public ListContext(final Finder finder,
                final DisplayProperties properties) {
            this(finder, properties, DisplayMode.LIST, false, null);
        }

        /**
         * The child mode defaults to LIST here.
         */
        public ListContext(final Finder finder,
                final DisplayProperties properties, final DisplayMode mode,
                final boolean allowEdition, final Object focus) {
            this(finder, properties, mode, DisplayMode.LIST, allowEdition, focus);
        }

        public ListContext(final Finder finder,
                final DisplayProperties properties, final DisplayMode mode,
                final DisplayMode childMode, final boolean allowEdition,
                final Object focus) {
            this.finder = finder;
            this.properties = properties;
            this.mode = mode;
            // A null child mode becomes LIST, so defaultChildMode is never null and calcChildMode
            // can always start from it.
            this.defaultChildMode = null == childMode ? DisplayMode.LIST : childMode;
            this.allowEdition = allowEdition;
            this.focus = focus;
        }

        /**
         * <p>
         * Extrait l'Id d'un objet d'une liste
         * </p>
         */
        public Object getObjectId(final Object childValue) {
            // A null element has no id; callers then look up null in their id collections.
            if (null == childValue) { return null; }
            Object childId = null;
            // With a finder, the class used for the model comes from it; without one, the
            // element's runtime class is used.
            Class<?> persistantClass = null;
            if (finder != null)
                persistantClass = finder.getPersistantClass(childValue);
            else
                persistantClass = childValue.getClass();
            // If the finder yields no class, the id stays null and the element is later matched by
            // identity only.
            if (null != persistantClass) {
                // recupération de l'Id du childValue
                final MetaClass childRealMeta = ModelRegistry.getInstance().getModelExtractor()
                        .extractModel(persistantClass);
                // A model without a meta id gives a null id; an exception from the id getter is
                // rethrown unchecked through runtimeOf.
                if (childRealMeta.getMetaId() != null) try {
                    childId = childRealMeta.getMetaId().getId(childValue);
                } catch (final Exception e) {
                    throw runtimeOf(e);
                }
            }
            return childId;
        }
    }

    /**
     * <p>
     * Information sur un mode de selection interractive
     * </p>
     */
    public static final class SelectionContext {
        /** <tt>false</tt> si le bouton 'unselect' ne devra pas être affiché */
        final boolean allowDeselection;
        /** Mode de selection */
        final Selection selection;
        /** Pour l'adjonction d'un listener */
        final ListSelectSomeWithValueListener<?, ?> listener;
        /**
         * <p>
         * La liste des Ids sélectionnés, fonctionne de pair avec .listener
         * </p>
         * <p>
         * En particulier, et selon celui-ci, les <i>values</i> pourront être
         * <tt>null</tt>
         * </p>
         */
        final Map<Object, Object> selectedIds;
        /** La liste des Ids non sélectionnables */
        final Set<Object> unselectableIds;

        /**
         * Default context: no deselection, Selection.None and empty id collections, so rows get no
         * selection control.
         */
        public SelectionContext() {
            this(false, Selection.None);
        }

        public SelectionContext(final boolean allowDeselection,
                final Selection selection) {
            // The empty collections are immutable, which is fine because this class only reads
            // them.
            this(allowDeselection, selection, null, Collections.emptyMap(),
                    Collections.emptySet());
        }

        public SelectionContext(final boolean allowDeselection,
                final Selection selection,
                final ListSelectSomeWithValueListener<?, ?> listener,
                final Map<Object, Object> selectedIds, final Set<Object> unselectableIds) {
            this.allowDeselection = allowDeselection;
            // A null selection becomes None, so the comparisons in addSelectionButtons never see
            // null.
            this.selection = null == selection ? Selection.None : selection;
            this.listener = listener;
            // Both collections are later read without a null check (containsKey, contains, get).
            this.selectedIds = CollectionUtils.nonNull(selectedIds);
            this.unselectableIds = CollectionUtils.nonNull(unselectableIds);
        }
    }

    /**
     * <p>
     * Le bean en tant que propriété d'un parent
     * </p>
     */
    public static final class BeanContext {
        /**
         * The bean that owns the listed collection; it is set on the list component and passed to
         * the extra-buttons hook.
         */
        final Object parentBean;
        final MetaClass beanMeta;
        /**
         * <tt>null</tt> si éléments autosnome, sans persistance
         */
        final BeanProperty beanBp;
        /**
         * Name given to the list component, and the Ajax path takes it from the field's IName.
         */
        final Identifier beanName;
        /** <tt>peut être null</tt> */
        final Hints beanHints;
        /**
         * Elements to turn into rows; null gives a list with no rows.
         */
        final Collection<?> beanValueCollection;

        public BeanContext(final MetaClass beanMeta, final Identifier beanName,
                final Collection<?> beanValueCollection) {
            this(null, beanMeta, null, beanName, null, beanValueCollection);
        }

        public BeanContext(final Object parentBean, final MetaClass beanMeta,
                final BeanProperty beanBp, final Identifier beanName,
                final Hints beanHints, final Collection<?> beanValueCollection) {
            this.parentBean = parentBean;
            this.beanMeta = beanMeta;
            this.beanBp = beanBp;
            this.beanName = beanName;
            this.beanHints = beanHints;
            this.beanValueCollection = beanValueCollection;
        }
    }

    /**
     * <p>
     * Espace de travail des méthode internes
     * </p>
     */
    static final class WorkContext {
        /** <tt>nonNull</tt>, copie des propriétés du contexte de liste */
        final DisplayProperties properties;
        /**
         * Created by initBeanListCmp; calcChildMode and every row step write to it, so it must
         * exist before either runs.
         */
        PersistantSetFieldList beanListCmp;
        /** Mode d'affichage des lignes */
        DisplayMode childMode;
        Inline inline;
        /**
         * Created when the first grouped value is met and shared by all rows, so rows with an
         * equal value land in the same panel.
         */
        Map<Object, WPanel> groupByComponent; // key, value

        /** Pour le groupBy, si la valeur est null */
        Object emptyInstance;

        public WorkContext(final ListContext listCtx) {
            // Rows are built with this in-list copy, so setInList(true) does not reach the
            // ListContext's properties.
            this.properties = listCtx.properties.clone();
            this.properties.setInList(true);
        }

        /**
         * Must run before calcChildMode, which calls setEditable and addStyle on the component
         * created here.
         */
        void initBeanListCmp(final ListContext listCtx, final BeanContext beanCtx) {
            /*
             * Création du PersistantSetFieldList
             */
            final PersistantSetFieldList beanListCmp = new PersistantSetFieldList(
                    beanCtx.beanName, beanCtx.beanBp == null ? null
                            : beanCtx.beanBp.getMetaProperty(),
                    beanCtx.beanMeta.getReference(), beanCtx.beanMeta);
            // Without a BeanProperty the component gets no meta property, and a standalone context
            // passes a null parent bean.
            beanListCmp.setPersistantObject(beanCtx.parentBean);
            // .persistantObject DOIT permettre de retrouver la liste d'un enfant
            // quelconque
            beanListCmp.refreshFinder(listCtx.finder);
            this.beanListCmp = beanListCmp;
        }

        void calcChildMode(final ListContext listCtx, final BeanContext beanCtx) {
            final DisplayMode mode = listCtx.mode;
            DisplayMode childMode = listCtx.defaultChildMode;
            // gestion de @Inline
            Inline inline = null;
            if (beanCtx.beanBp != null) inline = beanCtx.beanBp
                    .getInline(beanCtx.beanHints);
            this.inline = inline;
            // The three checks run in order, and a later match overrides childMode set by an
            // earlier one. The editable flag and styles already applied by the earlier match stay.
            if (null != mode && null != inline) {
                // Direct editing needs all three: an edit-like list mode, @Inline(editDirectly)
                // and allowEdition on the list context.
                if (mode.isEditOrEL() && inline.editDirectly()
                        && listCtx.allowEdition) {
                    childMode = DisplayMode.EDITABLE_LIST;
                    beanListCmp.setEditable(true);
                }
                // Rows are shown as full views inside a viewed parent when @Inline asks for VIEW
                // as the list view mode.
                if (mode.in(DisplayMode.VIEW, DisplayMode.HEADER_VIEW)
                        && inline.listViewMode() == DisplayMode.VIEW) {
                    childMode = DisplayMode.VIEW;
                    beanListCmp.addStyle(Styles.DISPLAY_LIST_ELEMENT_ASVIEW);
                }
                if (mode == DisplayMode.EDITION
                        && inline.listEditMode() == DisplayMode.EDITION) {
                    childMode = DisplayMode.EDITION;
                    beanListCmp.addStyle(Styles.DISPLAY_LIST_ELEMENT_ASVIEW);
                }
            }
            this.childMode = childMode;
        }

        /**
         * Runs once, after all rows. Every parentless panel in the map is appended after the rows
         * already added, in map order (sorted for a TreeMap, first-seen for a LinkedHashMap). The tree
         * style is set only when at least one group exists.
         */
        void appendGroupComponent() {
            // Nested panels got their parent when they were created, so the parentless ones here
            // are the top-level groups.
            if (groupByComponent != null && groupByComponent.size() > 0) {
                for (final Map.Entry<Object, WPanel> next : groupByComponent.entrySet())
                    if (next.getValue().getParent() == null)
                        beanListCmp.add(next.getValue());
                beanListCmp.addStyle(Styles.RENDER_AS_TREE);
            }
        }
    }

    /**
     * <p>
     * Construit une liste
     * </p>
     */
    public PersistantSetFieldList buildList(final ListContext listCtx, final BeanContext beanCtx,
            final SelectionContext selectionCtx) throws Exception {
        // All three contexts are required; a null one raises NullPointerException("ctx") outside
        // the try, so that error is not wrapped.
        if (null != listCtx && null != beanCtx && null != selectionCtx) {
            try {
                final WorkContext workCtx = new WorkContext(listCtx);
                // initBeanListCmp comes before calcChildMode because calcChildMode styles the
                // component it creates.
                workCtx.initBeanListCmp(listCtx, beanCtx);
                workCtx.calcChildMode(listCtx, beanCtx);
                // Ajout des items
                if (beanCtx.beanValueCollection != null) {
                    for (Object childValue : beanCtx.beanValueCollection)
                        buildRow(listCtx, beanCtx, selectionCtx, workCtx, childValue);
                    // Group panels are appended only after all rows, because each row can still
                    // add to or create a group.
                    workCtx.appendGroupComponent();
                }
                return workCtx.beanListCmp;
            } catch (Exception e) {
                // Any failure is rethrown with the property and parent bean in the message, and
                // the original kept as the cause.
                throw new Exception("Error on property " + beanCtx.beanBp + " in "
                        + beanCtx.parentBean + ":" + e.toString(), e);
            }
        } else
            throw new NullPointerException("ctx");
    }

    private void buildRow(final ListContext listCtx, final BeanContext beanCtx,
            final SelectionContext selectionCtx, final WorkContext workCtx,
            Object childValue) throws Exception {
        // collection de null ?
        if (childValue == null) {
            // A null element is logged with the whole collection and skipped, and the other rows
            // are still built.
            JCrudLogger.error("object is null",
                    new Exception("object null in " + beanCtx.beanValueCollection));
            return;
        }
        // With a finder, the row is built from the preprocessed value, which may differ from the
        // collection element.
        if (listCtx.finder != null) childValue = listCtx.finder
                .preprocess(childValue);
        final RowWorkContext rowCtx = new RowWorkContext(childValue);
        rowCtx.buildRow(listCtx, beanCtx, selectionCtx, workCtx, this);
    }

    /**
     * <p>
     * Espace de travail pour la construction d'une ligne
     * </p>
     */
    static final class RowWorkContext {
        /**
         * The element this row shows, also used for focus, selection ids and the hooks.
         */
        final Object childValue;
        /**
         * Set by initChildCmp and read by every later step of the row.
         */
        PersistantSetField childCmp;
        Hints childHints;
        /**
         * The three flags below are set by calcSelectionFlags and read by the button steps, so
         * that method must run first.
         */
        boolean subAllowEdition;
        boolean subAllowDeselection;
        boolean confirmRemove;

        public RowWorkContext(final Object childValue) {
            this.childValue = childValue;
        }

        /**
         * The step order matters: initChildCmp provides childCmp and hints, grouping places the
         * row, and calcSelectionFlags sets the flags that the buttons read.
         */
        void buildRow(final ListContext listCtx, final BeanContext beanCtx,
                final SelectionContext selectionCtx, final WorkContext workCtx,
                final ListBuilder listBuilder) {
            initChildCmp(listCtx, beanCtx, selectionCtx, workCtx, listBuilder);
            // A row hidden by hint is still built but is not added to the list and gets no
            // buttons.
            if (null != childHints && childHints.getBaseHints().contains(Hints.BaseHint.HIDDEN_IN_LIST)) return;
            appendItemsToBeanList(listCtx, workCtx);
            setRowFocus(listCtx);
            calcSelectionFlags(listCtx, beanCtx, selectionCtx, workCtx,
                    listBuilder);
            addSelectionButtons(listCtx, selectionCtx);
            addZoomEditRemoveButtons(listCtx, beanCtx, selectionCtx.selection,
                    workCtx);
            addAdditionnalItemsButtons(listCtx, beanCtx, selectionCtx, workCtx,
                    listBuilder);
        }

        /**
         * Used for a row already in the list, so it neither places the row nor sets its focus; it
         * only recomputes flags and controls.
         */
        void buildRowForAjax(final PersistantSetField field, final ListContext listCtx,
                final BeanContext beanCtx, final SelectionContext selectionCtx,
                final WorkContext workCtx, final ListBuilder listBuilder) {
            initChildCmp(listCtx, beanCtx, selectionCtx, workCtx, listBuilder);
            // The existing field replaces the freshly built component, so the controls are added
            // to the row already on screen.
            childCmp = field;
            childHints = field.getHints();
            calcSelectionFlags(listCtx, beanCtx, selectionCtx, workCtx,
                    listBuilder);
            addSelectionButtons(listCtx, selectionCtx);
            addZoomEditRemoveButtons(listCtx, beanCtx, selectionCtx.selection,
                    workCtx);
            addAdditionnalItemsButtons(listCtx, beanCtx, selectionCtx, workCtx,
                    listBuilder);
        }

        /**
         * Builds the row through the base builder with the list mode, the computed child mode and
         * the in-list properties.
         */
        private void initChildCmp(final ListContext listCtx, final BeanContext beanCtx,
                final SelectionContext selectionCtx, final WorkContext workCtx,
                final ListBuilder listBuilder) {
            final BeanProperty beanBp = beanCtx.beanBp;
            final Hints beanHints = beanCtx.beanHints;
            // The child hints are looked up under the getter name of the list property, for
            // example "get" followed by the property name.
            final String childName = null != beanBp ? "get" + beanBp.name()
                    : null;
            // récupèration des hints de l'enfant
            Hints childHints = beanHints != null ? beanHints.getChildHints(
                    childName, childValue) : null;
            // composant enfant
            final PersistantSetField childCmp = listBuilder.getBuilders()
                    .getBaseBuilder().build(listCtx.finder, null, beanBp,
                            childValue, listCtx.mode, workCtx.childMode,
                            workCtx.properties, listCtx.focus, childHints);
            // reçoit Hints + PropertyHints
            // pour les composants avec liste associée
            childHints = childCmp.getHints();
            // Every row component is marked editable and as a row item; actual edition is decided
            // later by the computed flags and buttons.
            childCmp.setEditable(true);
            childCmp.setRowItem(true); // Ajaxizer
            // The selection context is kept on the Ajax context so buildForAjaxContext can rebuild
            // selection controls with the same state.
            if (null != childCmp.getAjaxContext())
                childCmp.getAjaxContext().setSelectionCtx(selectionCtx);
            /*
             * Remplissage contexte
             */
            this.childCmp = childCmp;
            this.childHints = childHints;
        }
        
        /**
         * Only LIST and EDITABLE_LIST child modes can group, and any other mode returns an empty
         * list, so the row is added ungrouped.
         */
        private List<BeanProperty> calcGroupByProperties(WorkContext workCtx) {
            final DisplayMode childMode = workCtx.childMode;
            final List<BeanProperty> groupByChildOfChildBp = new ArrayList<BeanProperty>();
            // The model is built from the element's runtime class, not from the finder's
            // persistent class.
            final BeanModel childBm = BeanModelFactory.buildFrom(
                    ModelRegistry.getInstance().getModelExtractor(),
                    childValue.getClass());
            final BeanModelHints childBmh = new BeanModelHints(childBm,
                    childHints);
            // Stockage des enfants de l'enfant ayant l'annotation @groupby
            if (childMode == DisplayMode.LIST)
                for (BeanProperty childOfChildBp : childBmh
                        .getBeanProperties(Visibilities.InList.class)) {
                    // Each property's groupBy flag comes from its annotation, may be flipped by
                    // hints in isGroupBy, and counts only if the property is visible.
                    final Visibilities.InList inList = childBmh.getAnnotation(Visibilities.InList.class,
                            childOfChildBp.getName());
                    // The list order follows getBeanProperties and fixes the nesting: the first
                    // property is the outermost group.
                    boolean isGroupBy = inList.groupBy();
                    isGroupBy = isGroupBy(childOfChildBp, childCmp.getHints(),
                            isGroupBy);
                    if (isGroupBy
                            && BaseBuilder.isVisible(childOfChildBp,
                                    childMode, childCmp.getHints(),
                                    workCtx.properties))
                        groupByChildOfChildBp.add(childOfChildBp);
                }
            if (childMode == DisplayMode.EDITABLE_LIST)
                for (BeanProperty childOfChildBp : childBmh
                        .getBeanProperties(Visibilities.InEditableList.class)) {
                    final Visibilities.InEditableList inEditableList = childBmh.getAnnotation(
                            Visibilities.InEditableList.class, childOfChildBp.getName());
                    boolean isGroupBy = inEditableList.groupBy();
                    isGroupBy = isGroupBy(childOfChildBp, childCmp.getHints(),
                            isGroupBy);
                    if (isGroupBy
                            && BaseBuilder.isVisible(childOfChildBp,
                                    childMode, childCmp.getHints(),
                                    workCtx.properties))
                        groupByChildOfChildBp.add(childOfChildBp);
                }
            return groupByChildOfChildBp;
        }

        private void appendItemsToBeanList(final ListContext listCtx, final WorkContext workCtx) {
            final DisplayMode mode = listCtx.mode;
            // When the list is empty the row goes straight into the list component.
            final List<BeanProperty> groupByChildOfChildBp = calcGroupByProperties(workCtx);
            /*
             * Ajout des enfants de l'enfant à la liste
             */
            if (groupByChildOfChildBp.size() > 0) {
                // count is the 1-based nesting level of the current grouping property.
                int count = 1;
                // Holds the panel of the previous level, so each new panel nests inside the one
                // above it.
                WPanel parentPanel = null;
                for (BeanProperty childOfChildBp : groupByChildOfChildBp) {
                    final WComponent childOfChildCmp = childCmp
                            .get(childOfChildBp);
                    if (childOfChildCmp instanceof WModelField) {
                        final WModelField<?> childOfChildPrimitiveCmp = (WModelField<?>) childOfChildCmp;
                        // The grouped field is taken out of the row. It is added once to the panel
                        // created for its value, so it shows once per group instead of on every
                        // row.
                        childCmp.remove(childOfChildPrimitiveCmp);
                        Object childOfChildValue = childOfChildPrimitiveCmp.getValue();
                        // Null group values share one key: a single instance of the field's model
                        // type, created once and reused for all rows.
                        if (childOfChildValue == null) {
                            if (workCtx.emptyInstance == null) {
                                try {
                                    // newInstance needs an accessible no-arg constructor; the
                                    // checked exceptions are rethrown unchecked.
                                    workCtx.emptyInstance = childOfChildPrimitiveCmp
                                                .getModel().getType().newInstance();
                                } catch (InstantiationException | IllegalAccessException e) {
                                    throw runtimeOf(e);
                                }
                            }
                            childOfChildValue = workCtx.emptyInstance;
                        }
                        /*
                         * Création et ajout du panel de valeur spécifique
                         */
                        Map<Object, WPanel> groupByComponent = workCtx.groupByComponent;
                        // The map kind is fixed by the first grouped value met. For LIST and VIEW
                        // modes, groupSort comes from InList; for other modes it comes from
                        // InEditableList, and only in edit-like ones. It defaults to true when the
                        // annotation is absent.
                        if (groupByComponent == null) {
                            boolean isGroupSort = true;
                            if (mode != DisplayMode.LIST
                                    && mode != DisplayMode.VIEW) {
                                if (mode.isEditOrEL()
                                        && childOfChildBp.getInEditableList(childHints) != null)
                                    isGroupSort = childOfChildBp
                                            .getInEditableList(childHints)
                                            .groupSort();
                            } else if (childOfChildBp.getInList(childHints) != null)
                                isGroupSort = childOfChildBp.getInList(
                                        childHints).groupSort();
                            // Example: with group values "B", "A", "B" in that order, a TreeMap
                            // puts the A panel before the B panel. A LinkedHashMap keeps B, then
                            // A.
                            if (childOfChildValue instanceof Comparable
                                    && isGroupSort)
                                groupByComponent = new TreeMap<Object, WPanel>();
                            else
                                groupByComponent = new LinkedHashMap<Object, WPanel>();
                            workCtx.groupByComponent = groupByComponent;
                        }
                        WPanel newParentPanel = null;
                        // A panel found in the map is reused as is, without being attached again
                        // to the current parent panel.
                        if (groupByComponent.containsKey(childOfChildValue))
                            newParentPanel = groupByComponent
                                    .get(childOfChildValue);
                        else {
                            newParentPanel = new WPanel("");
                            // A new panel below the first level is attached to the previous
                            // level's panel, so appendGroupComponent skips it.
                            if (parentPanel != null) {
                                newParentPanel.setParent(parentPanel);
                                parentPanel.add(newParentPanel);
                            }
                            groupByComponent.put(childOfChildValue, newParentPanel);
                            newParentPanel.add(childOfChildPrimitiveCmp);
                            if (count == groupByChildOfChildBp.size()) {
                                // The innermost group panel gets a list named GROUPING_PANEL that collects
                                // every row sharing the full group path. It is created only
                                // together with a new panel, so later rows find it by name below.
                                // Its Y is the largest possible int, one above the selection
                                // column's default of 0x7FFFFFFE.
                                WList sList = new WList(WList.GROUPING_PANEL);
                                sList.setY(Integer.MAX_VALUE);
                                newParentPanel.add(sList);
                            }
                        }
                        // count reaches the number of grouping properties only on the last level,
                        // where the row goes into that panel's GROUPING_PANEL list. A panel without such a
                        // list does not receive the row.
                        if (count == groupByChildOfChildBp.size()) {
                            WList sList = (WList)newParentPanel.get(WList.GROUPING_PANEL);
                            if (sList != null) sList.add(childCmp);
                        }
                        // The next grouping property nests under the panel just chosen.
                        parentPanel = newParentPanel;
                    } else
                        workCtx.beanListCmp.add(childCmp);
                    count++;
                }
            } else {
                // Ungrouped rows are flagged so the component knows no grouping applies, then
                // appended in collection order.
                childCmp.setNoGroupBy(true);
                workCtx.beanListCmp.add(childCmp);
            }
        }

        private void setRowFocus(final ListContext listCtx) {
            final Object focus = listCtx.focus;
            // Without a focused object no row is highlighted.
            if (null == focus) return;
            // l'objet focalisable est mis en avant
            final Object childId = listCtx.getObjectId(childValue);
            Object focusId = null;
            // The focus id is extracted only when there is a finder. A NullPointerException there
            // leaves it null, which makes the code fall back to identity.
            if (null != listCtx.finder) try {
                focusId = ModelRegistry.getInstance().getModelExtractor()
                        .getId(listCtx.finder.getPersistantClass(focus), focus);
            } catch (final NullPointerException e) {}
            catch (final Exception e) {
                throw runtimeOf(e);
            }
            // With a focus id, rows match by equals on their own id, so a row whose id is null
            // never matches. Without a focus id, only the identical object matches.
            if (focusId != null) {
                if (focusId.equals(childId)) {
                    childCmp.addStyle(Styles.FOCUS);
                    childCmp.focus();
                }
            } else if (focus == childValue) {
                childCmp.addStyle(Styles.FOCUS);
                childCmp.focus();
            }
        }

        /**
         * The hints can only reverse the annotation: DISABLE_GROUPBY turns off an annotated
         * groupBy, and GROUPBY turns on one not annotated. For example, annotation true with
         * DISABLE_GROUPBY gives false, and annotation false with no hint stays false.
         */
        private boolean isGroupBy(final BeanProperty childOfChildBp,
                final Hints hints, final boolean groupByDefinedByAnnotation) {
            if (groupByDefinedByAnnotation) {
                if (hints.getPropertyHints(childOfChildBp).contains(Hints.PropertyHint.DISABLE_GROUPBY))
                    return false;
            } else {
                if (hints.getPropertyHints(childOfChildBp).contains(Hints.PropertyHint.GROUPBY))
                    return true;
            }
            return groupByDefinedByAnnotation;
        }

        /**
         * <p>
         * Valorise .allowDeselection et .allowEdition IN OUT
         * </p>
         * <ul>
         * <li>IN : sont préréglés</li>
         * <li>OUT : valeur potentiellement restrictive</li>
         * </ul>
         */
        private void calcSelectionFlags(final ListContext listCtx, final BeanContext beanCtx,
                final SelectionContext selectionCtx, final WorkContext workCtx,
                final ListBuilder listBuilder) {
            // Both flags start from the list-wide settings and are narrowed or widened by the
            // rules below; the last rule that applies wins.
            boolean subAllowEdition = listCtx.allowEdition;
            boolean subAllowDeselection = selectionCtx.allowDeselection;
            // hints : prérestriction
            if (childCmp.getHints().getBaseHints().contains(Hints.BaseHint.UNEDITABLE))
                subAllowEdition = false;
            if (childCmp.getHints().getBaseHints().contains(Hints.BaseHint.UNREMOVABLE))
                subAllowDeselection = false;
            // Remove confirmation follows the edit flag as it stands after the hints, before the
            // editable-list rules.
            boolean confirmRemove = subAllowEdition;
            /*
             * @Inline(allowEditDirectlyWithButton)
             */
            final DisplayMode childMode = workCtx.childMode;
            // In an editable list, edition by button depends only on
            // @Inline(allowEditDirectlyWithButton), and removal always asks for confirmation.
            if (childMode == DisplayMode.EDITABLE_LIST) {
                subAllowEdition = null != workCtx.inline
                        && workCtx.inline.allowEditDirectlyWithButton();
                confirmRemove = true;
            }
            // InEditableList(allowEdition = true) autorise l'édition
            if (beanCtx.beanBp != null && childMode == DisplayMode.EDITABLE_LIST) {
                final Visibilities.InEditableList iel = beanCtx.beanBp
                        .getInEditableList(beanCtx.beanHints);
                if (iel != null && iel.allowEdition()) subAllowEdition = true;
            }
            // DISABLE_EDITION comes after the annotation, so it overrides it; only the
            // isEditionAllowed hook comes later.
            if (childCmp.getHints().getBaseHints().contains(Hints.BaseHint.DISABLE_EDITION))
                subAllowEdition = false;
            // blocage possible de l'édition d'un enfant par une méthode ad hoc
            subAllowEdition = listBuilder.isEditionAllowed(childValue,
                    subAllowEdition);
            this.subAllowEdition = subAllowEdition;
            this.subAllowDeselection = subAllowDeselection;
            this.confirmRemove = confirmRemove;
        }

        private void addSelectionButtons(final ListContext listCtx, final SelectionContext selectionCtx) {
            boolean isSelected = false;
            boolean isUnSelectable = false;
            // The row id used to check both selectedIds and unselectableIds comes from
            // ListContext.getObjectId.
            final Object childId = listCtx.getObjectId(childValue);
            if (selectionCtx.selectedIds.containsKey(childId)) {
                // au départ sélectionné
                isSelected = true;
            }
            if (selectionCtx.unselectableIds.contains(childId)) isUnSelectable = true;
            // hints : sélection imposée
            if (childCmp.getHints().getBaseHints().contains(Hints.BaseHint.UNSELECTABLE))
                isUnSelectable = true;
            // Hints override the id collections: UNSELECTABLE and SELECTED force their flag
            // whatever the context says.
            if (childCmp.getHints().getBaseHints().contains(Hints.BaseHint.SELECTED))
                isSelected = true;
            // A selected row gets the same FOCUS style as a focused row.
            if (isSelected) {
                childCmp.addStyle(Styles.FOCUS);
            }
            // ajout du bouton 'choose'
            final Selection selection = selectionCtx.selection;
            // Default Y of the selection control: 0x7FFFFFFE is Integer.MAX_VALUE - 1
            // (2147483646), one below the GROUPING_PANEL row list. Entry mode replaces it with the
            // listener's order.
            int order = 0x7FFFFFFE;
            // An unselectable row gets a checkbox built without the selected state, read-only and
            // not required. A selectable row gets an editable, required checkbox holding its
            // initial state.
            if (selection == Selection.Multiple) {
                WBooleanField booleanField;
                if (isUnSelectable) {
                    booleanField = new WBooleanField(
                            CrudBundle.chooseRecord);
                    childCmp.add(booleanField.setRequired(false).setEditable(
                            false));
                } else {
                    booleanField = new WBooleanField(
                            CrudBundle.chooseRecord, isSelected);
                    childCmp.add(booleanField.setRequired(true).setEditable(
                            true));
                }
                booleanField.setY(order);
            } else if (selection == Selection.Single) {
                // In single selection, an unselectable row simply gets no choose button.
                if (!isUnSelectable)
                    childCmp.addButton(new Button(
                            CrudBundle.chooseRecord).addStyle(Styles.OK).addStyle(Styles.SMALLER));
            } else if (selection == Selection.Entry) {
                /*
                 * <Attributs>
                 */
                final Class<?> selectionType = selectionCtx.listener
                        .getValueType();
                Text columnChooseText = null;
                String columnChooseName = selectionCtx.listener.getColumnName();
                order = selectionCtx.listener.getOrder();
                final boolean hasChooseName = null != columnChooseName;
                // Without a column name the field falls back to the choose label and the row
                // column gets a null name.
                if (hasChooseName) columnChooseText = new Text(columnChooseName);
                /*
                 * Ajout d'une colonne pour la liste
                 */
                childCmp.setColumnChooseName(columnChooseText);
                /*
                 * Ajout de la selection
                 */
                final Object selectedBean = selectionCtx.selectedIds
                        .get(childId);
                final WModelField<?> selectionCmp = NewPrimitiveBuilder
                        .buildField(null == columnChooseText ? CrudBundle.chooseRecord
                                : columnChooseText,
                                selectionType, selectedBean);
                final Double size = selectionCtx.listener.getSize();
                if (null != size) selectionCmp.setWidthInEm(size);
                // For Ajax, a hidden button is attached to the field's change event and runs the
                // listener's action for this row and field.
                if (selectionCtx.listener.needAjax()) {
                    selectionCmp.setNeeedAjax(true);
                    selectionCmp
                            .addButton(
                                    JScriptActions.JScriptEvent.OnChange,
                                    new net.sf.elvono.components.Button(
                                            columnChooseText,
                                            selectionCtx.listener.executeAjax(
                                                    childCmp.getHints(),
                                                    childValue, selectionCmp))
                                            .addStyle(Styles.HIDDEN));
                }
                /*
                 * Ré-agencement
                 */
                selectionCmp.setY(order);
                if (isUnSelectable)
                    childCmp.add(selectionCmp.setRequired(false).setEditable(
                            false));
                else
                    childCmp.add(selectionCmp.setRequired(false).setEditable(
                            true));
            }
        }

        /**
         * <p>
         * Ajoute les boutons de consultation/édition/suppression sur une ligne
         * </p>
         */
        private void addZoomEditRemoveButtons(final ListContext listCtx, final BeanContext beanCtx,
                final Selection selection, WorkContext workCtx) {
            // Zoom follows the display properties; edit needs edition allowed and an EDITION,
            // SEARCH or LIST mode.
            boolean allowZoom = workCtx.properties.isAllowZoomOnRow();
            final DisplayMode mode = listCtx.mode;
            final boolean addEditButton = subAllowEdition
                    && (mode == DisplayMode.EDITION
                            || mode == DisplayMode.SEARCH || mode == DisplayMode.LIST);
            // bouton 'voir'
            if (allowZoom) {
                // An editable row uses the details-or-edit command for zoom instead of plain
                // details.
                CrudBundle zoomCmd = subAllowEdition ? CrudBundle.subDetailsOrEdit
                        : CrudBundle.subDetails;
                final Button button = new Button(zoomCmd);
                button.addStyle(Styles.SMALLER, Styles.DISABLE_TAB_INDEX);
                // Button labels come from the list property's association, read with the row's
                // hints; nullIfEmpty turns an empty label into null.
                final BeanAssociationProperty associationBp = null != beanCtx
                        && null != beanCtx.beanBp ? beanCtx.beanBp
                        .association() : null;
                final LabelForActions lfas = null == associationBp ? null
                        : associationBp.getLabelForActions(childHints);
                LabelForAction lfa = null == lfas ? null : lfas.view();
                lfa = LabelForAction.Help.nullIfEmpty(lfa);
                button.setLabelForAction(lfa);
                // With no selection mode, zoom becomes the main OK action when the row can be
                // edited or removed.
                if (selection == Selection.None
                        && (subAllowEdition || subAllowDeselection)) button
                        .addStyle(Styles.OK);
                childCmp.addButton(button);
            }
            // bouton 'edit'
            if (addEditButton) {
                final Button button = new Button(
                        CrudBundle.subListEditRecord);
                button.addStyle(Styles.SMALLER, Styles.DISABLE_TAB_INDEX);
                final BeanAssociationProperty associationBp = null != beanCtx
                        && null != beanCtx.beanBp ? beanCtx.beanBp
                        .association() : null;
                final LabelForActions lfas = null == associationBp ? null
                        : associationBp.getLabelForActions(childHints);
                LabelForAction lfa = null == lfas ? null : lfas.edit();
                lfa = LabelForAction.Help.nullIfEmpty(lfa);
                button.setLabelForAction(lfa);
                childCmp.addButton(button);
            }
            // bouton 'remove'
            if (subAllowDeselection && (mode.isEditOrEL() || mode.isSearch())) {
                final Button button = new Button(CrudBundle.subListRemove);
                final BeanAssociationProperty associationBp = null != beanCtx
                        && null != beanCtx.beanBp ? beanCtx.beanBp
                        .association() : null;
                final LabelForActions lfas = null == associationBp ? null
                        : associationBp.getLabelForActions(childHints);
                LabelForAction lfa = null == lfas ? null : lfas.remove();
                lfa = LabelForAction.Help.nullIfEmpty(lfa);
                button.setLabelForAction(lfa);
                // The confirmRemove flag from calcSelectionFlags decides whether deleting asks for
                // confirmation.
                button.addStyle(confirmRemove ? Styles.CONFIRM_DELETE
                        : Styles.DELETE)
                        .addStyle(Styles.SMALLER);
                childCmp.addButton(button);
            }
        }

        private void addAdditionnalItemsButtons(final ListContext listCtx, final BeanContext beanCtx,
                final SelectionContext selectionCtx, final WorkContext workCtx,
                final ListBuilder listBuilder) {
            // The hook gets the final row flags, so subclass buttons follow the same edition and
            // deselection result.
            listBuilder.addAdditionnalItemsButtons(listCtx.mode, beanCtx.parentBean,
                    childValue, subAllowEdition, selectionCtx.selection,
                    subAllowDeselection, workCtx.properties, childCmp);
        }
    }

    /**
     * <p>
     * Délégation d'activation contextuelle du bouton 'edit' à n'appeler que si
     * ses conditions de reception sont remplies
     * </p>
     */
    protected boolean isEditionAllowed(final Object childValue,
            final boolean allowEdition) {
        // Called last in calcSelectionFlags, after hints and annotations, with the computed flag;
        // an override can decide per element, and this default keeps the flag.
        return allowEdition;
    }

    /**
     * <p>
     * Ajoute les boutons supplémentaires sur une ligne de liste
     * </p>
     * 
     * @param mode
     *            Mode d'affichage *initial*
     * @param parentBean
     *            Le bean propriétaire de la liste-propriété
     * @param childValue
     *            L'élément de la liste
     * @param allowEdition
     *            <tt>true</tt> si la ligne est modifiable
     * @param selection
     *            Le mode de sélection
     * @param allowDeselection
     *            <tt>true</tt> l'action normale et supprimer peut être
     *            effectuée
     * @param currentProperties
     *            Options d'affichage
     * @param childCmp
     *            <tt>nonNull</tt> : La ligne de la liste
     */
    protected void addAdditionnalItemsButtons(final DisplayMode mode, final Object parentBean,
            final Object childValue, final boolean allowEdition, final Selection selection,
            final boolean allowDeselection, final DisplayProperties currentProperties,
            final PersistantSetField childCmp) {}

    /**
     * Rebuilds the selection and action controls of one row already shown, from the state kept in
     * the Ajax context.
     */
    public void buildForAjaxContext(final PersistantSetField field, final AjaxContext context) {
        // The list context here never allows edition and has no focus, so row edition starts from
        // false.
        ListContext listCtx = new ListContext(context.getFinder(), context.getDisplayProperties(), context.getDisplayMode(), false, null);
        final MetaProperty beanMp = field.getPersistantProperty();
        // The parent bean is the persistent object of the list component that contains the field.
        final PersistantSetFieldList parentList = field.findParentByType(PersistantSetFieldList.class);
        final Object parentBean = parentList.getPersistantObject();
        // The BeanProperty is found by name on the model of the class that declares the field's
        // persistent property.
        final BeanModel parentBm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), beanMp.getParent().getReference());
        final BeanProperty beanBp = parentBm.getProperty(beanMp.getName());
        final Object beanValue = field.getPersistantObject();
        // The collection holds only this row's value, matching the single row being rebuilt.
        BeanContext beanCtx = new BeanContext(parentBean, context.getBeanModel().getMetaClass(), beanBp, field.getIName(), field.getHints(), Collections.singletonList(beanValue));
        SelectionContext selectionCtx = context.getSelectionCtx();
        // Without a stored selection context, the row is rebuilt with no selection and no
        // deselection.
        if (null == selectionCtx) selectionCtx = new SelectionContext(false, null, null, null, null);
        WorkContext workCtx = new WorkContext(listCtx);
        workCtx.initBeanListCmp(listCtx, beanCtx);
        // Child mode must be computed because calcSelectionFlags reads it and the inline settings.
        workCtx.calcChildMode(listCtx, beanCtx);
        // Ajout des items
        final RowWorkContext rowCtx = new RowWorkContext(beanValue);
        rowCtx.buildRowForAjax(field, listCtx, beanCtx, selectionCtx, workCtx, this);
    }

    /**
     * Unchecked exceptions pass through unchanged; checked ones are wrapped, with the original
     * kept as the cause.
     */
    static RuntimeException runtimeOf(final Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
