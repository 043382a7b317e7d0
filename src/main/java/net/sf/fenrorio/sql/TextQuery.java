/*
 * Builds a SQL SELECT text piece by piece, with each clause kept in its own buffer, and toSQL
 * joins them in fixed SQL clause order whatever order the calls came in. Values go either into a
 * positional list matching "?" markers or into a map of named ":name" parameters, and addArgument
 * and setParameter each refuse to run once the other kind has been used. convert then turns the
 * query into an SQLBatchElement, rewriting named parameters into "?" with their values ordered by
 * position.
 */
package net.sf.fenrorio.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.fenrorio.batches.SQLBatchElement;

/**
 * Construit une requete à partir de multiple apport de String.
 */
public class TextQuery {

	private final StringBuilder selectSb = new StringBuilder();
	private final StringBuilder groupbySb = new StringBuilder();
	private final StringBuilder havingSb = new StringBuilder();
	private final StringBuilder orderbySb = new StringBuilder();
	private final StringBuilder from = new StringBuilder();
	private final StringBuilder where = new StringBuilder();
	private final List<Object> arguments = new ArrayList<>();
	/**
	 * Les paramètres nommés (":nom" dans la requete) et leurs valeurs, à
	 * remplacer indifféremment de l'ordre dans la requete.
	 */
	private final Map<String, Object> parameters = new HashMap<>();

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Repeated calls are comma-separated, so select("a").select("b") gives "a,b"; groupby and
	 * orderby work the same way.
	 */
	public TextQuery select(String select) {
		append(selectSb, select, ",");
		return this;
	}

	public void resetSelect() {
		selectSb.setLength(0);
	}

	public TextQuery groupby(String groupby) {
		append(groupbySb, groupby, ",");
		return this;
	}

	public TextQuery orderby(String orderby) {
		append(orderbySb, orderby, ",");
		return this;
	}

	/**
	 * The separator goes in only when the buffer already has text, so the first piece never starts
	 * with one.
	 */
	private void append(StringBuilder select, String string, String character) {
		if (select.length() > 0) {
			select.append(character);
		}
		select.append(string);
	}

	/**
	 * The buffer starts with " FROM " here, and later joins are separated by their keyword, e.g.
	 * from("A a").leftJoin("B b ON b.id = a.id") gives " FROM A a\n  LEFT JOIN  B b ON b.id =
	 * a.id"; a join added before from gets no keyword because the buffer is still empty.
	 */
	public TextQuery from(String string) {
		append(from, " FROM " + string, "");
		return this;
	}

	public TextQuery leftJoin(String string) {
		append(from, string, "\n  LEFT JOIN  ");
		return this;
	}

	public TextQuery leftOuterJoin(String string) {
		append(from, string, "\n  LEFT OUTER JOIN  ");
		return this;
	}

	public TextQuery innerJoin(String string) {
		append(from, string, "\n  INNER JOIN  ");
		return this;
	}

	public TextQuery joinDefinedInString(String string) {
		append(from, string, "\n ");
		return this;
	}

	/**
	 * Wraps the condition in parentheses but separates it from earlier ones by a plain space only,
	 * so any AND or OR must be in the given text; and() adds the AND itself.
	 */
	public TextQuery where(String string) {
		append(where, "(" + string + ")", " ");
		return this;
	}

	public void where(String string, Object... values) {
		where(string);
		for (Object o : values) {
			addArgument(o);
		}
	}

	/**
	 * Ajoute une condition "où" si String diffèrent de null et de longueur
	 * non nulle
	 * 
	 * @param string
	 */
	public TextQuery and(String string, Object... values) {
		// and(string) skips a null or blank condition, and the check after it keeps the values
		// from being added too, so the "?" count and the argument list stay in step.
		and(string);
		if (string == null || string.trim().length() == 0)
			return this;
		for (Object o : values) {
			addArgument(o);
		}
		return this;
	}

	/**
	 * Ajoute une condition "où" si String diffèrent de null et de longueur
	 * non nulle
	 * 
	 * @param string
	 */
	public TextQuery and(String string) {
		if (string != null && string.trim().length() != 0)
			append(where, "(" + string + ")", " AND ");
		return this;
	}

	public TextQuery in(String string, Collection<?> values) {
		return in(false, string, values);
	}

	public TextQuery in(String string, String value) {
		if (value.length() == 0) {
			return this;
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(string + " in (");
		where.append(value);
		where.append(")");
		return this;
	}

	/**
	 * Each value becomes one "col = ?" term, or "col = 'value'" when asString is true, OR-ed
	 * inside parentheses and ANDed onto the conditions; values 1 and 2 give "(col = ? OR col = ?
	 * )" with arguments 1, 2. An empty collection adds no condition at all.
	 */
	public TextQuery in(boolean asString, String string, Collection<?> values) {
		if (values.size() == 0)
			return this;
		StringBuilder sb = new StringBuilder();
		for (Object o : values) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append(string);
			if (!asString) {
				sb.append(" = ? ");
				addArgument(o);
			} else {
				sb.append(" = " + quote(o) + " ");
			}
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("(");
		where.append(sb);
		where.append(")");
		return this;
	}

	public TextQuery in(boolean asString, String string, Object[] values) {
		if (values.length == 0) {
			return this;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : values) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append(string);
			if (!asString) {
				sb.append(" = ? ");
				addArgument(o);
			} else {
				sb.append(" = " + quote(o) + " ");
			}
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("(");
		where.append(sb);
		where.append(")");
		return this;
	}

	/**
	 * Builds a single IN list of quoted literals, e.g. {"x", "y"} gives "(col IN ( 'x' ,  'y' ))";
	 * a null or empty array adds nothing.
	 */
	public TextQuery in(String colonne, String[] values) {
		if (values == null || values.length == 0) {
			return this;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(colonne + " IN (");
		boolean first = true;
		for (String o : values) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(" " + quote(o) + " ");
			first = false;
		}
		sb.append(")");
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("(");
		where.append(sb);
		where.append(")");
		return this;
	}

	/**
	 * Makes a SQL literal by doubling backslashes and single quotes, so it's becomes 'it''s'; a
	 * null value becomes 'null'.
	 */
	private static String quote(Object value) {
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Positional values for "?" markers, kept in call order; throws once any named parameter
	 * exists.
	 */
	public TextQuery addArgument(Object... arguments) {
		if (parameters.size() != 0) {
			throw new IllegalArgumentException("Parameters and Argugments could not be used at the same time");
		}
		
		for (Object o : arguments) {
			this.arguments.add(o);
		}
		return this;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	/**
	 * Clauses are written in SQL order with CRLF breaks; WHERE, GROUP BY, HAVING and ORDER BY
	 * appear only when their buffer is non-empty, while the select and from buffers are written
	 * even when empty.
	 */
	public String toSQL() {
		StringBuilder sb = new StringBuilder();

		sb.append(" SELECT ");
		sb.append("\r\n\t ");
		sb.append(selectSb);
		sb.append("\r\n ");
		sb.append(from);
		if (where.length() > 0) {
			sb.append("\r\n ");
			sb.append("WHERE ");
			sb.append(where);
		}
		if (groupbySb.length() > 0) {
			sb.append("\r\n ");
			sb.append("GROUP BY ");
			sb.append(groupbySb);
		}
		if (havingSb.length() > 0) {
			sb.append("\r\n ");
			sb.append("HAVING ");
			sb.append(havingSb);
		}
		if (orderbySb.length() > 0) {
			sb.append("\r\n ");
			sb.append("ORDER BY ");
			sb.append(orderbySb);
		}

		return sb.toString();
	}

	public void having(String string) {
		havingSb.append(string);
	}

	/**
	 * Embeds tq as a derived table and copies its arguments or parameters into this query, so both
	 * queries must use the same kind of values or the copy throws.
	 */
	public void from(TextQuery tq, String alias) {
		from("( " + tq.toSQL() + " ) " + alias);
		for (Object o : tq.getArguments()) {
			addArgument(o);
		}
		for (Map.Entry<String, Object> next : tq.getParameters().entrySet()) {
			setParameter(next.getKey(), next.getValue());
		}
	}

	/**
	 * Convertit en {@link SQLBatchElement}. Sans paramètres nommés, les
	 * arguments sont utilisés dans l'ordre des "?"; sinon les ":nom" sont
	 * remplacés par des "?" et les valeurs rangées dans leur ordre
	 * d'apparition.
	 */
	public SQLBatchElement convert() {
		if (getParameters().size() == 0) {
			return new SQLBatchElement(toSQL(), getArguments());
		} else {
			// Named case: parse rewrites each ":name" to "?" and records its 1-based positions,
			// and the TreeMap sorts values by position, so "a = :x OR b = :y OR c = :x" with x=1,
			// y=2 yields arguments 1, 2, 1.
			Map<String, List<Integer>> index = new HashMap<>();
			String sql = parse(toSQL(), index);

			TreeMap<Integer, Object> args = new TreeMap<>();
			for (Map.Entry<String, Object> next : getParameters().entrySet()) {
				List<Integer> list = index.get(next.getKey());
				for (Integer i : list) {
					args.put(i, next.getValue());
				}
			}

			return new SQLBatchElement(sql, args.values());
		}
	}

	/**
	 * Reads one character at a time and leaves anything inside single or double quotes unchanged,
	 * so a colon in a literal is not taken for a parameter.
	 */
	private String parse(String query, Map<String, List<Integer>> indexxMap) {
		int length = query.length();
		StringBuilder parsedQuery = new StringBuilder(length);
		boolean inSingleQuote = false;
		boolean inDoubleQuote = false;
		int index = 1;

		for (int i = 0; i < length; i++) {
			char c = query.charAt(i);
			if (inSingleQuote) {
				if (c == '\'') {
					inSingleQuote = false;
				}
			} else if (inDoubleQuote) {
				if (c == '"') {
					inDoubleQuote = false;
				}
			} else {
				if (c == '\'') {
					inSingleQuote = true;
				} else if (c == '"') {
					inDoubleQuote = true;
				} else if (c == ':' && i + 1 < length && Character.isJavaIdentifierStart(query.charAt(i + 1))) {
					int j = i + 2;
					while (j < length && Character.isJavaIdentifierPart(query.charAt(j))) {
						j++;
					}
					String name = query.substring(i + 1, j);
					// The '?' replaces the colon when appended below, and advancing i by the name
					// length skips the name's characters.
					c = '?'; // replace the parameter with a question mark
					i += name.length(); // skip past the end if the parameter

					List<Integer> indexList = indexxMap.get(name);
					if (indexList == null) {
						// not stored yet
						indexList = new LinkedList<>();
						indexxMap.put(name, indexList);
					}
					indexList.add(new Integer(index));

					index++;
				}
			}
			parsedQuery.append(c);
		}

		// return the parsed query
		return parsedQuery.toString();
	}

	protected Integer[] getIndexes(String name, Map<String, List<Integer>> index) {
		List<Integer> list = index.get(name);
		if (list == null) {
			throw new IllegalArgumentException("Parameter not found: " + name);
		}
		return list.toArray(new Integer[0]);
	}

	/**
	 * Values are stored by name, so a second call with the same name replaces the value; throws
	 * once any positional argument exists.
	 */
	public void setParameter(String name, Object param) {
		if (arguments.size() != 0) {
			throw new IllegalArgumentException("Parameters and Argugments could not be used at the same time");
		}
		parameters.put(name, param);
	}

	/**
	 * Ajoute les informaton pour la période définie dans les paramètres.
	 */
	public void inYearMonth(String yearColumn, String monthColumn, Set<DateMonthYear> period) {
		// Each period entry becomes "year=Y and month=M", OR-ed together; and() wraps the whole in
		// parentheses and skips it when the set is empty.
		StringBuilder sb = new StringBuilder();

		for (DateMonthYear dmy : period) {
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append(yearColumn + "=" + dmy.getYear() + " and " + monthColumn + "=" + dmy.getMonth());
		}

		and(sb.toString());
	}
}
