/*
 * Holds the filter constraints set on one field, keyed by small integer ids. A constraint code
 * string, given to create or parse, goes through setConstraints, parseCode and parseToken into
 * addConstraint. addConstraint drops any constraint whose code matches an existing one, ignoring
 * case. getCode and getConstraintCode turn the map back into the same kind of string, and
 * getDescription builds a shortened readable summary.
 */
package net.sf.fenrorio.cube.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.warehouse.Field;

/**
 * Description des ensembles
 * 
 */
public class QueryFilter extends QueryElement {
	static final long serialVersionUID = 270277L;
	/**
	 * A TreeMap keeps the constraints in ascending id order, so getCode and getDescription always
	 * list them in that order.
	 */
	private final TreeMap<Integer, FilterConstraint> filters = new TreeMap<>();

	protected QueryFilter() {
		super();
	}

	public static QueryFilter create(Field f, String filter) {
		QueryFilter qf;
		// Fields whose parent is a time dimension get a DateMonthYearQueryFilter, which receives
		// the filter string through its constructor. Other fields get a plain filter whose field
		// is set before its constraints are parsed.
		if(f.getParent()!=null && f.getParent().isTimeDimension()) {
			qf = new DateMonthYearQueryFilter(f, filter);
		} else {
			qf = new QueryFilter();
			qf.setField(f);
			qf.setConstraints(filter);
		}
		return qf;
	}
	
	public static QueryFilter parse(Cube cube, StringTokenizer st) {
		// Reads exactly three tokens, in order: id, field shortcut, constraint code. A missing
		// token makes StringTokenizer throw NoSuchElementException, and a non-numeric id throws
		// NumberFormatException.
		final int id = new Integer(st.nextToken()).intValue();
		final Field f = cube.getFieldByShortcut(st.nextToken());
		final String value = st.nextToken();
		QueryFilter filter = create(f, value);
		filter.setId(id);
		return filter;
	}

	public Collection<FilterConstraint> getConstraints() {
		return this.filters.values();
	}
	
	public void addConstraint(FilterConstraint filter) {
		// Cancel adding if a constraint is already defined
		if(valueAlreadyExists(filter)) return;
		// Search an available id and set it to this filtre
		Integer id = new Integer(0);
		// Takes the lowest free id, so gaps are reused. For example, with ids 0, 1 and 3 taken,
		// the new constraint gets id 2.
		while(this.filters.containsKey(id))
			id = new Integer(id.intValue() + 1);
		filter.setId(id.intValue());
		this.filters.put(id, filter);
	}
	
	private boolean valueAlreadyExists(FilterConstraint filter) {
		String code = filter.getCode();
		for(FilterConstraint c : this.filters.values())
			if(c.getCode().equalsIgnoreCase(code))
				return true;
		return false;
	}

	public int size() {
		return this.filters.size();
	}
	
	public FilterConstraint getConstraint(int id) {
		return this.filters.get(new Integer(id));
	}
	
	public void removeConstraint(int id) {
		this.filters.remove(new Integer(id));
	}
	
	public void replaceConstraint(FilterConstraint replacement) {
		// Stores the replacement under its own id, with no duplicate check. If no constraint had
		// that id, this adds a new one.
		this.filters.put(new Integer(replacement.getId()), replacement);
	}
	
	public void setConstraints(String filter) {
		parseCode(filter);
	}
	
	public String getDescription(FieldValuesCache descs, Map filterConstraintsParameters) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		Iterator it = this.filters.values().iterator();
		// The 60-character limit is checked before each constraint is added, so the text can end
		// up longer than 60 before " (...) " is appended.
		while(it.hasNext() && sb.length()<60) {
			FilterConstraint filter =  (FilterConstraint) it.next();
			String desc = filter.getDescription(
										getField(), 
										descs, 
										filterConstraintsParameters);
			if(first) {
				first = false;
			} else { 
				// A description longer than 15 characters starts on a new line before its " OU "
				// separator.
				if(desc.length()>15) sb.append("\n");
				sb.append(" OU ");
			}
			sb.append(desc);
		}
		if(sb.length()>=60) sb.append(" (...) ");
		return sb.toString();
	}
	
	public Collection<FilterConstraint> constraints() {
		return this.filters.values();
	}
	
	public Collection getConstraintsWithInput() {
		List<FilterConstraint> list = new ArrayList<>();
		for(Object element : constraints()) {
			FilterConstraint constraint = (FilterConstraint)element;
			if(constraint.hasInput()) list.add(constraint);
		}
		return list;
	}
	
	public boolean hasConstraintsWithInput() {
		for(Object element : constraints()) {
			FilterConstraint constraint = (FilterConstraint)element;
			if(constraint.hasInput()) return true;
		}
		return false;
	}
	
	public void removeConstraints() {
		this.filters.clear();
	}
	
	@Override
	public String getCode() {
		// An empty filter produces no code at all; otherwise the format is
		// id##fieldId##constraints##.
		if(this.constraints().size()==0) return "";
		return getId()+"##"+getField().getId()+"##"+getConstraintCode()+"##";
	}
	
	public String getConstraintCode() {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for(Object element : this.filters.values()) {
			if(first) first = false;
			else sb.append(";");
			FilterConstraint filter = (FilterConstraint)element;
			sb.append(filter.getCode());
		}
		return sb.toString();
	}
	
	private void parseCode(String code) {
		code = code.trim();
		// A blank code adds no constraints. StringTokenizer also skips empty pieces, so "a;;b"
		// gives two tokens.
		if(code.length()<=0) return;
		if(code.indexOf(";")!=-1) {
			StringTokenizer st = new StringTokenizer(code, ";");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				parseToken(token);
			}
		} else parseToken(code);
	}
	
	private void parseToken(String token) {
		int fPos = token.indexOf(":");
		// Any prefix up to the first ":" is dropped. For example, "x:10->20" becomes start "10"
		// and end "20", and a token without "->" becomes a single-value constraint.
		if(fPos!=-1) token = token.substring(fPos+1, token.length()); 
		if(token.indexOf("->")!=-1) {
			int ix = token.indexOf("->");
			FilterConstraint c = new FilterConstraint(
					token.substring(0, ix), 
					token.substring(ix+2, token.length()));
			addConstraint(c);
		} else {
			FilterConstraint c = new FilterConstraint(token);
			addConstraint(c);					
		}
	}
	
}
