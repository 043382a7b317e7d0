package net.sf.elvono.crud.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.tools.GetterSetter;

public class SortBuilder {

  /**
   * Build a list of sorting field
   *
   * @param <TData>
   * @param name Base name of fields
   * @param clazz Class from lisrt of column sorting can be find (All attribut
   * of class)
   * @param sortFilter List of column to sort. Each entry of
   * sortFilter.getOrderBy() is a column optionally followed by ASC or DESC
   */
  public static <TData> WList buildSortField(Enum<?> name, Class<TData> clazz, SearchFilter<?> sortFilter) {
    return buildSortField(name.name(), clazz,  sortFilter);
  }
  
  /**
   * Build a list of sorting field
   *
   * @param <TData>
   * @param name Base name of the wlist and field 
   * @param clazz Class from lisrt of column sorting can be find (All attribut
   * of class)
   * @param sortFilter List of column to sort. Each entry of
   * sortFilter.getOrderBy() is a column optionally followed by ASC or DESC
   */
  public static <TData> WList buildSortField(String name, Class<TData> clazz, SearchFilter<?> sortFilter) {
    // Insertion order keeps ASC listed before DESC in the order choice.
    Map<String, String> orderMap = new LinkedHashMap<String, String>();
    orderMap.put("ASC", "ASC");
    orderMap.put("DESC", "DESC");

    WList list = new WList(name);
    String[] orderBy = new String[0];
    if (sortFilter != null) {
        orderBy = sortFilter.getOrderBy();
    }
    // One row is built per known column, so there are always at least as many rows as orderBy
    // entries. The extra rows start empty.
    Map<String, String> columns = buildAllColumnList(clazz, orderBy);
    for (int i = 0; i < columns.size(); i++) {
      WPanel choices = new WPanel("choices");
      WChoiceField column = new WChoiceField("column");
      String currentOrderColumn = null;
      String currentOrderType = null;
      if (i < orderBy.length) {
        String o2 = orderBy[i].trim();
        // The split is at the last space. For example, "src.name desc" gives column "src.name" and
        // type "DESC", and "src.name" alone defaults to ASC.
        int separator = o2.lastIndexOf(' ');
        if (separator == -1) {
          currentOrderColumn = o2;
          currentOrderType = "ASC";
        } else {
          currentOrderColumn = o2.substring(0, separator);
          currentOrderType = o2.substring(separator + 1, o2.length())
            .toUpperCase();
        }
      }
      column.setValue(currentOrderColumn != null ? currentOrderColumn : "", columns);
      column.setEditable(true);
      column.setRequired(false);
      choices.add(column);

      WChoiceField order = new WChoiceField("order");
      order.setRequired(true);

      if (currentOrderType == null) {
        order.setValue(null, orderMap);
      } else {
        order.setValue(currentOrderType, orderMap);
      }

      order.setEditable(true);
      order.setRequired(true);
      choices.add(order);
      list.add(choices);
    }

    return list;
  }

  /**
   * Lists the searchable getters as "src." properties, then appends every orderBy column not
   * already listed. This way the current sort stays selectable even if it is not a getter.
   */
  private static <TData> Map<String, String> buildAllColumnList(Class<TData> clazz, String[] orderBy) {
    Map<String, String> columns = new LinkedHashMap<String, String>();
    //Recherche de tous les attributs possible
    for (GetterSetter.Accessors accessors : GetterSetter.getGettersAndSetters(clazz,
      DisplayMode.SEARCH)) {
      String fieldName = GetterSetter.getBaseGetterName(accessors.getGetter());
      String property = buildPropertyName(fieldName);
      columns.put(property, property);
    }
    if (orderBy != null) {
      for (String order : orderBy) {
        order = order.trim();
        int separator = order.lastIndexOf(" ");
        if (separator == -1) {
          separator = order.length();
        }
        String column = order.substring(0, separator);
        if (!columns.containsKey(column)) {
          columns.put(column, column);
        }
      }
    }
    return columns;
  }

  /**
   * For example, "FirstName" gives "src.firstName". The name must not be empty, because
   * substring(0, 1) fails on an empty string.
   */
  public static String buildPropertyName(String fieldName) {
    //Lower First letter
    fieldName = fieldName.substring(0, 1)
      .toLowerCase() + fieldName.substring(1, fieldName.length());
    return "src." + fieldName;
  }

  /**
   * Rebuilds the sort order from the rows, in row order. Rows lacking a column or an order are
   * skipped, so the empty extra rows add nothing.
   */
  public static void buildSortList(WList input, SearchFilter<?> sortFilter) {
    sortFilter.resetOrderBy();
    for (IPanel choice : input.iterableWList()) {
      String column = ((WChoiceField) choice.get("column")).getValue();
      String order = ((WChoiceField) choice.get("order")).getValue();
      if (column != null && column.trim()
        .length() > 0 && order != null && order.trim()
          .length() > 0) {
        sortFilter.orderBy(column + " " + order);
      }
    }
  }
}
