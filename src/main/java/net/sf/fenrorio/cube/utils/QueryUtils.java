package net.sf.fenrorio.cube.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvavex.tools.date.YearMonthExtractor;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cube.query.FilterConstraint;
import net.sf.fenrorio.cube.query.Query;
import net.sf.fenrorio.cube.query.QueryFactory;
import net.sf.fenrorio.cube.query.QueryFilter;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.conditions.Gt;
import net.sf.fenrorio.expressions.conditions.Gte;
import net.sf.fenrorio.expressions.conditions.Like;
import net.sf.fenrorio.expressions.conditions.Lte;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.expressions.logical.Or;
import net.sf.fenrorio.interfaces.PhysicalColumn;

/**
 * Query model utilities
 * 
 */
public class QueryUtils {

	/**
	 * Remove filters on queries associated with time dimension
	 * @param query
	 */
	public static void removeTimeDimensionConstraints(Query query) {
		// All three time filters are cleared so that only one time granularity is left on the
		// query.
		query.deleteDateFilter();
		query.deleteMonthFilter();
		query.deleteYearFilter();
	}
	
	/**
	 * Configure a query with a new period
	 * @param FIRST_PERIOD
	 * @param LAST_PERIOD
	 */
	public static void setupPeriod(Query query, Date FIRST_PERIOD, Date LAST_PERIOD) {
		removeTimeDimensionConstraints(query);
		// date format for the database (dd mm yyyy)
		QueryFilter f = query.getDateFilter(true);
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		// A single non-null bound becomes a single-date constraint, and two bounds become a range.
		// Dates are formatted with two-digit day and month and a four-digit year.
		if(FIRST_PERIOD!=null && LAST_PERIOD==null)
			f.addConstraint(new FilterConstraint(formater.format(FIRST_PERIOD)));
		else if(FIRST_PERIOD==null && LAST_PERIOD!=null)
			f.addConstraint(new FilterConstraint(formater.format(LAST_PERIOD)));
		else if(FIRST_PERIOD!=null)
			f.addConstraint(new FilterConstraint(formater.format(FIRST_PERIOD), formater.format(LAST_PERIOD)));
		else
			f.addConstraint(new FilterConstraint("VEILLE"));
	}
	
	/**
	 * Configure a query with a new period
	 * @param FIRST_PERIOD: the first date to compute
	 * @param LAST_PERIOD: the last date to compute
	 */
	public static void setupPeriod(Query query, DateMonthYear FIRST_PERIOD, DateMonthYear LAST_PERIOD) {
		removeTimeDimensionConstraints(query);
		// The target filter is chosen from FIRST_PERIOD's type alone, and LAST_PERIOD is formatted
		// into that same filter. If FIRST_PERIOD is null, no filter is found and the "VEILLE" code
		// goes on the date filter, even when LAST_PERIOD is set.
		QueryFilter f = getTimeDimensionBestField(query, FIRST_PERIOD);
		if(f==null) {
			f = query.getDateFilter(true);
			f.addConstraint(new FilterConstraint("VEILLE"));
		} else {
			if(FIRST_PERIOD!=null && LAST_PERIOD==null)
				f.addConstraint(new FilterConstraint(FIRST_PERIOD.format()));
			else if(FIRST_PERIOD==null && LAST_PERIOD!=null)
				f.addConstraint(new FilterConstraint(LAST_PERIOD.format()));
			else
				f.addConstraint(new FilterConstraint(FIRST_PERIOD.format(), LAST_PERIOD.format()));
		}
	}
	
	/**
	 * Configure a query with a new period
	 * @param FIRST_PERIOD: the first date to compute
	 * @param LAST_PERIOD: the last date to compute
	 */
	public static void setupCompPeriod(Query query, DateMonthYear FIRST_PERIOD, DateMonthYear LAST_PERIOD) {
		QueryFilter f = query.getComparaisonConstraint();
		f.removeConstraints();
		// The comparison is reset before the null check, so a null FIRST_PERIOD leaves the query
		// with no comparison at all.
		query.setFunction(DateMonthYear.CompareOptions.None, Query.CompareDisplay.None);
		if(FIRST_PERIOD==null) return;
		// construct the new filter
		FilterConstraint constraint = new FilterConstraint(
				(FIRST_PERIOD!=null ? FIRST_PERIOD.format() : null),
				(LAST_PERIOD!=null ? LAST_PERIOD.format() : null)
		);
		// set up the filter on a different but associated field
		query.setFunction(DateMonthYear.CompareOptions.None, Query.CompareDisplay.Value);
		// The comparison constraint is moved to the time level matching the period type before the
		// constraint is added. Any other type keeps the current field.
		switch(FIRST_PERIOD.getType()) {
			case DATE : query.getComparaisonConstraint().setField(query.getCube().getTimeDimension().getDateLevel()); break;
			case MONTH : query.getComparaisonConstraint().setField(query.getCube().getTimeDimension().getMonthLevel()); break;
			case YEAR : query.getComparaisonConstraint().setField(query.getCube().getTimeDimension().getYearLevel()); break;
			default : break;
		}
		query.getComparaisonConstraint().addConstraint(constraint);
	}
	
	/**
	 * Configure a query with a new period
	 * @param PERIOD
	 */
	public static void setupPeriod(Query query, DateMonthYear PERIOD) {
		removeTimeDimensionConstraints(query);
		// A null PERIOD makes getTimeDimensionBestField return null, which falls back to the
		// "VEILLE" code on the date filter.
		QueryFilter f = getTimeDimensionBestField(query, PERIOD);
		if(f==null) {
			f = query.getDateFilter(true);
			f.addConstraint(new FilterConstraint("VEILLE"));
		} else {
			f.addConstraint(new FilterConstraint(PERIOD.format()));
		}
	}
	
	/**
	 * Return the best filter constraint associated to a time digit
	 * @param query
	 * @param DMY : the time digit
	 * @return the filter constraint
	 */
	public static QueryFilter getTimeDimensionBestField(Query query, DateMonthYear DMY) {
		QueryFilter f = null;
		if(DMY==null) return null;
		switch(DMY.getType()) {
			case DATE : f = query.getDateFilter(true); break;
			case MONTH : f = query.getMonthFilter(true); break;
			case YEAR : f = query.getYearFilter(true); break;
			default : break;
		}
		return f;
	}
	
	/**
	 * Build a condition on a record and his time
	 * @param time
	 * @param month
	 * @param year
	 * @param begin
	 * @param end
	 * @param gte
	 * @return the time condition
	 */
	public static And buildTimeCondition(
			PhysicalColumn time,
			PhysicalColumn month, 
			PhysicalColumn year, 
			Date begin, 
			Date end,
			boolean gte) {
		YearMonthExtractor yme = new YearMonthExtractor();
		// The month/year condition is always added. Bounds on the time column are added only when
		// the extractor reports that day precision is needed.
		yme.addDate(begin, end);
		And and = new And();
		and.addExpression(QueryFactory.buildConditionFromYME(month, year, yme));
		if(yme.isDateNeeded()) {
			// gte makes the lower bound inclusive; the upper bound is always inclusive.
			if(gte) and.addExpression(new Gte(time, begin));
			else and.addExpression(new Gt(time, begin));
			and.addExpression(new Lte(time, end));
		}		
		return and;
	}

	/**
	 * @param time
	 * @param month
	 * @param year
	 * @param begin
	 * @param end
	 * @return the date condition
	 * @throws ParseException
	 */
	public static And buildDateMonthYearCondition(
			PhysicalColumn time, 
			PhysicalColumn month, 
			PhysicalColumn year, 
			DateMonthYear begin, 
			DateMonthYear end) throws ParseException {
		return buildDateMonthYearCondition(
				time, 
				month, 
				year, 
				begin, 
				end, 
				DateMonthYear.CompareOptions.None, 
				new Message());
	}
	
	/**
	 * @param time
	 * @param month
	 * @param year
	 * @param begin
	 * @param end
	 * @param compareOptions
	 * @param message
	 * @return the date or month condition according to the date types of begin and end parameters
	 * @throws ParseException
	 */
	public static And buildDateMonthYearCondition(
			PhysicalColumn time, 
			PhysicalColumn month, 
			PhysicalColumn year, 
			DateMonthYear begin, 
			DateMonthYear end,
			DateMonthYear.CompareOptions compareOptions, 
			Message message) throws ParseException {
		// A missing end delegates to the single-period overload. The granularity is taken from
		// begin, and end is read as the same type.
		if(end==null) return buildDateMonthYearCondition(time, month, year, begin, compareOptions, message);
		String datesMessage = "";
		YearMonthExtractor yme = new YearMonthExtractor();
		if(begin.getType()==DateMonthYear.Type.DATE) {
			Date beginDate = TimeParser.buildDate(begin.format(), compareOptions);
			Date endDate = TimeParser.buildDate(end.format(), compareOptions);
			datesMessage = "les dates du " + DateFormat.getDateInstance(DateFormat.FULL).format(beginDate) + " au " +
				DateFormat.getDateInstance(DateFormat.FULL).format(endDate);
			yme.addDate(beginDate, endDate);
		} else if(begin.getType()==DateMonthYear.Type.MONTH) {
			DateMonthYear beginDmy = TimeParser.buildMonthYear(begin.format(), compareOptions, null);
			DateMonthYear endDmy = TimeParser.buildMonthYear(end.format(), compareOptions, null);
			datesMessage = "les mois de " + beginDmy.format() + " à " + endDmy.format();
			yme.addYearMonth(beginDmy.getYear(), beginDmy.getMonth(), endDmy.getYear(), endDmy.getMonth());
		} else if(begin.getType()==DateMonthYear.Type.YEAR) {
			// With LastYear or LastYearSameDay both years shift back by one, so 2021..2023 becomes
			// 2020..2022.
			int beginYear = TimeParser.buildYear(begin.format(), compareOptions, null);
			int endYear = TimeParser.buildYear(end.format(), compareOptions, null);
			datesMessage = "les années de " + beginYear + " à " + endYear;
			yme.addYear(new Integer(beginYear), new Integer(endYear));
		}
		// Construction de la condition
		And and = new And();
		and.addExpression(QueryFactory.buildConditionFromYME(month, year, yme));
		if(yme.isDateNeeded()) {
			// Day bounds are rebuilt from the formatted periods with the same compare option and
			// are inclusive at both ends.
			Date beginDate = TimeParser.buildDate(begin.format(), compareOptions);
			Date endDate = TimeParser.buildDate(end.format(), compareOptions);
			and.addExpression(new Gte(time, beginDate));
			and.addExpression(new Lte(time, endDate));
		} 
		// Ajout juste d'un message sur le temps
		if(compareOptions==DateMonthYear.CompareOptions.None)
			message.addText("Sur " + datesMessage);
		else
			message.addText("Comparé " + datesMessage);
		return and;
	}
	
	/**
	 * @param time
	 * @param month
	 * @param year
	 * @param begin
	 * @return the date condition
	 * @throws ParseException
	 */
	public static And buildDateMonthYearCondition(
			PhysicalColumn time, 
			PhysicalColumn month, 
			PhysicalColumn year, 
			DateMonthYear begin) throws ParseException {
		return buildDateMonthYearCondition(
				time, 
				month, 
				year, 
				begin, 
				DateMonthYear.CompareOptions.None, 
				new Message());
	}
	
	/**
	 * @param time
	 * @param month
	 * @param year
	 * @param begin
	 * @param compareOptions
	 * @param message
	 * @return date condition
	 * @throws ParseException
	 */
	public static And buildDateMonthYearCondition(
			PhysicalColumn time, 
			PhysicalColumn month, 
			PhysicalColumn year, 
			DateMonthYear begin,
			DateMonthYear.CompareOptions compareOptions, 
			Message message) throws ParseException {
		YearMonthExtractor yme = new YearMonthExtractor();
		String datesMessage = "";
		if(begin.getType()==DateMonthYear.Type.DATE) {
			Date beginDate = TimeParser.buildDate(begin.format(), compareOptions);
			datesMessage = "la date du " + DateFormat.getDateInstance(DateFormat.FULL).format(beginDate);
			yme.addDate(beginDate);
		} else if(begin.getType()==DateMonthYear.Type.MONTH) {
			DateMonthYear dmy = TimeParser.buildMonthYear(begin.format(), compareOptions, null);
			yme.addYearMonth(dmy.getYear(), dmy.getMonth());
			datesMessage = "le mois de " + dmy.format();
		} else if(begin.getType()==DateMonthYear.Type.YEAR) {
			int yearValue = TimeParser.buildYear(begin.format(), compareOptions, null);
			yme.addYear(new Integer(yearValue));
			datesMessage = "l'année de " + yearValue;
		}
		// Construction de la condition
		And and = new And();
		// Traitement des mois et des années
		and.addExpression(QueryFactory.buildConditionFromYME(month, year, yme));
		// When day precision is needed, an exact match on the time column is added.
		if(yme.isDateNeeded()) and.addExpression(new Equals(time, TimeParser.buildDate(begin.format(), compareOptions)));
		// Ajout juste d'un message sur le temps
		if(compareOptions==DateMonthYear.CompareOptions.None)
			message.addText("Sur " + datesMessage);
		else
			message.addText("Comparé " + datesMessage);
		return and;
	}
	
	/**
	 * @param first_period
	 * @param last_period
	 * @return true if two dates have an equals year defined
	 */
	public static boolean isSameYear(DateMonthYear first_period, DateMonthYear last_period) {
		// When exactly one period is set, there is only one year, which counts as the same.
		if(last_period==null && first_period!=null) return true;
		if(last_period!=null && first_period==null) return true;
		if(last_period.getYear().equals(first_period.getYear())) return true;
		return false;
	}
	
	/**
	 * Build a condition on a column and one filter
	 * @param column
	 * @param filter
	 * @param andExpression (optional) each expression or OR condition will be added with this condition
	 * @return the expression corresponding to the filter field on the specific column
	 */
	public static Expression buildDefaultFilterCondition(PhysicalColumn column, QueryFilter filter, Expression... andExpression) {
		return buildDefaultFilterCondition(column, filter, Collections.emptyMap(), andExpression);
	}

	public static Expression buildDefaultFilterCondition(PhysicalColumn column, QueryFilter filter, Map inputEntries, Expression... andExpression) {
		// A null filter gives null. A filter with no constraints gives an empty Or.
		if(filter==null) return null;
		Or or = new Or();
		for(FilterConstraint constraint : filter.getConstraints()) {
			String start = constraint.getStart();
			String end = constraint.getEnd();
			// A constraint with only an end is treated as a single value equal to that end.
			if(start==null && end!=null) {
				start = end;
				end = null;
			}
			// Input entries are keyed by the constraint and hold a String[] of at least {start,
			// end}. Non-null entries override the stored bounds.
			if(inputEntries.containsKey(constraint)) {
				String[] values = (String[])inputEntries.get(constraint);
				if(values[0]!=null) start = values[0];
				if(values[1]!=null) end = values[1];
			}
			Expression cond;
			if(start==null || end==null) {
				String value = start;
				// Values containing SQL wildcards "%" or "_" become Like, and other values become
				// Equals. Two bounds become an inclusive Gte/Lte range.
				if(value.indexOf("%")!=-1 || value.indexOf("_")!=-1) {
					cond = new Like(column, value);
				} else {
					cond = new Equals(column, value);
				}
			} else {
				cond = new And(new Gte(column, start), new Lte(column, end));
			}
			or.addExpression(cond);
		}
		// Extra expressions are ANDed with the whole Or once, not with each alternative.
		if(andExpression.length>0) {
			And and = new And();
			and.addExpression(or);
			for(Expression e : andExpression) and.addExpression(e);
			return and; 
		} 
		return or;
	}
	
}
