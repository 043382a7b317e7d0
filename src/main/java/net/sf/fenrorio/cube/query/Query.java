/*
 * Holds a user-built query over one cube: filters and views that point at the cube's fields, plus
 * comparison and display settings inherited from and added to the pivot format. Views are kept
 * twice: once in an id-keyed map in insertion order, and once grouped by parent hierarchy in a map
 * that decides row order and serialization order. Both structures change together through addView
 * and deleteView. getCode flattens the query into a "||"-separated string and parse rebuilds a new
 * query from it, which is also how clone works.
 */
package net.sf.fenrorio.cube.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DateMonthYear.CompareOptions;
import net.sf.fenrorio.command.OrderType;
import net.sf.fenrorio.cube.pivot.ChartProcessor;
import net.sf.fenrorio.cube.pivot.PivotFormat;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.Hierarchy;
import net.sf.fenrorio.warehouse.Level;

/**
 * 
 * La classe Query est une table crée par l'utilisateur dont les éléments
 * (views, filters) referencent des éléments du Cube
 */
public class Query extends PivotFormat implements Serializable {

	private ChartProcessor chartProcessor;
	private boolean showOnlyGraphic = false;

	static final long serialVersionUID = 270277;

	/**
	 * Also used as a StringTokenizer delimiter set, so each '|' character separates tokens and
	 * empty tokens are skipped.
	 */
	protected static final String SEPARATOR = "||";
	/**
	 * Defaults to 10000; it is written into the code string and shown in buildDescription.
	 */
	private int maxResults = 10000;
	private boolean hierarchicalView = true;
	private Cube cube;
	/**
	 * Keyed by filter id in insertion order; ids come from addFilter's lowest-free-id search.
	 */
	private final LinkedHashMap<Integer, QueryFilter> filters = new LinkedHashMap<Integer, QueryFilter>();
	/**
	 * Keyed by view id; at most one view per field, because addView evicts the previous view of
	 * the same field.
	 */
	private final LinkedHashMap<Integer, QueryView> views = new LinkedHashMap<Integer, QueryView>();
	/**
	 * Groups every view in views by its field's parent hierarchy, mapping field to view: insertion
	 * order for measure hierarchies, LevelComparator order otherwise.
	 */
	private final LinkedHashMap<Hierarchy, Map> viewsByDimension = new LinkedHashMap<Hierarchy, Map>();
	/**
	 * Deduplicated in insertion order; not part of getCode, so it does not survive clone or parse.
	 */
	private final LinkedHashSet<Token> calculatedMeasures = new LinkedHashSet<Token>();
	private String label = "";
	private boolean visible = true;

	private Expression dynamicFilter;

	/**
	 * Utilise par la fonction de comparaison de dimensions
	 */
	private QueryFilter timeComparaisonConstraints;

	/**
	 * Crée une nouvelle requêtes sur un Cube
	 * 
	 * @param cube
	 */
	public Query(Cube cube) {
		// The comparison filter is built from the cube before the cube field is set; parse may
		// later replace it.
		this.timeComparaisonConstraints = new DateMonthYearQueryFilter(cube);
		this.setCube(cube);

	}

	/**
	 * @param cube
	 */
	private void setCube(Cube cube) {
		this.cube = cube;
	}

	@Override
	public Object clone() {
		// Round-trips through getCode and parse with a map holding only this cube, so only what
		// getCode writes is copied: label, chart processor, dynamic filter, calculated measures
		// and visibility are not.
		Map<String, Cube> cubes = new HashMap<String, Cube>();
		cubes.put(cube.getName(), cube);
		return parse(cubes, this.getCode());
	}

	/**
	 * La fonction ajoute uniquement un filter qui n'existe pas deja
	 */
	public void addFilterFromDrill(Column column, String value) {
		// Prevents drill-down from stacking identical conditions on the same column.
		if (filterContains(column, value))
			return;
		addFilter(column, value);
	}

	/**
	 * Matches the column with equals and compares the filter's description, built with null caches
	 * and parameters, against the raw value.
	 */
	private boolean filterContains(Column column, String value) {
		for (Iterator it = filters.values().iterator(); it.hasNext();) {
			QueryFilter qf = (QueryFilter) it.next();
			if (!qf.getField().getColumn().equals(column))
				continue;
			if (qf.getDescription(null, null).equals(value))
				return true;
		}
		return false;
	}

	public void addFilter(QueryFilter query) {
		// An id of -1 means unassigned; the lowest unused key is taken, e.g. with ids 0, 1 and 3
		// present the new filter gets 2.
		if (query.getId() == -1) {
			Integer id = new Integer(0);
			while (filters.containsKey(id))
				id = new Integer(id.intValue() + 1);
			query.setId(id.intValue());

		}
		filters.put(new Integer(query.getId()), query);

	}

	public void addView(QueryView query) {
		// Matching is by field identity; the old view leaves views here, and its entry in the
		// hierarchy map is overwritten below by the put on the same field.
		QueryView old = getView(query.getField());
		if (old != null && old != query)
			views.remove(new Integer(old.getId()));
		if (query.getId() == -1) {
			Integer id = new Integer(0);
			while (views.containsKey(id))
				id = new Integer(id.intValue() + 1);
			query.setId(id.intValue());
		}
		views.put(new Integer(query.getId()), query);
		Hierarchy hierarchy = null;
		hierarchy = query.getField().getParent();
		// Lazily creates the per-hierarchy map the first time a view of that hierarchy is added.
		Map fields = viewsByDimension.get(hierarchy);
		Field field = query.getField();
		// Measures keep the order in which they were added; dimension levels are sorted by
		// LevelComparator, highest level number first.
		if (fields == null) {
			if (field.isMeasure())
				fields = new LinkedHashMap();
			else
				fields = new TreeMap(new LevelComparator());
			viewsByDimension.put(hierarchy, fields);
		}
		// Replaces any earlier view of the same field, keeping the two view structures consistent.
		fields.put(field, query);
	}

	public void addView(Column column, boolean described, OrderType order, boolean regroupField) {
		// When the cube has no field for the column, the call is logged and nothing is added.
		Field f = this.cube.getField(column);
		if (f == null) {
			Log.getCurrent().info("Field not found for column " + column + " in cube " + cube);
			return;
		}
		addView(new QueryView(f, described, order, regroupField));
	}

	public void addView(Field f, boolean described, OrderType order, boolean regroupField) {
		addView(new QueryView(f, described, order, regroupField));
	}

	public boolean isHierarchicalView() {
		return hierarchicalView;
	}

	public void setHierarchicalView(boolean hierarchicalView) {
		this.hierarchicalView = hierarchicalView;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public String getCubeName() {
		return cube.getName();
	}

	public Cube getCube() {
		return cube;
	}

	/**
	 * Returns the map's live values view, so later additions and deletions show through it.
	 */
	public Collection<QueryFilter> getFilters() {
		return this.filters.values();
	}

	public void deleteFilter(int number) {
		this.filters.remove(new Integer(number));
	}

	public void deleteFilters() {
		this.filters.clear();
	}

	public void deleteFilter(QueryFilter filter) {
		if (filter == null)
			return;
		deleteFilter(filter.getId());
	}

	public void deleteView(QueryView view) {
		if (view == null)
			return;
		deleteView(view.getId());
	}

	public void deleteView(Field field) {
		if (field == null)
			return;
		QueryView view = getView(field);
		if (view == null)
			return;
		deleteView(view.getId());
	}

	public void deleteView(int number) {
		// Removes the view from both structures; an unknown id does nothing.
		QueryView v = views.remove(new Integer(number));
		if (v != null) {
			Map fields = viewsByDimension.get(v.getField().getParent());
			fields.remove(v.getField());
		}
	}

	public QueryFilter getFilter(int number) {
		return filters.get(new Integer(number));
	}

	public QueryFilter getFilter(Column c) {
		return getFilter(cube.getField(c));
	}

	public QueryFilter getFilter(String columnName) {
		Column c = cube.getColumn(columnName);
		if (c == null)
			return null;
		return getFilter(cube.getField(c));
	}

	public Field getField(Column c) {
		return cube.getField(c);
	}

	public Field getField(String columnName) {
		Column c = cube.getColumn(columnName);
		return cube.getField(c);
	}

	public QueryFilter addFilter(Field field, String value) {
		QueryFilter f = QueryFilter.create(field, value);
		addFilter(f);
		return f;
	}

	public QueryFilter addFilter(Column c) {
		return addFilter(cube.getField(c), "");
	}

	public QueryFilter addFilter(Column c, String value) {
		return addFilter(cube.getField(c), value);
	}

	public QueryFilter addFilter(Field f) {
		return addFilter(f, "");
	}

	/**
	 * Matches by field identity and returns the first filter in insertion order, so a field with
	 * several filters yields only the oldest.
	 */
	public QueryFilter getFilter(Field f) {
		for (Iterator it = filters.values().iterator(); it.hasNext();) {
			QueryFilter filter = (QueryFilter) it.next();
			if (filter.getField() == f) {
				return filter;
			}
		}
		return null;
	}

	public Level getDateField() {
		return cube.getTimeDimension().getDateLevel();
	}

	public Level getMonthField() {
		return cube.getTimeDimension().getMonthLevel();
	}

	public Level getYearField() {
		return cube.getTimeDimension().getYearLevel();
	}

	public void deleteDateFilter() {
		Level l = getDateField();
		if (l == null)
			return;
		QueryFilter f;
		// getFilter returns only the first match, so the loop repeats until every filter on the
		// level is gone; the month and year variants work the same way.
		while ((f = getFilter(l)) != null) {
			deleteFilter(f);
		}
	}

	public void deleteMonthFilter() {
		Level l = getMonthField();
		if (l == null)
			return;
		QueryFilter f;
		while ((f = getFilter(l)) != null) {
			deleteFilter(f);
		}
	}

	public void deleteYearFilter() {
		Level l = getYearField();
		if (l == null)
			return;
		QueryFilter f;
		while ((f = getFilter(l)) != null) {
			deleteFilter(f);
		}
	}

	/**
	 * Returns null when the time dimension has no date level; otherwise creates an empty-valued
	 * filter on demand.
	 */
	public QueryFilter getDateFilter(boolean createIfNeeded) {
		Level l = getDateField();
		if (l == null)
			return null;
		QueryFilter f = getFilter(l);
		if (f == null && createIfNeeded)
			f = addFilter(l, "");
		return f;
	}

	public QueryFilter getMonthFilter(boolean createIfNeeded) {
		Level l = getMonthField();
		if (l == null)
			return null;
		QueryFilter f = getFilter(l);
		if (f == null && createIfNeeded)
			f = addFilter(l, "");
		return f;
	}

	public QueryFilter getYearFilter(boolean createIfNeeded) {
		Level l = getYearField();
		if (l == null)
			return null;
		QueryFilter f = getFilter(l);
		if (f == null && createIfNeeded)
			f = addFilter(l, "");
		return f;
	}

	public Map getFilterWithInput() {
		// Maps each filter to its input-requiring constraints, keeping filter order and leaving
		// out filters that have none.
		HashMap map = new LinkedHashMap();
		Iterator it = filters.values().iterator();
		while (it.hasNext()) {
			QueryFilter filter = (QueryFilter) it.next();
			Collection constraints = filter.getConstraintsWithInput();
			if (constraints.size() > 0) {
				map.put(filter, constraints);
			}
		}
		return map;
	}

	public boolean hasFilterWithInput() {
		for (Iterator it = filters.values().iterator(); it.hasNext();) {
			QueryFilter filter = (QueryFilter) it.next();
			if (filter.hasConstraintsWithInput()) {
				return true;
			}
		}
		return false;
	}

	public QueryView getView(int number) {
		return views.get(new Integer(number));
	}

	/**
	 * Identity comparison on the field; the Column overload below compares the field's column by
	 * identity as well.
	 */
	public QueryView getView(Field f) {
		for (Iterator it = views.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			if (v.getField() == f)
				return v;
		}
		return null;
	}

	public QueryView getView(Column f) {
		for (Iterator it = views.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			if (v.getField().getColumn() == f)
				return v;
		}
		return null;
	}

	public boolean hasOrder() {
		for (Iterator it = views.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			if (v.getOrder() != OrderType.NONE)
				return true;
		}
		return false;
	}

	public boolean containsView(Field f) {
		for (Iterator it = views.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			if (v.getField() == f)
				return true;
		}
		return false;
	}

	/**
	 * Keeps filters whose field's parent is this exact dimension instance.
	 */
	public Collection<QueryFilter> getFilters(Dimension dimension) {
		ArrayList<QueryFilter> list = new ArrayList<QueryFilter>();
		for (Iterator it = getFilters().iterator(); it.hasNext();) {
			QueryFilter filter = (QueryFilter) it.next();
			if (filter.getField().getParent() == dimension)
				list.add(filter);
		}
		return list;
	}

	public Collection<QueryView> getViews() {
		return views.values();
	}

	public Collection<QueryView> getViews(Hierarchy dimension) {
		// Returns an empty list for a hierarchy without views; otherwise the live values in that
		// map's order.
		Map map = viewsByDimension.get(dimension);
		if (map == null)
			return new ArrayList<QueryView>();
		return map.values();
	}

	public Collection<Hierarchy> getViewHierarchy() {
		// Non-measure hierarchies keep their map order and the measure hierarchy goes last; if
		// several measure hierarchies exist, only the last one seen is kept.
		ArrayList<Hierarchy> list = new ArrayList<Hierarchy>();
		Hierarchy measure = null;
		for (Iterator it = viewsByDimension.keySet().iterator(); it.hasNext();) {
			Hierarchy h = (Hierarchy) it.next();
			if (!h.isMeasure())
				list.add(h);
			else
				measure = h;
		}
		// put measures last
		if (measure != null)
			list.add(measure);
		return list;
	}

	public boolean hasMeasures() {
		for (Iterator it = viewsByDimension.keySet().iterator(); it.hasNext();) {
			Hierarchy h = (Hierarchy) it.next();
			if (h.isMeasure())
				return true;
		}
		return false;
	}

	public Collection<QueryView> getViewSortedByDimension() {
		ArrayList<QueryView> list = new ArrayList<QueryView>();
		Collection<Hierarchy> hs = getViewHierarchy();
		for (Iterator it = hs.iterator(); it.hasNext();) {
			Hierarchy h = (Hierarchy) it.next();
			list.addAll(getViews(h));
		}

		return list;
	}

	public Hierarchy getMeasureHierarchy() {
		for (Iterator it = viewsByDimension.keySet().iterator(); it.hasNext();) {
			Hierarchy h = (Hierarchy) it.next();
			if (h.isMeasure()) {
				return h;
			}
		}
		return null;
	}

	/**
	 * Clears the regroup flag on every other view, so at most one view is in column afterwards;
	 * passing null clears them all.
	 */
	public void setRegroupField(QueryView item) {
		for (Iterator it = views.values().iterator(); it.hasNext();) {
			QueryView view = (QueryView) it.next();
			if (view != item)
				view.setRegroupField(false);
		}
		if (item != null)
			item.setRegroupField(true);
	}

	/**
	 * Row views are the non-measure, non-regrouped views in dimension order, with the measure
	 * hierarchy last, and each hierarchy in its map's order.
	 */
	public List<QueryView> getInRowViews() {
		List<QueryView> list = new ArrayList<QueryView>();
		for (Iterator it = getViewSortedByDimension().iterator(); it.hasNext();) {
			QueryView view = (QueryView) it.next();
			if (view.isRegroupField() || view.getField().isMeasure())
				continue;
			list.add(view);
		}
		return list;
	}

	/**
	 * Unlike the row list, this follows view id insertion order, not dimension order.
	 */
	public List<QueryView> getInColumnViews() {
		List<QueryView> list = new ArrayList<QueryView>();
		for (Iterator it = getViews().iterator(); it.hasNext();) {
			QueryView view = (QueryView) it.next();
			if (view.isRegroupField() && !view.getField().isMeasure())
				list.add(view);
		}
		return list;
	}

	/**
	 * Only views of the first measure hierarchy found are returned, filtered again on isMeasure.
	 */
	public List<QueryView> getMeasureViews() {
		List<QueryView> list = new ArrayList<QueryView>();
		Hierarchy measure = getMeasureHierarchy();
		if (measure != null) {
			for (Iterator it = getViews(measure).iterator(); it.hasNext();) {
				QueryView view = (QueryView) it.next();
				if (view.getField().isMeasure())
					list.add(view);
			}
		}
		return list;
	}

	/**
	 * Rebuilds the map order with the view swapped with its predecessor; the view's hierarchy must
	 * already hold a map.
	 */
	public void moveUpView(QueryView view) {
		Map map = viewsByDimension.get(view.getField().getParent());

		ArrayList list = new ArrayList();
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			// Inserting before the last collected element swaps them, e.g. A, B, C with C moved up
			// gives A, C, B; the first view stays in place.
			if (v == view && !list.isEmpty())
				list.add(list.size() - 1, v);
			else
				list.add(v);
		}

		// Re-putting in the new order matters only for insertion-ordered measure maps; a TreeMap
		// reorders by LevelComparator whatever the put order.
		map.clear();
		for (Iterator it = list.iterator(); it.hasNext();) {

			QueryView v = (QueryView) it.next();
			map.put(v.getField(), v);
		}
	}

	/**
	 * Mirror of moveUpView: swaps the view with its successor by consuming the next element early.
	 */
	public void moveDownView(QueryView view) {
		Map map = viewsByDimension.get(view.getField().getParent());

		ArrayList list = new ArrayList();
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			QueryView v = (QueryView) it.next();
			// E.g. A, B, C with A moved down gives B, A, C; the last view has no successor and
			// stays put.
			if (v == view && it.hasNext()) {
				list.add(it.next());
				list.add(v);

			} else
				list.add(v);
		}

		map.clear();
		for (Iterator it = list.iterator(); it.hasNext();) {

			QueryView v = (QueryView) it.next();
			map.put(v.getField(), v);
		}
	}

	/**
	 * Indique si la colonne correspondant au nom de colonne donnée à une
	 * représentation dans les vues de cette requête sous la forme d'un niveau
	 * directement inferieur ou egal
	 * 
	 * @param columnName
	 * @return true si une colonne descendante est présente
	 */
	public boolean hasViewsUnderLevel(String columnName) {
		return hasViewsUnderLevel(getCube().getColumn(columnName));
	}

	/**
	 * Indique si la colonne donnée à une représentation dans les vues de cette
	 * requête sous la forme d'un niveau directement inferieur ou egal
	 * 
	 * @param levelColumn
	 * @return true si une colonne descendante est présente
	 */
	public boolean hasViewsUnderLevel(Column levelColumn) {
		// A null column gives false; so does a hierarchy with no views.
		if (levelColumn == null)
			return false;
		Level level = getCube().getLevel(levelColumn);
		Map map = viewsByDimension.get(level.getParent());
		if (map == null)
			return false;

		// True as soon as one of the levels the dimension reports for navigation below this level
		// is a key in the view map.
		Level details[] = ((Dimension) level.getParent()).getDetaillestLevelAcceptingNavigation(level);

		for (Level detail : details) {
			if (map.containsKey(detail))
				return true;
		}
		return false;
	}

	/**
	 * Sorts dimension view keys by descending getLevel value; serializable so the TreeMaps in this
	 * query can be serialized.
	 */
	class LevelComparator implements Comparator, Serializable {

		static final long serialVersionUID = 270277;

		public int compare(Object o1, Object o2) {

			Field l1 = (Field) o1;
			Field l2 = (Field) o2;

			// For equal levels the result is the hash code difference, which is zero for the same
			// object, so re-putting a field replaces its entry.
			if (l1.getLevel() == l2.getLevel())
				return l1.hashCode() - l2.hashCode();
			if (l1.getLevel() > l2.getLevel())
				return -1;
			return 1;
		}
	}

	/**
	 * Snapshots the hierarchy map as [hierarchy, map] pairs with the measure hierarchy moved to
	 * the end.
	 */
	private List buildViewByDim() {
		List list = new ArrayList();
		Object measures[] = null;
		for (Iterator it = viewsByDimension.keySet().iterator(); it.hasNext();) {
			Hierarchy h = (Hierarchy) it.next();
			Object value = viewsByDimension.get(h);
			if (h.isMeasure()) {
				measures = new Object[] { h, value };
			} else {
				list.add(new Object[] { h, value });
			}
		}
		if (measures != null) {
			list.add(measures);
		}
		return list;
	}

	/**
	 * Reinserts the pairs so the LinkedHashMap takes on the list's order.
	 */
	private void rebuildViewByDim(List list) {
		viewsByDimension.clear();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object data[] = (Object[]) it.next();
			viewsByDimension.put((Hierarchy) data[0], (Map) data[1]);
		}
	}

	/**
	 * E.g. D1, D2, M with D2 moved down: after removal the list is D1, M and insertion at min(2,
	 * 2) gives D1, M, D2; the last entry cannot move further.
	 */
	public void moveDownDim(Dimension d) {
		List list = buildViewByDim();
		for (int i = 0; i < list.size(); i++) {
			Object data[] = (Object[]) list.get(i);
			if (data[0] == d) {
				list.remove(i);
				list.add(Math.min(i + 1, list.size()), data);
				break;
			}
		}
		rebuildViewByDim(list);
	}

	/**
	 * Index 0 is clamped, so the first hierarchy stays first; like moveDownDim this also puts the
	 * measure hierarchy last before moving.
	 */
	public void moveUpDim(Dimension d) {
		List list = buildViewByDim();
		for (int i = 0; i < list.size(); i++) {
			Object data[] = (Object[]) list.get(i);
			if (data[0] == d) {
				list.remove(i);
				list.add(Math.max(i - 1, 0), data);
				break;
			}
		}
		rebuildViewByDim(list);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String string) {
		label = string;
	}

	public String buildDescription() {
		return buildDescription(null, null);
	}

	/**
	 * Builds HTML-marked French text: views in id order, tagged in column or in row from the
	 * regroup flag, then filters joined by ET, each described with the given caches and
	 * parameters.
	 */
	public String buildDescription(FieldValuesCache descs, Map filterConstraintsParameters) {
		StringBuffer sb = new StringBuffer();
		if (views.size() > 0) {
			sb.append("<b>Afficher les " + getMaxResults() + " premières colonnes:  </b>");

			for (Iterator it = views.values().iterator(); it.hasNext();) {
				QueryView qe = (QueryView) it.next();
				sb.append("\n  - ");
				sb.append(qe.getField().getDescription());
				sb.append(qe.isRegroupField() ? " en colonne" : " en ligne");
			}
		}
		if (filters.size() >= 0) {
			sb.append("\n<b>Avec les conditions:  </b>\n");
			boolean first = true;
			for (Iterator it = filters.values().iterator(); it.hasNext();) {
				QueryFilter qe = (QueryFilter) it.next();
				if (first)
					first = false;
				else
					sb.append("\n  ET ");
				sb.append(qe.getField().getDescription());
				sb.append(" = (");
				sb.append(qe.getDescription(descs, filterConstraintsParameters));
				sb.append(")");
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @return cube + max + hierarchicalView + filters + views + 0 + 0 +
	 *         function + subTotalVisible + comparaison constraint
	 */
	public String getCode() {
		// The two constant zeros fill slots that parse reads and skips; the comparison
		// constraint's own code goes last.
		return cube.getName() + SEPARATOR + //
				maxResults + SEPARATOR + //
				(hierarchicalView ? "T" : "F") + SEPARATOR + //
				getFilterCode() + SEPARATOR + getViewCode() + SEPARATOR + //
				0 + SEPARATOR + //
				0 + SEPARATOR + //
				getFunction() + SEPARATOR + //
				(isSubTotalVisible() ? "T" : "F") + SEPARATOR + //
				getComparaisonConstraint().getCode();
	}

	/**
	 * A single space stands in for an empty section, because StringTokenizer would drop an empty
	 * token between separators and shift every later field.
	 */
	private String getFilterCode() {
		StringBuffer sb = new StringBuffer();
		if (filters.size() == 0)
			return " ";
		for (Iterator it = filters.values().iterator(); it.hasNext();) {
			QueryElement qe = (QueryElement) it.next();

			sb.append(qe.getCode());
		}
		if (sb.length() == 0)
			return " ";
		return sb.toString();
	}

	/**
	 * Views are written in hierarchy order, then each hierarchy's map order, so parse rebuilds the
	 * same grouping; an empty view set yields the space placeholder.
	 */
	private String getViewCode() {
		StringBuffer sb = new StringBuffer();
		if (views.size() == 0)
			return " ";
		for (Iterator it = viewsByDimension.values().iterator(); it.hasNext();) {
			Map map = (Map) it.next();
			sb.append(getViewCode(map));
		}
		return sb.toString();
	}

	private String getViewCode(Map map) {
		StringBuffer sb = new StringBuffer();
		if (map.size() == 0)
			return "";
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			QueryElement qe = (QueryElement) it.next();

			sb.append(qe.getCode());
		}
		return sb.toString();
	}

	/**
	 * Expects at least the first seven tokens; the function, subtotal and comparison sections are
	 * optional and read only when present.
	 */
	public static Query parse(Map<String, Cube> cubes, String code) {
		// Each character of the separator is a delimiter, so "||" splits like a single '|' and
		// empty fields disappear.
		StringTokenizer st = new StringTokenizer(code, SEPARATOR);
		String cubeName = st.nextToken();
		// The two renamings chain: D_MOVEMENTS becomes D_SALES and then D_MVT, so both names
		// resolve to the D_MVT cube.
		if (cubeName.equalsIgnoreCase("D_MOVEMENTS"))
			cubeName = "D_SALES";
		if (cubeName.equalsIgnoreCase("D_SALES"))
			cubeName = "D_MVT";
		Cube cube = cubes.get(cubeName);
		if (cube == null)
			throw new RuntimeException("Cube " + cubeName + " not found");
		Query query = new Query(cube);
		query.setMaxResults(new Integer(st.nextToken()).intValue());
		if (st.nextToken().equals("T"))
			query.setHierarchicalView(true);
		else
			query.setHierarchicalView(false);

		query.parseFilters(st.nextToken());
		query.parseViews(st.nextToken());

		// two ignored fields
		st.nextToken();
		st.nextToken();

		// Bits are tested in order and later matches overwrite earlier ones, e.g. 12 sets Indice,
		// then Value, then ValueAndIndice, which is the final display.
		if (st.hasMoreTokens()) {
			int compareCode = new Integer(st.nextToken()).intValue();

			if ((compareCode & CompareDisplay.Indice.getOldCode()) != 0)
				query.setCompareDisplay(CompareDisplay.Indice);

			if ((compareCode & CompareDisplay.Percents.getOldCode()) != 0)
				query.setCompareDisplay(CompareDisplay.Percents);
			if ((compareCode & CompareDisplay.Value.getOldCode()) != 0)
				query.setCompareDisplay(CompareDisplay.Value);

			// A value bit combined with an indice or percent bit upgrades to the combined display.
			if ((compareCode & CompareDisplay.Indice.getOldCode()) != 0 && (compareCode & CompareDisplay.Value.getOldCode()) != 0)
				query.setCompareDisplay(CompareDisplay.ValueAndIndice);

			if ((compareCode & CompareDisplay.Percents.getOldCode()) != 0 && (compareCode & CompareDisplay.Value.getOldCode()) != 0)
				query.setCompareDisplay(CompareDisplay.ValueAndPercents);

			// Options are decoded the same way, the last matching option winning.
			if ((compareCode & CompareOptions.None.getOldCode()) != 0)
				query.setCompareOptions(CompareOptions.None);

			if ((compareCode & CompareOptions.LastYear.getOldCode()) != 0)
				query.setCompareOptions(CompareOptions.LastYear);

			if ((compareCode & CompareOptions.LastYearSameDay.getOldCode()) != 0)
				query.setCompareOptions(CompareOptions.LastYearSameDay);

		}
		// Codes ending before this token leave the subtotal setting at its inherited value.
		if (st.hasMoreTokens()) {
			if (st.nextToken().equals("T"))
				query.setSubTotalVisible(true);
			else
				query.setSubTotalVisible(false);
		}
		// The comparison constraint is one token whose inner parts are split on '#'.
		if (st.hasMoreTokens())
			query.timeComparaisonConstraints = QueryFilter.parse(cube, new StringTokenizer(st.nextToken(), "##"));

		return query;
	}

	/**
	 * QueryFilter.parse reads as many tokens as one filter needs from the shared tokenizer, so the
	 * loop builds one filter per pass.
	 */
	private void parseFilters(String code) {
		if (code.trim().length() == 0)
			return;
		StringTokenizer st = new StringTokenizer(code, "##");
		while (st.hasMoreTokens()) {
			addFilter(QueryFilter.parse(cube, st));
		}

	}

	private void parseViews(String code) {
		if (code.trim().length() == 0)
			return;
		StringTokenizer st = new StringTokenizer(code, "##");
		while (st.hasMoreTokens()) {
			// Each view consumes its own tokens and goes through addView, which assigns ids and
			// rebuilds the hierarchy grouping.
			QueryView v = new QueryView();
			v.parse(cube, st);
			addView(v);
		}

	}

	/**
	 * Each display carries an integer code; the combined values are the sums of their parts,
	 * ValueAndIndice being 4 + 8 = 12 and ValueAndPercents 16 + 4 = 20.
	 */
	public enum CompareDisplay {
		None(0), Value(4), IndiceAlone(7), Indice(8), ValueAndIndice(4 + 8), Percents(16), ValueAndPercents(16 + 4);
		private int oldCode;

		CompareDisplay(int oldCode) {
			setOldCode(oldCode);
		}

		/**
		 * @return the oldCode
		 */
		public int getOldCode() {
			return oldCode;
		}

		/**
		 * @param oldCode
		 *          the oldCode to set
		 */
		public void setOldCode(int oldCode) {
			this.oldCode = oldCode;
		}

		/**
		 * Indique si l'affichage doit etre presente sous forme de pourcentage
		 * 
		 * @param display
		 * 
		 * @return true dans le cas des pourcentages
		 */
		public static boolean displayAsPercent(CompareDisplay display) {
			// Only Percents and ValueAndPercents give true.
			switch (display) {
			case None:
				return false;
			case Indice:
				return false;
			case IndiceAlone:
				return false;
			case Value:
				return false;
			case Percents:
				return true;
			case ValueAndIndice:
				return false;
			case ValueAndPercents:
				return true;

			}
			return false;
		}

		/**
		 * Indique si l'affichage doit etre presente sous forme de pourcentage ou
		 * d'indices
		 * 
		 * @param display
		 * 
		 * @return true dans le cas des pourcentages ou des indices
		 */
		public static boolean displayAsPercentOrIndices(CompareDisplay display) {
			if (displayAsIndices(display))
				return true;
			if (displayAsPercent(display))
				return true;
			return false;
		}

		/**
		 * Indique si l'affichage doit etre presente sous forme d'indices
		 * 
		 * @param display
		 * 
		 * @return true dans le cas des indices
		 */
		public static boolean displayAsIndices(CompareDisplay display) {
			switch (display) {
			case None:
				return false;
			case Indice:
				return true;
			case IndiceAlone:
				return true;
			case Value:
				return false;
			case Percents:
				return false;
			case ValueAndIndice:
				return true;
			case ValueAndPercents:
				return false;

			}
			return false;
		}

		/**
		 * Indique si l'affichage doit etre presente sous forme de valeurs
		 * 
		 * @param display
		 * 
		 * @return true dans le cas des valeurs
		 */
		public static boolean displayValues(CompareDisplay display) {
			switch (display) {
			case None:
				return false;
			case Indice:
				return false;
			case IndiceAlone:
				return false;
			case Value:
				return true;
			case Percents:
				return false;
			case ValueAndIndice:
				return true;
			case ValueAndPercents:
				return true;

			}
			return false;
		}

	}

	/**
	 * Both start at None, so getFunction of a new query is the sum of the two None codes.
	 */
	private CompareOptions compareOptions = CompareOptions.None;
	private CompareDisplay compareDisplay = CompareDisplay.None;

	/**
	 * @return le mode de calcul
	 */
	public int getFunction() {
		// Adds the option code and the display code; parse separates them again by testing bits.
		return compareOptions.getOldCode() + compareDisplay.getOldCode();
	}

	/**
	 * @param compareOption
	 *          l'option de comparaison desiree
	 * @param compareDisplay
	 *          l'affichage de comparaison desire
	 */
	public void setFunction(CompareOptions compareOption, CompareDisplay compareDisplay) {
		// With no comparison option the display is dropped unless the comparison constraint holds
		// entries, which then keep the requested display.
		if (compareOption == CompareOptions.None) {
			this.compareOptions = CompareOptions.None;
			this.compareDisplay = CompareDisplay.None;
			if (this.getComparaisonConstraint().size() > 0) {
				this.compareDisplay = compareDisplay;
			}
		} else {
			this.compareOptions = compareOption;
			this.compareDisplay = compareDisplay;
		}
	}

	public Map getFunctionMap() {
		// Enum names mapped to French labels in insertion order for a choice list.
		HashMap map = new LinkedHashMap();
		map.put(CompareOptions.None.name(), "Aucune ou Valeurs saisies");
		map.put(CompareOptions.LastYear.name(), "Par rapport à la même date de l ann\u00e9e pr\u00e9c\u00e9dente");
		map.put(CompareOptions.LastYearSameDay.name(), "Par rapport au même jour de l ann\u00e9e pr\u00e9c\u00e9dente (Lundi->Lundi)");
		return map;
	}

	public QueryFilter getComparaisonConstraint() {
		return this.timeComparaisonConstraints;
	}

	/**
	 * @return the chartProcessor
	 */
	public ChartProcessor getChartProcessor() {
		return chartProcessor;
	}

	/**
	 * @param chartProcessor
	 *          the chartProcessor to set
	 */
	public void setChartProcessor(ChartProcessor chartProcessor) {
		this.chartProcessor = chartProcessor;
	}

	/**
	 * @return the showOnlyGraphic
	 */
	public boolean isShowOnlyGraphic() {
		return showOnlyGraphic;
	}

	/**
	 * @param showOnlyGraphic
	 *          the showOnlyGraphic to set
	 */
	public void setShowOnlyGraphic(boolean showOnlyGraphic) {
		this.showOnlyGraphic = showOnlyGraphic;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addCalculatedMeasure(Token token) {
		this.calculatedMeasures.add(token);
	}

	public Iterable<Token> getCalculatedMeasures() {
		return this.calculatedMeasures;
	}

	public CompareOptions getCompareOptions() {
		return this.compareOptions;
	}

	public CompareDisplay getCompareDisplay() {
		return this.compareDisplay;
	}

	/**
	 * @param compareOptions
	 *          the compareOptions to set
	 */
	public void setCompareOptions(CompareOptions compareOptions) {
		this.compareOptions = compareOptions;
	}

	/**
	 * @param compareDisplay
	 *          the compareDisplay to set
	 */
	public void setCompareDisplay(CompareDisplay compareDisplay) {
		this.compareDisplay = compareDisplay;
	}

	/**
	 * Lists the selectable displays by enum name; None and IndiceAlone are not offered.
	 */
	public HashMap getComparaisonViews() {
		HashMap map = new LinkedHashMap();
		map.put(CompareDisplay.Indice.name(), "Indices");
		map.put(CompareDisplay.Value.name(), "Valeurs");
		map.put(CompareDisplay.ValueAndIndice.name(), "Indices et Valeurs");
		map.put(CompareDisplay.Percents.name(), "Pourcentages");
		map.put(CompareDisplay.ValueAndPercents.name(), "Pourcentages et Valeurs");
		return map;

	}

	/**
	 * @param column
	 * @param filter
	 */
	public void addFilter(PhysicalColumn column, QueryFilter filter) {
		if (filter == null) {
			return;
		}
		// Copies another filter's constraint code onto this cube's field for the column, through
		// QueryFilter.create.
		this.addFilter(column, filter.getConstraintCode());
	}

	/**
	 * @return the dynamicFilter
	 */
	public Expression getDynamicFilter() {
		return dynamicFilter;
	}

	/**
	 * @param dynamicFilter
	 *          the dynamicFilter to set
	 */
	public void setDynamicFilter(Expression dynamicFilter) {
		this.dynamicFilter = dynamicFilter;
	}

}
