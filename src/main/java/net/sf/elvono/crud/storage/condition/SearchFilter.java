/*
 * Builds a query description (select, from, joins, where, group by, having, order by and named
 * parameters) through chained calls, then renders it as a TextQuery in buildTextQuery. and() and
 * or() grow one where string and use the last operator to decide when to add parentheses. The
 * typed helpers write the condition text and register named parameters in the arguments map,
 * taking parameter names from a counter shared by every instance. getWhere merges that string with
 * conditions that SearchFilterConditionBuilder produces from this filter on the first call and
 * then caches, so those conditions reflect the filter's state at that first call. The default
 * alias "src" is used both there and as the FROM alias when no from clause is set.
 */
package net.sf.elvono.crud.storage.condition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.elvono.crud.builder.Finder;

/**
 * Describe a query : select, from, joins, where, group by, having, order by
 * and its named parameters.<br>
 * The 'where' and 'orderBy' parts are inserted in the query as they are given,
 * so they must not come from untrusted input.
 *
 * @param <TData>
 */
public class SearchFilter<TData> {

	/**
	 * Shared zero-length array returned by getJoins and getOrderBy when nothing is set, and also
	 * passed to toArray as the element type.
	 */
	private static final String[] EMPTY = new String[0];
	/**
	 * Conditions produced by SearchFilterConditionBuilder, computed on the first getWhere call and
	 * then reused; nothing here resets it, so later changes that builder would read are not picked
	 * up.
	 */
	private String calculatedConditions;

	/**
	 * Only stored and read back here; buildTextQuery takes its own ejbqlSyntax flag instead of
	 * this value.
	 */
	public enum TYPE {
		Default,
		Native
	};

	/**
	 * Select clause
	 */
	private String select = "";
	private String from = "";
	private List<String> joins;
	/**
	 * Operator that last joined the where text; and() and or() wrap the existing text in
	 * parentheses when the new operator differs from this one.
	 */
	private String lastOperator = "and";
	private String where = "";
	private String groupBy = "";
	private String having = "";
	/**
	 * Columns of the sort order of result, mapped to their order (ASC, DESC)
	 */
	private LinkedHashMap<String, String> orderBy;
	/**
	 * Map<String,Object> containing parameters
	 */
	private Map<String, Object> arguments;
	private TYPE type = TYPE.Default;
	private Finder.FindOptions[] findOptions;

	/**
	 * Offset of the returned value
	 */
	private int startRecord = 0;
	/**
	 * Max records to be returned
	 */
	private int maxRecords = -1;

	/**
	 * class of the queried objects
	 */
	private Class<TData> filterClass;

	/**
	 * alias of the filter class in the query
	 */
	private String filterAlias;
	/**
	 * filter object to be use as example.
	 */
	private TData filterObjects;
	/**
	 * Record to focus on, this is not a filter
	 */
	private TData focusRecord;


	private boolean debugEJBQL = false;
	private String resultQuery;

	private boolean useCache = false;
	private List<AdditionnalFilter> additionnalFilters;
	/**
	 * Set by setAllowedValues; hasValue is true once any collection, even an empty one, has been
	 * set.
	 */
	private Collection value;

	@Deprecated
	public SearchFilter() {
		// NOP
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public SearchFilter(String select, String from, String where, String groupBy, String having, String orderBy) {
		setQuery(select, from, where, groupBy, having, orderBy);
	}

	/**
	 * Each part goes through its own setter, so where() here throws if this filter already has a
	 * non-blank where clause.
	 */
	public void setQuery(String select, String from, String where, String groupBy, String having, String orderBy) {
		select(select);
		from(from);
		where(where);
		groupBy(groupBy);
		having(having);
		orderBy(orderBy);
	}

	public SearchFilter(String select, String from, String where) {
		setQuery(select, from, where);
	}

	public void setQuery(String select, String from, String where) {
		select(select);
		from(from);
		where(where);
	}

	public void setQuery(String select, String from) {
		select(select);
		from(from);
	}

	public SearchFilter(String select, String from, String where, String orderBy) {
		setQuery(select, from, where, orderBy);
	}

	public void setQuery(String select, String from, String where, String orderBy) {
		select(select);
		from(from);
		where(where);
		orderBy(orderBy);
	}

	public boolean hasSelect() {
		// Case-sensitive check: only an all-lowercase "select" or an all-uppercase "SELECT"
		// counts, so "Select" does not.
		return select.indexOf("select") != -1 || select.indexOf("SELECT") != -1;
	}

	// ///////////////
	// Select
	// ///////////////
	public String getSelect() {
		return select;
	}

	public SearchFilter<TData> select(String s) {
		this.select = s;
		return this;
	}

	// ///////////////
	// Map<String,Object>
	// ////////////////

	public Map<String, Object> getArguments() {
		// An unmodifiable empty map is returned instead of a new one, so callers must add
		// parameters through addArgument, not by writing into this result.
		if (null == arguments) {
			return Collections.emptyMap();
		}
		return arguments;
	}

	public void setArguments(Map<String, Object> arguments) {
		// The given map is kept as is, and later addArgument calls write into it.
		this.arguments = arguments;
	}

	public SearchFilter<TData> addArgument(Map<String, Object> arguments) {
		for (Map.Entry<String, Object> next : arguments.entrySet()) {
			String key = next.getKey();
			Object value = next.getValue();
			addArgument(key, value);
		}
		return this;
	}

	public SearchFilter<TData> addArgument(String key, Object value) {
		// The map is created on first use; a key that is already present is overwritten by the new
		// value.
		if (arguments == null) {
			this.arguments = new HashMap<String, Object>();
		}
		arguments.put(key, value);
		return this;
	}

	// ////////////
	// FROM
	// ////////////
	public String getFrom() {
		return from;
	}

	public SearchFilter<TData> from(String from) {
		this.from = from;
		return this;
	}

	public SearchFilter<TData> from(Class<?> from) {
		this.from = from.getSimpleName();
		return this;
	}

	public SearchFilter<TData> from(Class<?> from, String as) {
		// The alias is kept so that getWhere passes it to SearchFilterConditionBuilder instead of
		// the default "src".
		this.from = from.getSimpleName() + " " + as;
		this.filterAlias = as;
		return this;
	}

	/**
	 * Keyword text that addJoin puts in front of each join string.
	 */
	public static enum JoinType {
		INNER_JOIN("INNER JOIN"),
		LEFT_JOIN("LEFT JOIN"),
		JOIN_FETCH("JOIN FETCH"),
		LEFT_JOIN_FETCH("LEFT JOIN FETCH");
		private final String value;

		JoinType(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	/**
	 * Add all joins to the query as LEFT JOIN, eg: LEFT JOIN xx yy
	 * 
	 * @param joins
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> leftJoin(String... joins) {
		return addJoin(JoinType.LEFT_JOIN, joins);
	}

	public SearchFilter<TData> innerJoin(String... joins) {
		return addJoin(JoinType.INNER_JOIN, joins);
	}

	public SearchFilter<TData> joinFetch(String... joins) {
		return addJoin(JoinType.JOIN_FETCH, joins);
	}

	public SearchFilter<TData> leftJoinFetch(String... joins) {
		return addJoin(JoinType.LEFT_JOIN_FETCH, joins);
	}

	/**
	 * add joins without type prefix, each join string is used as given.
	 * 
	 * @param joins
	 * @return an updated searchfilter;
	 */
	public SearchFilter<TData> addJoin(String... joins) {
		return addJoin(null, joins);
	}

	private SearchFilter<TData> addJoin(JoinType joinType, String... joins) {
		// A null or empty array changes nothing and leaves the joins list unallocated, so getJoins
		// keeps returning EMPTY.
		if (joins == null || joins.length == 0) {
			return this;
		}
		if (this.joins == null) {
			this.joins = new ArrayList<String>();
		}
		String prefix = null == joinType ? "" : (joinType.getValue() + " ");
		for (String j : joins) {
			String join = prefix + j;
			// Duplicates are detected on the full text including the keyword, so "LEFT JOIN s.a x"
			// and "INNER JOIN s.a x" are both kept.
			if (!this.joins.contains(join)) {
				this.joins.add(join);
			}
		}
		return this;
	}

	public SearchFilter<TData> innerJoin(String prefix, MethodNameInterface m, String alias) {
		return addJoin(JoinType.INNER_JOIN, prefix, m, alias);
	}

	public SearchFilter<TData> leftJoin(String prefix, MethodNameInterface m, String alias) {
		return addJoin(JoinType.LEFT_JOIN, prefix, m, alias);
	}

	public SearchFilter<TData> joinFetch(String prefix, MethodNameInterface m, String alias) {
		return addJoin(JoinType.JOIN_FETCH, prefix, m, alias);
	}

	public SearchFilter<TData> leftJoinFetch(String prefix, MethodNameInterface m, String alias) {
		return addJoin(JoinType.LEFT_JOIN_FETCH, prefix, m, alias);
	}

	/**
	 * joinType is dereferenced directly, so unlike the private overload this one needs a non-null
	 * type.
	 */
	public SearchFilter<TData> addJoin(JoinType joinType, String prefix, MethodNameInterface m, String alias) {
		if (joins == null) {
			joins = new ArrayList<String>();
		}
		// Example: INNER_JOIN, prefix "src", a method whose property name is "items" and alias "i"
		// give "INNER JOIN src.items i".
		String join = joinType.getValue() + " " + prefix + "." + m.getPropertyName() + " " + alias;
		if (!joins.contains(join)) {
			joins.add(join);
		}
		return this;
	}

	// ///////////////
	// WHERE
	// ////////////

	public SearchFilter<TData> where(String where) {
		// A where clause can only be set while the current one is blank; further conditions must
		// go through and() or or().
		if (this.where.trim().length() > 0) {
			throw new RuntimeException("Where clause already defined to " + this.where + " new is " + where);
		}
		this.where = where;
		// Marking the operator unknown makes the next and() or or() wrap this text in parentheses,
		// since it may contain either operator.
		lastOperator = "unknown";
		return this;
	}

	public SearchFilter<TData> and(String and) {
		// An empty condition is ignored and leaves lastOperator untouched.
		if (and.length() > 0) {
			and = "(" + and + ")";

			// protect current expression in parenthesis if operator has changed
			boolean needParenthesis = !"and".equals(lastOperator);
			lastOperator = "and";

			// Trace: with where "a" and lastOperator "unknown", and("b") gives "(a) AND (b)";
			// or("c") then gives "((a) AND (b)) OR (c)"; a further or("d") appends " OR (d)" with
			// no new parentheses.
			if (where == null || where.length() == 0) {
				where = and;
			} else {
				if (needParenthesis) {
					where = "(" + where + ")";
				}
				where += " AND " + and;
			}
		}
		return this;
	}

	private static String toProperty(String alias, MethodNameInterface m) {
		return alias + "." + m.getPropertyName();
	}

	public SearchFilter<TData> andPropEqualsArg(String property, String argName, Object argValue) {
		String and;
		// A null value becomes an IS NULL test and no parameter is registered, so argName is left
		// unused.
		if (null != argValue) {
			and =  property + " = :" + argName;
			addArgument(argName, argValue);
		} else {
			and = property + " IS NULL";
		}
		and(and);
		return this;
	}

	public SearchFilter<TData> andPropEqualsArg(String alias, MethodNameInterface m, String argName, Object argValue) {
		String property = toProperty(alias, m);
		return andPropEqualsArg(property, argName, argValue);
	}

	public SearchFilter<TData> andPropLikeArg(String property, String argName, Object argValue) {
		String and = property + " LIKE :" + argName;
		addArgument(argName, argValue);
		and(and);
		return this;
	}

	public SearchFilter<TData> andPropLikeArg(String alias, MethodNameInterface m, String argName, Object argValue) {
		String property = toProperty(alias, m);
		return andPropLikeArg(property, argName, argValue);
	}

	public SearchFilter<TData> andPropUpperLikeArg(String property, String argName, Object argValue) {
		String and = "UPPER(" + property + ") LIKE :" + argName;
		// Only String values are upper-cased to match UPPER(property); values of other types are
		// passed unchanged.
		if (argValue instanceof String) {
			argValue = argValue.toString().toUpperCase();
		}
		addArgument(argName, argValue);
		and(and);
		return this;
	}

	public SearchFilter<TData> andPropUpperLikeArg(String alias, MethodNameInterface m, String argName, Object argValue) {
		String property = toProperty(alias, m);
		return andPropUpperLikeArg(property, argName, argValue);
	}

	public SearchFilter<TData> andPropBetweenDates(String property, String argName, Date deb, Date fin, Boolean noDate) {
		String and;
		// The lower bound is inclusive and the upper bound exclusive, and each is ANDed as its own
		// condition; for argName "created" the parameters are :createdDeb and :createdFin.
		if (null != deb) {
			and = property + " >= :" + argName + "Deb";
			addArgument(argName + "Deb", deb);
			and(and);
		}
		if (null != fin) {
			and = property + " < :" + argName + "Fin";
			addArgument(argName + "Fin", fin);
			and(and);
		}
		// The IS NULL test is also joined with AND, not OR, to any bounds added above; a null
		// Boolean counts as false.
		if (null != noDate && noDate) {
			and = property + " IS NULL";
			and(and);
		}
		return this;
	}

	public SearchFilter<TData> andPropBetweenDates(String alias, MethodNameInterface m, String argName, Date deb, Date fin, Boolean noDate) {
		String property = toProperty(alias, m);
		return andPropBetweenDates(property, argName, deb, fin, noDate);
	}

	public SearchFilter<TData> andPropBetween(String property, String argName, BigDecimal min, BigDecimal max, Boolean noValue) {
		String and;
		// Same pattern as andPropBetweenDates with the suffixes "Min" and "Max": min is inclusive,
		// max is exclusive.
		if (null != min) {
			and = property + " >= :" + argName + "Min";
			addArgument(argName + "Min", min);
			and(and);
		}
		if (null != max) {
			and = property + " < :" + argName + "Max";
			addArgument(argName + "Max", max);
			and(and);
		}
		if (null != noValue && noValue) {
			and = property + " IS NULL";
			and(and);
		}
		return this;
	}

	public SearchFilter<TData> andPropBetween(String alias, MethodNameInterface m, String argName, BigDecimal min, BigDecimal max, Boolean noValue) {
		String property = toProperty(alias, m);
		return andPropBetween(property, argName, min, max, noValue);
	}

	public SearchFilter<TData> orPropLikeArg(String property, String argName, Object argValue) {
		String cond;
		cond = property + " LIKE :" + argName;
		addArgument(argName, argValue);
		return or(cond);
	}

	public SearchFilter<TData> orPropLikeArg(String alias, MethodNameInterface m, String argName, Object argValue) {
		String property = toProperty(alias, m);
		return orPropLikeArg(property, argName, argValue);
	}

	public SearchFilter<TData> orPropUpperLikeArg(String property, String argName, Object argValue) {
		String cond;
		cond = "UPPER(" + property + ") LIKE :" + argName;
		if (argValue instanceof String) {
			argValue = argValue.toString().toUpperCase();
		}
		addArgument(argName, argValue);
		return or(cond);
	}

	public SearchFilter<TData> orPropUpperLikeArg(String alias, MethodNameInterface m, String argName, Object argValue) {
		String property = toProperty(alias, m);
		return orPropUpperLikeArg(property, argName, argValue);
	}

	public SearchFilter<TData> or(String or) {
		// As in and(), an empty clause is ignored and does not change lastOperator.
		if (or.length() == 0) {
			return this;
		}
		or = "(" + or + ")";
		// Same parenthesis rule as and(): the existing text is wrapped only when the previous
		// operator was not OR.
		boolean needParenthesis = !"or".equals(lastOperator);
		lastOperator = "or";

		if (where == null || where.length() == 0) {
			where = or;
		} else {
			if (needParenthesis) {
				where = "(" + where + ")";
			}
			where += " OR " + or;
		}
		return this;
	}

	public SearchFilter<TData> and(SearchFilter<?> filter) {
		// Combining a filter with itself is rejected. Only the other filter's where text is taken,
		// which includes its calculated conditions; its named parameters are not copied into this
		// filter.
		if (this == filter) {
			throw new IllegalArgumentException();
		}
		String otherWhere = filter.getWhere();
		return and(otherWhere);
	}

	public SearchFilter<TData> or(SearchFilter<?> filter) {
		// Same rule as and(SearchFilter), with the other filter's where text joined by OR instead.
		if (this == filter) {
			throw new IllegalArgumentException();
		}
		String otherWhere = filter.getWhere();
		return or(otherWhere);
	}

	// //////////////////
	// Group By
	// //////////////////

	public String getGroupBy() {
		return groupBy;
	}

	public SearchFilter<TData> groupBy(String groupBy) {
		this.groupBy = groupBy;
		return this;
	}

	public String getHaving() {
		return having;
	}

	public SearchFilter<TData> having(String having) {
		this.having = having;
		return this;
	}

	// //////////////////
	// OrderBy
	// ///////////////

	public String[] getOrderBy() {
		// Each entry renders as "column order", or as just the column when its order is empty.
		if (orderBy == null) {
			return EMPTY;
		}
		String[] array = new String[orderBy.size()];
		int i = 0;
		for (Map.Entry<String, String> next : orderBy.entrySet()) {
			String column = next.getKey();
			String order = next.getValue();
			if (order.length()>0) {
				array[i] = column+" "+order;
			} else {
				array[i] = column;
			}
			i++;
		}
		return array;
	}

	/**
	 * Add order by columns. Each string is a column optionally followed by its
	 * order, ascending by default. Use one string per column, no ','.<br>
	 * NOTE : {@code orderBy} do not accept parameters
	 * <p />
	 * Examples of columns are <code>colB DESC, colA</code>
	 *
	 * @param orderBy
	 *            a column order
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> orderBy(String... orderBy) {
		if (this.orderBy == null) {
			this.orderBy = new LinkedHashMap<String, String>();
		}
		for (String j : orderBy) {
			// Scanner splits on whitespace: the first token is the column, the second is the order
			// (ASC when absent), and further tokens are ignored. Blank strings are skipped.
			try (Scanner scanner = new Scanner(j)) {
				if (false == scanner.hasNext()) {
					continue;
				}
				// A comma only triggers a warning and the string is still parsed, so "colB DESC,
				// colA" stores column "colB" with order "DESC,".
				if (j.indexOf(',')!=-1) {
					System.err.println("Misuse of order by: no ',' allowed in orderBy, use multiple strings instead");
				}
				String column = scanner.next();
				String order = "ASC";
				if (scanner.hasNext()) {
					order = scanner.next();
				}
				this.orderBy.put(column, order);
			}
		}
		return this;
	}

	public SearchFilter<TData> orderBy(String alias, MethodNameInterface m, String sens) {

		String property = toProperty(alias, m);
		sens = ObjectUtils.firstNonEmpty(sens, "ASC");

		if (orderBy == null) {
			orderBy = new LinkedHashMap<String, String>();
		}
		orderBy.put(property, sens);
		return this;
	}

	/**
	 * Copies the alias, cache flag, query parts, order, joins and parameters; type, find options,
	 * limits, filter class and example object are not copied. Because where() is used, this
	 * filter's where must be blank, and the copied text is ffilter.getWhere(), which already
	 * includes ffilter's calculated conditions.
	 */
	public void loadFromFilter(SearchFilter<?> ffilter) {
		setFilterAlias(ffilter.getFilterAlias());
		setUseCache(ffilter.isUseCache());
		select(ffilter.getSelect());
		from(ffilter.getFrom());
		where(ffilter.getWhere());
		groupBy(ffilter.getGroupBy());
		having(ffilter.getHaving());
		// getOrderBy returns "column order" strings, which orderBy(String...) parses back into the
		// map.
		orderBy(ffilter.getOrderBy());
		addJoin(ffilter.getJoins());
		for (Map.Entry<String, Object> e : ffilter.getArguments().entrySet()) {
			addArgument(e.getKey(), e.getValue());
		}
	}

	// //////////////////
	// Limit
	// //////////////////

	public int getMaxRecords() {
		return maxRecords;
	}

	public SearchFilter<TData> setMaxRecords(int nbRecords) {
		this.maxRecords = nbRecords;
		return this;
	}

	public Finder.FindOptions[] getFindOptions() {
		return findOptions;
	}

	public SearchFilter<TData> setFindOptions(Finder.FindOptions... findOptions) {
		this.findOptions = findOptions;
		return this;
	}

	public int getStartRecord() {
		return startRecord;
	}

	public SearchFilter<TData> setStartRecord(int startRecord) {
		this.startRecord = startRecord;
		return this;
	}

	public Class<TData> getFilterClass() {
		return filterClass;
	}

	public SearchFilter<TData> setFilterClass(Class<TData> filterClass) {
		// The class goes through Unproxifier.removeProxy before being stored, with an unchecked
		// cast back to Class<TData>.
		this.filterClass = (Class<TData>) Unproxifier.removeProxy(filterClass);

		return this;
	}

	public TData getFilterObjects() {
		return filterObjects;
	}

	public SearchFilter<TData> setFilterObjects(TData filterObjects) {
		this.filterObjects = filterObjects;
		// The example object supplies the class only when none has been set yet.
		if (filterClass == null && filterObjects != null) {
			setFilterClass((Class<TData>) filterObjects.getClass());
		}

		return this;
	}

	public TData getFocusRecord() {
		return focusRecord;
	}

	public SearchFilter<TData> setFocusRecord(TData focusRecord) {
		this.focusRecord = focusRecord;
		return this;
	}

	/**
	 * @return query where clause
	 * @throws RuntimeException
	 *             if exception thrown in SearchFilterConditionBuilder
	 */
	public String getWhere() {
		// A null where counts as empty.
		String where = this.where == null ? "" : this.where;
		if (null == calculatedConditions) {
			try {
				// The builder receives this filter itself; its result is cached in
				// calculatedConditions, so it runs at most once per filter unless it throws.
				SearchFilterConditionBuilder builder = new SearchFilterConditionBuilder(this);
				String alias = getFilterAlias();
				if (null == alias) {
					// "src" matches the alias buildTextQuery uses in its default FROM clause.
					alias = "src";
				}
				calculatedConditions = builder.buildConditions(alias);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// builder.buildConditions throws Exception, wrap it in a RuntimeException
				throw new RuntimeException(e);
			}
		}
		// Example: where "a = 1" and calculated "b = 2" give "(a = 1) AND (b = 2)"; when either
		// part is empty, the other is returned alone.
		if (calculatedConditions.length() > 0 && where.length() > 0) {
			return "(" + where + ") AND (" + calculatedConditions + ")";
		} else {
			return where + calculatedConditions;
		}
	}

	// /////////////////
	// Constructors
	// /////////////////

	public SearchFilter(Class<TData> filterClass, TYPE type) {
		setFilterClass(filterClass);
		setType(type);
	}

	public SearchFilter(String select, String from, String where, TYPE type) {
		setQuery(select, from, where);
		setType(type);
	}

	public SearchFilter(Class<TData> filterClass) {
		setFilterClass(filterClass);
	}

	public static <TData> SearchFilter<TData> create(Class<TData> filterClass) {
		return new SearchFilter<TData>(filterClass);
	}

	public static <TData> SearchFilter<TData> create(TData filterExample) {
		return new SearchFilter<TData>(filterExample);
	}

	public SearchFilter(TData filterObjects, Finder.FindOptions... findOptions) {
		// filterObjects is dereferenced at once, so it must not be null; setFilterObjects then
		// leaves the class alone because it is already set.
		setFilterClass((Class<TData>) filterObjects.getClass());
		setFilterObjects(filterObjects);
		setFindOptions(findOptions);
	}

	public String[] getJoins() {
		if (joins == null) {
			return EMPTY;
		}
		// A new array is returned when joins exist, so changing the result does not affect this
		// filter.
		return joins.toArray(EMPTY);
	}

	public SearchFilter<TData> resetOrderBy() {
		if (orderBy != null) {
			// The map is kept and only emptied.
			orderBy.clear();
		}
		return this;
	}

	public void setAllowedValues(Collection value) {
		this.value = value;
	}

	public boolean hasValue() {
		return value != null;
	}

	public Collection getValues() {
		return value;
	}

	// /////////////////////
	// LIKE CONDITIONS
	// ///////////////////

	public SearchFilter<TData> andLike(String property, Collection<?> filters) {
		return andLike(property, filters.toArray());
	}

	public SearchFilter<TData> andLike(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andLike(property, filters);
	}

	public SearchFilter<TData> andLike(String property, Object... filters) {
		// Empty input only logs an error and adds no condition; buildLikeVar depends on this check
		// because it strips a trailing " OR ".
		if (filters.length != 0) {
			and(buildLikeVar(property, filters));
		} else {
			FenrorioLogger.error("Empty filters in andLike");
		}
		return this;
	}

	public SearchFilter<TData> andLike(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andLike(property, filters);
	}

	/**
	 * Builds "p LIKE :c1 OR p LIKE :c2" and registers one parameter per value; and() wraps the
	 * whole text in parentheses so the ORs stay grouped.
	 */
	private String buildLikeVar(String property, Object[] filters) {
		StringBuilder sb = new StringBuilder();
		for (Object f : filters) {
			sb.append(property).append(" LIKE ");
			String n = nextInId();
			sb.append(":" + n);
			sb.append(" OR ");
			addArgument(n, f);
		}
		sb.setLength(sb.length() - 4);
		return sb.toString();
	}

	// /////////////////////
	// IN CONDITIONS
	// //////////////////

	public SearchFilter<TData> andIn(String property, Collection<?> filters) {
		return andIn(property, filters.toArray());
	}

	public SearchFilter<TData> andIn(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andIn(property, filters);
	}

	public SearchFilter<TData> andIn(String property, Object... filters) {
		// Empty input is logged and skipped, so buildInVar is never called with nothing to strip.
		if (filters.length != 0) {
			and(buildInVar(property, filters));
		} else {
			FenrorioLogger.error("Empty filters in andIn");
		}
		return this;
	}

	public SearchFilter<TData> andIn(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andIn(property, filters);
	}

	public SearchFilter<TData> andInWithOutEmpty(String property, Collection<?> filters) {
		return andInWithOutEmpty(property, filters.toArray());
	}

	public SearchFilter<TData> andInWithOutEmpty(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andInWithOutEmpty(property, filters);
	}

	public SearchFilter<TData> andInWithOutEmpty(String property, Object... filters) {
		if ((filters.length == 0)) {
			// An empty list adds the condition "(1=0)", which is never true, so no row matches
			// instead of every row.
			and("1=0");
		} else {
			and(buildInOr(property, filters));
		}
		return this;
	}

	public SearchFilter<TData> andInWithOutEmpty(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andInWithOutEmpty(property, filters);
	}

	/**
	 * Each property gets its own OR chain with fresh parameters, so the same value is registered
	 * once per property. The chains are ORed and the whole is ANDed. An empty property list yields
	 * "", which and() ignores; an empty value list yields "1=0" for each property.
	 */
	public SearchFilter<TData> andOrIn(List<String> properties, Object... filters) {
		String orIn = "";
		for (String prop : properties) {
			if (orIn.length() > 0) {
				orIn += " OR ";
			}
			orIn += buildInOr(prop, filters);
		}
		and(orIn);
		return this;
	}

	public SearchFilter<TData> orIn(String property, Collection<?> filter) {
		// An empty collection gives "1=0", and ORing it in adds no matching rows.
		or(buildInOr(property, filter.toArray()));
		return this;
	}

	public SearchFilter<TData> orIn(String alias, MethodNameInterface m, Collection<?> filter) {
		String property = toProperty(alias, m);
		return orIn(property, filter);
	}

	/**
	 * Static, so parameter names are unique across all filters in the JVM, not just within one
	 * filter.
	 */
	private static final AtomicInteger inCounter = new AtomicInteger();

	private String nextInId() {
		int counter = inCounter.incrementAndGet();
		String id = String.valueOf(counter);
		// Once the counter wraps past Integer.MAX_VALUE it turns negative; '-' is replaced so the
		// name holds only letters, digits and '_', e.g. -5 gives "c_5".
		if (counter < 0) {
			id = id.replace('-', '_');
		}
		return "c" + id;
	}

	private String buildInOr(String property, Object[] filters) {
		if (filters.length == 0) {
			return "1=0";
		}
		StringBuilder sb = new StringBuilder();
		for (Object f : filters) {
			final String n = nextInId();
			// For filters [5, 6] with the counter at 0, this yields "p = :c1 OR p = :c2" with c1=5
			// and c2=6.
			sb.append(property + " = :" + n);
			sb.append(" OR ");
			addArgument(n, f);
		}
		// Removes the trailing " OR " (4 chars). Empty filters return "1=0" above, so the length
		// never goes negative.
		sb.setLength(sb.length() - 4);
		return sb.toString();
	}

	/**
	 * Produces "p IN ( :c1,:c2)". Callers check for an empty array first, because the final
	 * setLength drops the last comma on the assumption that one was added.
	 */
	private String buildInVar(String property, Object[] filters) {
		StringBuilder sb = new StringBuilder();
		sb.append(property).append(" IN ( ");
		for (Object f : filters) {
			final String n = nextInId();
			sb.append(":" + n).append(",");
			addArgument(n, f);
		}
		sb.setLength(sb.length() - 1);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Same as andIn(String,Collection), put the values directly in query. These values
	 * must be numeric.
	 *
	 * @see #andIn(String, Collection)
	 * @param property
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> andInNumeric(String property, Collection<?> filters) {
		and(buildInNumeric(property, filters.toArray()));
		return this;
	}

	public SearchFilter<TData> andInNumeric(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andInNumeric(property, filters);
	}

	/**
	 * Same as andIn(String,Object...), put the numeric values directly in query. These values
	 * must be numeric.
	 *
	 * @see #andIn(String, Object...)
	 * @param property
	 * @param filters
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> andInNumeric(String property, Object... filters) {
		and(buildInNumeric(property, filters));
		return this;
	}

	public SearchFilter<TData> andInNumeric(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andInNumeric(property, filters);
	}

	/**
	 * Values are written with their toString, with no quoting and no parameter, so they appear in
	 * the query text exactly as given.
	 */
	public static String buildInNumeric(String property, Object... filters) {
		StringBuilder sb = new StringBuilder();
		sb.append(property).append(" IN ( ");
		for (Object f : filters) {
			sb.append(f).append(",");
		}
		sb.setLength(sb.length() - 1);
		sb.append(")");
		return sb.toString();
	}

	public static String buildInNumeric(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return buildInNumeric(property, filters);
	}


	public SearchFilter<TData> andInString(String property, Collection<?> filters) {
		and(buildInString(property, filters));
		return this;
	}

	public SearchFilter<TData> andInString(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andInString(property, filters);
	}

	/**
	 * Same as andIn(String,Object...), put the values directly in query as
	 * quoted strings.
	 *
	 * @see #andIn(String, Object...)
	 * @param property
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> andInString(String property, Object... filters) {
		and(buildInString(property, filters));
		return this;
	}
	public SearchFilter<TData> andInString(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andInString(property, filters);
	}

	public static String buildInString(String property, Collection<?> filters) {
		return buildInString(property, filters.toArray());
	}

	public static String buildInString(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return buildInString(property, filters);
	}

	/**
	 * Every value, null included, is turned into text with String.valueOf and quoted; for example
	 * O'Neil becomes 'O''Neil'.
	 */
	public static String buildInString(String property, Object... filters) {
		StringBuilder sb = new StringBuilder();
		sb.append(property).append(" IN ( ");
		for (Object f : filters) {
			// escape quotes so a value cannot end the string literal
			sb.append("'").append(String.valueOf(f).replace("'", "''")).append("',");
		}
		sb.setLength(sb.length() - 1);
		sb.append(")");
		return sb.toString();
	}
	public static String buildInString(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return buildInString(property, filters);
	}

	public SearchFilter<TData> andNotIn(String property, Collection<?> filters) {
		and(buildNotIn(property, filters.toArray()));
		return this;
	}

	public SearchFilter<TData> andNotIn(String alias, MethodNameInterface m, Collection<?> filters) {
		String property = toProperty(alias, m);
		return andNotIn(property, filters);
	}

	/**
	 * Adds a condition 'property <> value' for each value, joined by AND.
	 *
	 * @see #andIn(String, Object...)
	 * @param property
	 * @param filters
	 * @return the updated SearchFilter
	 */
	public SearchFilter<TData> andNotIn(String property, Object... filters) {
		and(buildNotIn(property, filters));
		return this;
	}

	public SearchFilter<TData> andNotIn(String alias, MethodNameInterface m, Object... filters) {
		String property = toProperty(alias, m);
		return andNotIn(property, filters);
	}

	/**
	 * Produces "p <> :c1 AND p <> :c2"; an empty array yields "", which and() ignores, so no
	 * condition is added.
	 */
	private String buildNotIn(String property, Object[] filters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filters.length; i++) {
			if (i > 0) {
				sb.append(" AND ");
			}
			Object f = filters[i];
			final String n = nextInId();
			sb.append(property + " <> :" + n);
			addArgument(n, f);
		}
		return sb.toString();
	}

	/**
	 * Looks up the exact column key as stored, e.g. "src.name"; returns null when no order was set
	 * for it.
	 */
	public String getOrder(String string) {
		if (orderBy == null) {
			return null;
		}
		return orderBy.get(string);
	}

	public boolean isDebugEJBQL() {
		return debugEJBQL;
	}

	public void setDebugEJBQL(boolean debugEJBQL) {
		this.debugEJBQL = debugEJBQL;
	}

	public String getResultQuery() {
		return resultQuery;
	}

	public void setResultQuery(String resultQuery) {
		this.resultQuery = resultQuery;
	}

	/**
	 * @return the useCache
	 */
	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * @param useCache the useCache to set
	 */
	public SearchFilter<TData> setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}

	public List<AdditionnalFilter> getAdditionnalFilters() {
		// An unmodifiable empty list is returned when unset; use addAdditionnalFilters to add
		// entries.
		if (null == additionnalFilters) {
			return Collections.emptyList();
		}
		return this.additionnalFilters;
	}

	public void addAdditionnalFilters(AdditionnalFilter... filters) {
		if (this.additionnalFilters == null) {
			this.additionnalFilters = new ArrayList<AdditionnalFilter>();
		}
		for (AdditionnalFilter e : filters) {
			this.additionnalFilters.add(e);
		}
	}

	public void setAdditionnalFilters(List<AdditionnalFilter> additionnalFilters) {
		this.additionnalFilters = additionnalFilters;
	}

	/**
	 * Either a from clause or a filter class must be set, since the default FROM is built from
	 * getFilterClass().
	 */
	public TextQuery buildTextQuery(boolean count, boolean ejbqlSyntax) {
		TextQuery sb = new TextQuery();
		if (getSelect().length() > 0) {
			// A count wraps the given select in count(...), or otherwise counts all rows. Without
			// a select, EJBQL selects the alias "src" and native syntax selects "*".
			if (count) {
				sb.select("count(" + getSelect() + ")");
			} else {
				sb.select(getSelect());
			}
		} else {
			if (count) {
				sb.select("count(*)");
			} else {
				if (ejbqlSyntax) {
					sb.select("src");
				} else {
					sb.select("*");
				}
			}
		}

		if (getFrom().length() > 0) {
			sb.from(getFrom());
		} else {
			sb.from(getFilterClass().getSimpleName() + "  src ");
		}

		for (String s : getJoins()) {
			if (count) {
				// Count queries turn "JOIN FETCH" and "LEFT JOIN FETCH" into plain joins, keeping
				// the join while fetching nothing.
				s = s.replaceAll("JOIN FETCH ", "JOIN ");
			}
			sb.joinDefinedInString(s);
		}

		// getWhere is called twice here, but the calculated part is cached, so both calls return
		// the same text.
		if (getWhere().length() > 0) {
			sb.where(getWhere());
		}

		if (getGroupBy().length() > 0) {
			sb.groupby(getGroupBy());
		}

		if (getHaving().length() > 0) {
			sb.having(getHaving());
		}

		// Sorting is skipped for counts; otherwise the getOrderBy entries are joined with "," in
		// insertion order.
		if (!count) {
			StringBuffer orderList = new StringBuffer();
			for (String order : getOrderBy()) {
				if (orderList.length() > 0) {
					orderList.append(",");
				}
				orderList.append(order);
			}
			if (orderList.length() > 0) {
				sb.orderby(orderList.toString());
			}
		}
		return sb;
	}

	public String getFilterAlias() {
		return filterAlias;
	}

	public void setFilterAlias(String filterAlias) {
		this.filterAlias = filterAlias;
	}

}
