package net.sf.fenrorio.cube.query;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvavex.tools.date.YearMonthExtractor;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.MONTH;
import net.sf.fenrorio.columns.YEAR;
import net.sf.fenrorio.command.Order;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.SelectFromSelect;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.UnionAll;
import net.sf.fenrorio.cube.pivot.PivotResult;
import net.sf.fenrorio.cube.utils.QueryUtils;
import net.sf.fenrorio.cube.utils.TimeParser;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.conditions.Gte;
import net.sf.fenrorio.expressions.conditions.IN;
import net.sf.fenrorio.expressions.conditions.Lte;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.expressions.logical.Or;
import net.sf.fenrorio.expressions.tokens.SelectSourceToken;
import net.sf.fenrorio.expressions.tokens.Sum;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.Level;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * Turns a user Query into fenrorio Select commands. Filters on levels go to WHERE and filters on
 * measures go to HAVING. A period comparison is built as two passes joined by UNION ALL, then
 * re-aggregated by an outer select.
 */
public class QueryFactory
{
  /**
   * Longest allowed span, in days, of a plain date range when checkTimeDistance is set;
   * checkDatesDistance throws DurationException above it.
   */
  private static final int MAX_PLAIN_DATES_DURATION = 30;

  /**
   * Building a Select
   */
  public static Select buildSelect(Query query, Message message, Map inputEntries, boolean checkTimeDistance)
      throws ParseException
  {
    SingleSelect select1 = buildSingleSelect(query, message, inputEntries, checkTimeDistance);
    if (isOnePassSelect(query))
    {
      return select1;
    }
    // Two-pass mode: the first select holds the base period and the second the compared period.
    // The union is wrapped so both are summed per group; both levels get the same row limit.
    SingleSelect select2 = buildSecondSelect(query, message, inputEntries, checkTimeDistance);
    UnionAll union = new UnionAll(select1, select2);
    union.setMaxResults(query.getMaxResults());
    SelectFromSelect selectFromSelect = buildSelectSelect(query, union);
    selectFromSelect.setMaxResults(query.getMaxResults());
    return selectFromSelect;
  }

  private static SingleSelect buildSecondSelect(Query query, Message message, Map inputEntries, boolean checkTimeDistance)
      throws ParseException
  {
    SingleSelect select2 = buildBaseSelect(query, true);
    And condition2 = new And();
    And having2 = new And();
    buildQueryConditions(condition2, having2, query, message, inputEntries, true, checkTimeDistance);
    select2.and(condition2);
    select2.having(having2);
    select2.setMaxResults(query.getMaxResults());
    return select2;
  }

  /**
   * Builds all the WHERE conditions given a <code>Query</code>
   * @param query the query of the user
   * @param message a message for building texts on user's interface
   * @return a conjunction of conditions
   * @throws ParseException
   */
  public static And extractConditions(Query query, Message message) throws ParseException
  {
    And condition1 = new And();
    // Measure conditions go into a throw-away HAVING. With no input entries and no second pass,
    // filter values are used as given.
    buildQueryConditions(condition1, new And(), query, message, Collections.emptyMap(), false, false);
    return condition1;
  }

  /**
   * Builds a single select command
   * @param query
   * @param message
   * @param inputEntries
   * @return
   * @throws ParseException
   */
  public static SingleSelect buildSingleSelect(Query query, Message message, Map inputEntries, boolean checkTimeDistance)
      throws ParseException
  {
    SingleSelect select1 = buildBaseSelect(query, false);
    And condition1 = new And();
    And having1 = new And();
    buildQueryConditions(condition1, having1, query, message, inputEntries, false, checkTimeDistance);
    select1.and(condition1);
    select1.having(having1);
    select1.setMaxResults(query.getMaxResults());
    return select1;
  }

  private static boolean isOnePassSelect(Query query)
  {
    // One pass only when there is neither a compare option nor any comparison constraint.
    return query.getCompareOptions() == DateMonthYear.CompareOptions.None && query.getComparaisonConstraint().size() == 0;
  }

  private static SingleSelect buildBaseSelect(Query query, boolean secondPass)
  {
    List levels = new ArrayList();
    List measures = new ArrayList();
    List orders = new ArrayList();
    for (Iterator it = query.getViewSortedByDimension().iterator(); it.hasNext();)
    {
      QueryView q = (QueryView) it.next();
      Field f = q.getField();
      Token orderToken = null;
      if (!f.isMeasure())
      {
        PhysicalColumn column = f.getColumn();
        Token token = new ColumnToken(column);
        levels.add(token);
        orderToken = token;
        if (q.isDescribed())
        {
          Level l = (Level) f;
          if (l.getContentsLabel() != null)
          {
            PhysicalColumn label = l.getContentsLabel();
            levels.add(new ColumnToken(label));
          }
        }
      }
      else
      {
        // Different columns
        if (!isOnePassSelect(query))
        {
          // For VS select the columns must be identical !
          if (!secondPass)
          {
            // Both union members must list the same columns in the same order, since UNION ALL
            // matches them by position. The first pass puts the sum under the column name and a
            // constant 0 under name_CV.
            PhysicalColumn column = f.getColumn();
            Token token = new Sum(column);
            token.as(column.getName());
            measures.add(token);
            Token token2 = new ValueToken(new Integer(0));
            token2.as(column.getName() + PivotResult.PREVIOUS_ITERATION_VALUE);
            measures.add(token2);
          }
          else
          {
            // The second pass mirrors the first: 0 under the column name and the sum under
            // name_CV. The outer select then sums each alias, so every group carries both values
            // side by side.
            PhysicalColumn column = f.getColumn();
            Token token = new ValueToken(new Integer(0));
            token.as(column.getName());
            measures.add(token);
            Token token2 = new Sum(column);
            token2.as(column.getName() + PivotResult.PREVIOUS_ITERATION_VALUE);
            measures.add(token2);
          }
        }
        else
        {
          PhysicalColumn column = f.getColumn();
          Token token = new Sum(column);
          token.as(column.getName());
          orderToken = token;
          measures.add(token);
        }
      }
      // In two-pass mode measures leave orderToken null, so measures are ordered only in the outer
      // select built by buildSelectSelect.
      if (orderToken != null)
      {
        switch (q.getOrder())
        {
        case ASC:
          orders.add(new Order(orderToken, true));
          break;
        case DESC:
          orders.add(new Order(orderToken, false));
          break;
        default:
          break;
        }
      }
    }
    // Calculated measures come after field measures and are summed under their own alias.
    for (Token ct : query.getCalculatedMeasures())
    {
      measures.add(new Sum(ct).as(ct.getAlias()));
    }
    // créé une liste d'éléments ( niveaux + mesures )
    List levelsAndMeasures = new ArrayList();
    levelsAndMeasures.addAll(levels);
    levelsAndMeasures.addAll(measures);
    // Levels come before measures, and only levels are grouped. This column order is what lets the
    // two passes line up in the union.
    SingleSelect select = new SingleSelect((Token[]) levelsAndMeasures.toArray(new Token[0]));
    select.setGroupBy((Token[]) levels.toArray(new Token[0]));
    select.setOrderBy((Order[]) orders.toArray(new Order[0]));
    // toArray has already copied the elements, so clearing the lists leaves the built select
    // unchanged.
    levelsAndMeasures.clear();
    levels.clear();
    orders.clear();
    return select;
  }

  private static SelectFromSelect buildSelectSelect(Query query, Select source)
  {
    List levels = new ArrayList();
    List measures = new ArrayList();
    List orders = new ArrayList();
    for (Iterator it = query.getViewSortedByDimension().iterator(); it.hasNext();)
    {
      QueryView q = (QueryView) it.next();
      Field f = q.getField();
      Token orderToken = null;
      if (f.isMeasure())
      {
        // Different columns
        if (query.getCompareOptions() == DateMonthYear.CompareOptions.None && query.getComparaisonConstraint().size() <= 0)
        {
          // buildSelect calls this only for two-pass queries, so a one-pass query never reaches
          // here.
          throw new RuntimeException("Not Implemented");
        }
        else
        {
          Column column = f.getColumn();
          String name1 = column.getName();
          String name2 = column.getName() + PivotResult.PREVIOUS_ITERATION_VALUE;
          // source.getToken looks columns up by the aliases set in buildBaseSelect, so the "_CV"
          // suffix must stay the same in both places. Ordering uses the first-pass sum, not the
          // compared one.
          Token token = new Sum(new SelectSourceToken(source.getToken(name1)));
          token.as(name1);
          measures.add(token);
          orderToken = token;
          Token token2 = new Sum(new SelectSourceToken(source.getToken(name2)));
          token2.as(name2);
          measures.add(token2);
        }
      }
      else
      {
        Column column = f.getColumn();
        Token token = new SelectSourceToken(source.getToken(column.getName()));
        levels.add(token);
        orderToken = token;
        if (q.isDescribed())
        {
          Level l = (Level) f;
          if (l.getContentsLabel() != null)
          {
            Column label = l.getContentsLabel();
            levels.add(new SelectSourceToken(source.getToken(label.getName())));
          }
        }
      }
      switch (q.getOrder())
      {
      case ASC:
        orders.add(new Order(orderToken, true));
        break;
      case DESC:
        orders.add(new Order(orderToken, false));
        break;
      default:
        break;
      }
    }
    // créé une liste d'éléments ( niveaux + mesures )
    List levelsAndMeasures = new ArrayList();
    levelsAndMeasures.addAll(levels);
    levelsAndMeasures.addAll(measures);
    SelectFromSelect select = new SelectFromSelect(source, (Token[]) levelsAndMeasures.toArray(new Token[0]));
    select.setGroupBy((Token[]) levels.toArray(new Token[0]));
    select.setOrderBy((Order[]) orders.toArray(new Order[0]));
    levelsAndMeasures.clear();
    levels.clear();
    orders.clear();
    return select;
  }

  private static void buildQueryConditions(And conditions, And having, Query query, Message message, Map inputEntries,
                                             boolean secondPass, boolean checkTimeDistance)
      throws ParseException
  {
    for (Iterator it = query.getFilters().iterator(); it.hasNext();)
    {
      QueryFilter filter = (QueryFilter) it.next();
      // les filtres sur les niveaux vont dans le WHERE,
      // ceux sur les mesures dans le HAVING
      if (filter.getField().isMeasure() == false)
      {
        buildFilterCondition(query, message, inputEntries, secondPass, conditions, filter, checkTimeDistance);
      }
      else
      {
        buildMeasureCondition(filter, inputEntries, having);
      }
    }
    // The dynamic filter is added to WHERE in both passes, after the per-filter conditions.
    buildDynamicFilterCondition(query, conditions);
  }

  private static void buildDynamicFilterCondition(Query query, And conditions)
  {
    if (query.getDynamicFilter() != null)
    {
      conditions.addExpression(query.getDynamicFilter());
    }
  }

  private static void buildMeasureCondition(QueryFilter filter, Map inputEntries, And having)
  {
    PhysicalColumn column = filter.getField().getColumn();
    // Préparer une condition Or pour les Having
    Or or = new Or();
    for (FilterConstraint constraint : filter.getConstraints())
    {
      String start = constraint.getStart();
      String end = constraint.getEnd();
      // A constraint with only an end is treated as a single value. The same rule is applied in
      // the time methods below.
      if (start == null && end != null)
      {
        start = end;
        end = null;
      }
      // Input entries are keyed by constraint and hold a String array whose index 0 overrides the
      // start and index 1 the end. A null element keeps the stored value, and the array needs at
      // least two elements.
      if (inputEntries.containsKey(constraint))
      {
        String[] values = (String[]) inputEntries.get(constraint);
        if (values[0] != null)
        {
          start = values[0];
        }
        if (values[1] != null)
        {
          end = values[1];
        }
      }
      Expression cond;
      if (start != null && end != null)
      {
        cond = new And(new Gte(new Sum(column), start), new Lte(new Sum(column), end));
      }
      else
      {
        String value = start;
        cond = new Equals(new Sum(column), value);
      }
      or.addExpression(cond);
    }
    // The constraints of one filter are alternatives (OR). Separate measure filters are ANDed in
    // HAVING.
    having.addExpression(or);
  }

  /**
   * Builds the WHERE filter conditions (filterConstraints) for a filter.
   * @param query the user's query object
   * @param message a message for the web interface
   * @param inputEntries filter entries
   * @param secondPass
   * @param and
   * @param filter
   * @throws ParseException
   */
  public static void buildFilterCondition(Query query, Message message, Map inputEntries, boolean secondPass, And and,
                                          QueryFilter filter, boolean checkTimeDistance)
      throws ParseException
  {
    // tester si dimension du temps
    if (isTimeDimension(filter))
    {
      // In a second pass with no compare option, the comparison comes from the query's comparison
      // constraint, which takes the place of this time filter.
      if (secondPass && query.getCompareOptions() == DateMonthYear.CompareOptions.None)
      {
        // si la requete est en deuxième pass avec détection de filtre compare implicitement
        buildTimeFilterFromParameters(query, message, and, checkTimeDistance);
      }
      else
      {
        buildTimeFilterCondition(query, message, inputEntries, secondPass, and, filter, checkTimeDistance);
      }
    }
    else
    {
      and.addExpression(QueryUtils.buildDefaultFilterCondition(filter.getField().getColumn(), filter, inputEntries));
    }
  }

  /**
   * Builds time filter from Query parameters
   * @param query The Query
   * @param message a message for messages
   * @param and a conjunction of conditions
   * @throws ParseException
   */
  private static void buildTimeFilterFromParameters(Query query, Message message, And and, boolean checkTimeDistance)
      throws ParseException
  {
    QueryFilter filter = query.getComparaisonConstraint();
    message.addText("Comparé sur " + filter.getDescription(null, null));
    // No input entries and secondPass false, so the comparison values are not shifted by
    // TimeParser.
    buildTimeFilterCondition(query, message, Collections.emptyMap(), false, and, filter, checkTimeDistance);
  }

  private static void buildTimeFilterCondition(Query query, Message message, Map inputEntries, boolean secondPass, And and, QueryFilter filter,
                                               boolean checkTimeDistance)
      throws ParseException
  {
    // Values are shifted by the query's compare option only in the second pass; the first pass
    // uses them as given.
    DateMonthYear.CompareOptions functionPass = DateMonthYear.CompareOptions.None;
    if (secondPass)
    {
      functionPass = query.getCompareOptions();
    }
    // obtenir la colonne de la dimension
    PhysicalColumn column = filter.getField().getColumn();
    // tester si la colonne est un mois ou une année
    String val = filter.getConstraints().iterator().next().getStart();
    if (val == null)
    {
      val = filter.getConstraints().iterator().next().getEnd();
    }
    String[] entries = (String[]) inputEntries.get(filter.getConstraints().iterator().next());
    if (entries != null && entries.length > 0 && entries[0] != null)
    {
      val = entries[0];
    }
    // traiter les valeurs années et mois
    if (isMonthCondition(column, val) || isYearCondition(column, val))
    {
      // traiter les valeurs mois et année
      addYearMonthCondition(column, filter.getConstraints(), message, inputEntries, functionPass, and);
    }
    else
    {
      // sinon considère que l'on a une date précise
      // tester si c'est bien une dimension époque
      if (isTimeCondition(column))
      {
        // dans tous les cas on a une date précise sur plusieurs jours ou
        // sur un jour précis
        List constraints = extractTimeCondition(filter, message, inputEntries, functionPass);
        // construit la condition date + mois
        YearMonthExtractor yme = addYearMonthCondition(column, constraints, message, Collections.EMPTY_MAP, functionPass, and);
        // ajouter la condition sur les jours si nécessaire
        if (yme.isDateNeeded())
        {
          Expression condition2 = buildTimeCondition(constraints, column, functionPass, checkTimeDistance);
          and.addExpression(condition2);
        }
      }
    }
  }

  private static boolean isTimeDimension(QueryFilter filter)
  {
    PhysicalColumn column = filter.getField().getColumn();
    if (isTimeCondition(column))
    {
      return true;
    }
    else
    {
      if (isMonthCondition(column))
      {
        return true;
      }
      else
      {
        if (isYearCondition(column))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Fonction qui construit les conditions sur les année et mois
   *
   * @param filterColumn
   *          la colonne sur laquelle faire le filtre
   * @param constraints
   *          les contraintes sur la date (Année, Mois, Date)
   * @param message
   *          un objet Message pour l'affichage
   * @param inputEntries
   *          les entrées correctrices du tableau de filtrage
   * @param functionPass
   *          le type de comparaison à effectuer
   * @param current
   *          les conditions courantes
   * 
   * @return l'extracteur année/mois rempli
   */
  private static YearMonthExtractor addYearMonthCondition(PhysicalColumn filterColumn, Iterable<FilterConstraint> constraints, Message message, Map inputEntries,
                                                          DateMonthYear.CompareOptions functionPass, And current)
      throws ParseException
  {
    // The filter column must belong to a Cube; its time dimension supplies the year and month
    // columns.
    Cube cube = (Cube) filterColumn.getTable();
    // the new year month extractor
    YearMonthExtractor yme = new YearMonthExtractor();
    // month conditions without a year
    Or alternative = new Or();
    // merge information
    for (FilterConstraint constraint : constraints)
    {
      String start = constraint.getStart();
      String end = constraint.getEnd();
      if (start == null && end != null)
      {
        start = end;
        end = null;
      }
      // mis à jour par le tableau de données
      if (inputEntries.containsKey(constraint))
      {
        String[] values = (String[]) inputEntries.get(constraint);
        if (values[0] != null)
        {
          start = values[0];
        }
        if (values[1] != null)
        {
          end = values[1];
        }
      }
      if (start != null && end != null)
      {
        if (isYearCondition(filterColumn, start, end))
        {
          // on ajoute une période année
          Integer startYear = TimeParser.buildYear(start, functionPass, message);
          Integer endYear = TimeParser.buildYear(end, functionPass, message);
          yme.addYear(startYear, endYear);
        }
        else if (isMonthCondition(filterColumn, start, end))
        {
          // on traite une condition sur les mois
          // on commence par récupérer le mois et l'année de début et de fin
          DateMonthYear startYM = TimeParser.buildMonthYear(start, functionPass, message);
          DateMonthYear endYM = TimeParser.buildMonthYear(end, functionPass, message);
          // A year of -1 means the value named a month without a year.
          if (startYM.getYear().intValue() != -1)
          {
            // on a une année
            yme.addYearMonth(startYM.getYear(), startYM.getMonth(), endYM.getYear(), endYM.getMonth());
          }
          else
          {
            alternative.addExpression(new And(new Gte(getMonthColumn(cube), startYM.getMonth()), new Lte(getMonthColumn(cube), endYM.getMonth())));
          }
        }
        else if (isTimeCondition(filterColumn))
        {
          // on ajoute une période date
          Date startDate = parseDate(start);
          Date endDate = parseDate(end);
          yme.addDate(startDate, endDate);
        }
      }
      else
      {
        if (isYearCondition(filterColumn, start))
        {
          Integer value = TimeParser.buildYear(start, functionPass, message);
          yme.addYear(value);
        }
        else
        {
          if (isMonthCondition(filterColumn, start))
          {
            DateMonthYear valueYM = TimeParser.buildMonthYear(start, functionPass, message);
            if (valueYM.getYear().intValue() != -1)
            {
              // on a une année
              yme.addYearMonth(valueYM.getYear(), valueYM.getMonth());
            }
            else
            {
              alternative.addExpression(new Equals(getMonthColumn(cube), valueYM.getMonth()));
            }
          }
          else
          {
            if (isTimeCondition(filterColumn))
            {
              String value = start;
              Date date = parseDate(value);
              yme.addDate(date);
            }
          }
        }
      }
    }
    // Year/month periods and year-less months are ORed together. When there is no condition at
    // all, nothing is added and this filter puts no limit on time.
    Or or = buildConditionFromYME(getMonthColumn(cube), getYearColumn(cube), yme);
    if (alternative.getConditionsCount() > 0)
    {
      or.addExpression(alternative);
    }
    if (or.getConditionsCount() > 0)
    {
      current.addExpression(or);
    }
    return yme;
  }

  /**
   * Extract time condition...
   * @param filter
   * @param message
   * @return
   * @throws ParseException
   */
  private static List<FilterConstraint> extractTimeCondition(QueryFilter filter, Message message, Map inputEntries,
                                                             DateMonthYear.CompareOptions functionPass)
      throws ParseException
  {
    List<FilterConstraint> constraints = new ArrayList<FilterConstraint>();
    for (Object element : filter.getConstraints())
    {
      FilterConstraint constraint = (FilterConstraint) element;
      String start = constraint.getStart();
      String end = constraint.getEnd();
      if (start == null && end != null)
      {
        start = end;
        end = null;
      }
      // mis à jour par le tableau de données
      if (inputEntries.containsKey(constraint))
      {
        String[] values = (String[]) inputEntries.get(constraint);
        if (values[0] != null)
        {
          // prendre la nouvelle valeur
          start = values[0];
        }
        if (values[1] != null)
        {
          // prendre la nouvelle valeur
          end = values[1];
        }
      }
      // Same pattern as parseDate, so buildTimeCondition can read these constraints back.
      SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
      if (start != null && end != null)
      {
        // Values are upper-cased before being passed to TimeParser.
        start = start.toUpperCase();
        end = end.toUpperCase();
        Date[] date = TimeParser.buildDate(start, end, functionPass);
        if (functionPass != DateMonthYear.CompareOptions.None)
        {
          // The message text is HTML and dates use the default locale's FULL format.
          message.addText("Comparé aux dates du <b>" + DateFormat.getDateInstance(DateFormat.FULL).format(date[0]) + " au " + DateFormat.getDateInstance(DateFormat.FULL).format(date[1]) + "</b>");
        }
        else
        {
          message.addText("Sur les dates du <b>" + DateFormat.getDateInstance(DateFormat.FULL).format(date[0]) + " au " + DateFormat.getDateInstance(DateFormat.FULL).format(date[1]) + "</b>");
        }
        FilterConstraint newCr = new FilterConstraint(formater.format(date[0]), formater.format(date[1]));
        constraints.add(newCr);
      }
      else
      {
        String value = start;
        Date date = TimeParser.buildDate(value, functionPass);
        if (functionPass != DateMonthYear.CompareOptions.None)
        {
          message.addText("Comparé à la date du <b>" + DateFormat.getDateInstance(DateFormat.FULL).format(date) + "</b>");
        }
        else
        {
          message.addText("Sur la date du <b>" + DateFormat.getDateInstance(DateFormat.FULL).format(date) + "</b>");
        }
        FilterConstraint newCr = new FilterConstraint(formater.format(date));
        constraints.add(newCr);
      }
    }
    return constraints;
  }

  // PARSE une date (calendar)
  private static java.sql.Date parseDate(String date) throws ParseException
  {
    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
    // Returned as java.sql.Date so the value is compared as an SQL DATE. SimpleDateFormat is
    // lenient by default, so 32/01/2020 rolls over to 1 Feb 2020.
    return new java.sql.Date(formater.parse(date).getTime());
  }

  private static Expression buildTimeCondition(List<FilterConstraint> constraints, PhysicalColumn column,
                                               DateMonthYear.CompareOptions functionPass, boolean checkTimeDistance)
      throws ParseException
  {
    Or or = new Or();
    for (FilterConstraint constraint : constraints)
    {
      String start = constraint.getStart();
      String end = constraint.getEnd();
      if (start == null && end != null)
      {
        start = end;
        end = null;
      }
      Expression cond;
      if (start != null && end != null)
      {
        // obtenir la période
        java.sql.Date startDate = parseDate(start);
        java.sql.Date endDate = parseDate(end);
        // ajouter la condition
        if (checkTimeDistance)
        {
          checkDatesDistance(startDate, endDate);
        }
        // Both ends of the range are inclusive.
        cond = new And(new Gte(column, startDate), new Lte(column, endDate));
      }
      else
      {
        String value = start;
        cond = new Equals(column, parseDate(value));
      }
      or.addExpression(cond);
    }
    return or;
  }

  private static void checkDatesDistance(java.sql.Date startDate, java.sql.Date endDate)
      throws ParseException
  {
    // Integer division truncates toward zero. 1 Jan to 31 Jan gives 30 and passes, while 1 Jan to
    // 1 Feb gives 31 and throws. A range crossing a daylight-saving switch can lose an hour and
    // count one day less. An end before the start gives a negative value and never throws.
    long distanceInDays = (endDate.getTime() - startDate.getTime()) / 1000 / 60 / 60 / 24;
    if (distanceInDays > MAX_PLAIN_DATES_DURATION)
    {
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(startDate);
      // Calendar.MONTH is zero-based, hence the +1; March 2020 gives "3/2020".
      String mStart = ((gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR));
      gc.setTime(endDate);
      String mEnd = ((gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR));
      throw new DurationException(distanceInDays, mStart, mEnd);
    }
  }

  /**
   * Construit une condition WHERE du type "year_c IN (valeurs separées par virgules) AND month_c IN
   * (valeurs séparées par vigules) ..."
   * @param monthColumn
   *          la colonne des mois
   * @param yearColumn
   *          la colonne des années
   * @param yme
   *          l'objet year month extractor
   * @return une condition logique et
   */
  public static Or buildConditionFromYME(PhysicalColumn monthColumn, PhysicalColumn yearColumn, YearMonthExtractor yme)
  {
    Or or = new Or();
    // With no time dimension an empty Or is returned, and callers then add no condition.
    if (monthColumn == null || yearColumn == null)
    {
      return or;
    }
    for (Iterator<Integer> it = yme.yearIterator(); it.hasNext();)
    {
      Integer yearV = it.next();
      Iterator<Integer> monthIterator = yme.monthIterator(yearV);
      // A year with months gives year = Y AND month IN (...); a year alone matches the whole year.
      // For 2019 with months 1 and 2 plus 2020 alone, the result is (year = 2019 AND month IN
      // (1,2)) OR year = 2020.
      if (monthIterator.hasNext())
      {
        IN in = new IN(new ColumnToken(monthColumn));
        while (monthIterator.hasNext())
        {
          Integer monthV = monthIterator.next();
          in.add(monthV);
        }
        And and = new And(new Equals(yearColumn, yearV), in);
        or.addExpression(and);
      }
      else
      {
        or.addExpression(new Equals(yearColumn, yearV));
      }
    }
    return or;
  }

  /**
   * Fonction qui retourne si une colonne est une colonne temporelle
   */
  public static boolean isTimeCondition(Column c)
  {
    if (c instanceof DATETIME)
    {
      return true;
    }
    return false;
  }

  /**
   * Fonction qui teste si une colonne est une colonne temporelle sur les mois
   */
  public static boolean isMonthCondition(Column c, String... value)
  {
    // When a value is given the column is ignored and the parsed value's type decides. A value
    // that fails to parse is logged and counts as not a month.
    if (value != null && value.length > 0)
    {
      DateMonthYear dmy;
      try
      {
        // essayer de parser la chaine comme si c'était une date
        dmy = DateMonthYear.parse(value[0]);
      }
      catch (ParseException e)
      {
        Log.getCurrent().error("", e);
        return false;
      }
      if (dmy.getType() == DateMonthYear.Type.MONTH)
      {
        return true;
      }
      return false;
    }
    else
    {
      // Without a value, the column type decides.
      if (c instanceof MONTH)
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Fonction qui teste si une colonne est une colonne temporelle sur les années
   */
  public static boolean isYearCondition(Column c, String... value)
  {
    // When a value is given the column is ignored and the parsed value's type decides. A value
    // that fails to parse is logged and counts as not a year.
    if (value != null && value.length > 0)
    {
      DateMonthYear dmy;
      try
      {
        // essayer de parser la chaine comme si c'était une date
        dmy = DateMonthYear.parse(value[0]);
      }
      catch (ParseException e)
      {
        Log.getCurrent().error("", e);
        return false;
      }
      if (dmy.getType() == DateMonthYear.Type.YEAR)
      {
        return true;
      }
      return false;
    }
    else
    {
      if (c instanceof YEAR)
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Returns null when the cube has no time dimension.
   */
  private static PhysicalColumn getYearColumn(Cube table)
  {
    TimeDimension d = table.getTimeDimension();
    if (d == null)
    {
      return null;
    }
    return d.getYearColumn();
  }

  /**
   * Returns null when the cube has no time dimension.
   */
  private static PhysicalColumn getMonthColumn(Cube table)
  {
    TimeDimension d = table.getTimeDimension();
    if (d == null)
    {
      return null;
    }
    return d.getMonthColumn();
  }
}
