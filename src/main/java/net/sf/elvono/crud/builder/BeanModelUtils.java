/*
 * Builds the search filter used to list candidate values for a bean property: it starts from the
 * dependence filter GetterSetter derives from the parent object, then sets its sort order.
 */
package net.sf.elvono.crud.builder;

import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultOrderBy;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.tools.GetterSetter;

public class BeanModelUtils {
    public static SearchFilter<?> buildFilter(BeanProperty bp, Object parent, Finder finder, Hints hints) {
        // Retrieve Object filter if any from relation
        BeanModel bm = bp.getModel();
        Choice choice = bp.association() != null ? bp.association().getChoice() : bp.basic() != null ? bp.basic().getChoice() : null;
        SearchFilter<?> subElementFilter = GetterSetter.buildDependanceFilter(parent, bp, finder, hints);
        String[] orderBy = choice != null ? choice.orderBy() : new String[0];
        // The Choice order wins. Only when there is no Choice, or it lists no columns, does the
        // model's DefaultOrderBy apply, and then its join is added as well. If neither gives
        // columns, orderBy is still called, with an empty array.
        if (orderBy.length == 0) {
            DefaultOrderBy defaultOrderBy = bm.getDefaultOrderBy();
            if (defaultOrderBy != null && defaultOrderBy.value().length > 0) {
                orderBy = defaultOrderBy.value();
                subElementFilter.addJoin(defaultOrderBy.join());
            }
        }
        subElementFilter.orderBy(orderBy);
        return subElementFilter;
    }
}
