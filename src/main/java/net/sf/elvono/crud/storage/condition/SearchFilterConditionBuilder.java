/*
 * Turns the values held in a SearchFilter's filter objects into an HQL-style condition string with
 * named parameters, and registers each parameter value back on the same filter. buildConditions
 * prefixes every property with an alias and walks the object's properties reflectively. addValue
 * then sends each non-null value by type: dates, strings, collections, embeddables and other
 * objects each add clauses, and maps are skipped. Clauses are joined with AND through the first
 * flag passed along every helper. argumentSuffix is shared state changed during collection
 * recursion, so builds on one instance must not overlap.
 */
package net.sf.elvono.crud.storage.condition;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.persistence.Embeddable;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvono.crud.builder.Finder;
import net.sourceforge.valvovio.reflexion.ReflexionUtil;

public class SearchFilterConditionBuilder {

    private final SearchFilter<?> filter;

    /**
     * Appended to every parameter name. It is empty at top level and becomes _0, _1 and so on for
     * collection elements, so repeated paths bind distinct parameters.
     */
    private String argumentSuffix = "";

    public SearchFilterConditionBuilder(SearchFilter<?> filter) {
        super();
        this.filter = filter;
    }

    /**
     * property is the alias: "p" yields paths such as p.name and parameters such as :p_name.
     * Returns "" when the filter holds no filter objects.
     */
    public String buildConditions(String property) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (filter.getFilterObjects() != null) {
            setupPojoConditions(property + ".", sb);
        }
        return sb.toString();
    }

    protected boolean setupPojoConditions(String prefix, StringBuilder queryBuffer) throws Exception {
        return this.setupPojoConditions(prefix, this.filter.getFilterObjects(), queryBuffer);
    }

    /**
     * Returns true only if at least one clause was written; addCollection relies on this to decide
     * whether to add a parenthesized group.
     */
    protected boolean setupPojoConditions(String prefix, Object filter, StringBuilder sb) throws Exception {
        if (null == filter)
            return false;

        boolean first = true;

        // Proxies are read through their getters, which go through the proxy; other objects have
        // their fields read directly.
        if (Unproxifier.isProxyClass(filter.getClass())) {
            for (PropertyDescriptor prop : ReflexionUtil.getNonStaticAndNonTransientProperties(filter.getClass())) {
                String name = prefix + prop.getName();
                Method read = prop.getReadMethod();
                if (null != read) {
                    Object value = read.invoke(filter, (Object[]) null);
                    first = addValue(sb, first, name, value);
                }
            }
        } else {
            for (Field f : ReflexionUtil.getNonStaticAndNonTransientFields(filter.getClass())) {
                String name = prefix + f.getName();

                Object value = f.get(filter);
                first = addValue(sb, first, name, value);
            }
        }
        return !first;
    }

    private boolean addValue(StringBuilder sb, boolean first, String name, Object value) throws Exception {
        // The order of checks matters: Date and String come before the general fallback, and a
        // null value adds no clause at all, so an all-null filter object adds no condition.
        if (null == value)
            return first;

        else if (value instanceof Date)
            first = addDate(sb, first, name, (Date) value);
        else if (value instanceof String)
            first = addString(sb, first, name, (String) value);
        else if (value instanceof Collection<?>)
            first = addCollection(sb, first, name, (Collection<?>) value);
        else if (value instanceof Map<?, ?>)
            ;
        else if (value.getClass().getAnnotation(Embeddable.class) != null)
            first = addEmbeddable(sb, first, name, value);
        else
            first = addObject(sb, first, name, value);
        return first;
    }

    /**
     *
     * A date with a time of day is matched exactly; a date at midnight (or a
     * java.sql.Date) is matched from 00:00 up to 00:00 of the next day.
     *
     * @param sb
     * @param first
     * @param name
     * @param date
     */
    @SuppressWarnings("deprecation")
    private boolean addDate(StringBuilder sb, boolean first, String name, Date date) {
        // For the path p.created the parameters are :p_created and, for a whole day,
        // :p_created_limit; a day D at midnight gets a limit of D plus one day, worked out by the
        // calendar so that month ends roll over.
        String cleanName = name.replace('.', '_') + argumentSuffix;
        first = andFirst(first, sb);
        // Milliseconds are not checked, so 00:00:00.500 still counts as midnight; the hours,
        // minutes and seconds come from the default time zone.
        if (!(date instanceof java.sql.Date) && ((date.getHours() != 0) || (date.getMinutes() != 0) || (date.getSeconds() != 0))) {
            sb.append(name + "= :" + cleanName + " ");
        } else {
            sb.append(name + ">= :" + cleanName + "  and " + name + "< :" + cleanName + "_limit");
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
            Date dateLimit = gc.getTime();
            this.filter.addArgument(cleanName + "_limit", dateLimit);
        }
        this.filter.addArgument(cleanName, date);

        return first;
    }

    private boolean addString(StringBuilder sb, boolean first, String name, String text) {
        // Blank or whitespace-only text adds no clause; the untrimmed text is what gets bound.
        if (text.trim().length() > 0) {

            String cleanName = name.replace('.', '_') + argumentSuffix;
            first = andFirst(first, sb);
            boolean ignoreCharaterCase = false;
            boolean useAsterisksForStringSearch = false;

            // Any other FindOptions value is ignored here.
            if (this.filter.getFindOptions() != null) {
                for (Finder.FindOptions fo : this.filter.getFindOptions()) {
                    switch (fo) {
                        case IgnoreCase:
                            ignoreCharaterCase = true;
                            break;
                        case UseAsterisk:
                            useAsterisksForStringSearch = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The wildcards go on before lowercasing, so with both options the text "Ab" binds
            // "%ab%" against LOWER(p.name) like :p_name.
            if (useAsterisksForStringSearch) {
                text = "%" + text + "%";
            }

            if (ignoreCharaterCase)
                text = text.toLowerCase();

            // Without UseAsterisk the comparison is plain equality, so a % typed by the user is
            // not treated as a wildcard.
            this.filter.addArgument(cleanName, text);
            if (ignoreCharaterCase) {
                if (useAsterisksForStringSearch) {
                    sb.append(" LOWER(" + name + ") like :" + cleanName + " ");
                } else {
                    sb.append(" LOWER(" + name + ") = :" + cleanName + " ");
                }
            } else {
                if (useAsterisksForStringSearch) {
                    sb.append(" " + name + " like :" + cleanName + " ");
                } else {
                    sb.append(" " + name + " = :" + cleanName + " ");
                }
            }
        }

        return first;
    }

    /**
     * Each non-null field of the embedded value gets its own equality clause, for example
     * p.address.city = :p_address_city. Only one level is flattened, and a field that is itself
     * embeddable is compared whole.
     */
    private boolean addEmbeddable(StringBuilder sb, boolean first, String name, Object value) throws Exception {
        for (Field f : ReflexionUtil.getNonStaticAndNonTransientFields(value.getClass())) {

            Object valueF = f.get(value);
            if (valueF != null) {
                String nameF = name.concat("." + f.getName());
                String cleanNameF = nameF.replace('.', '_') + argumentSuffix;
                first = andFirst(first, sb);
                sb.append(" " + nameF + " = :" + cleanNameF + " ");
                this.filter.addArgument(cleanNameF, valueF);
            }
        }
        return first;
    }

    /**
     * Each element becomes its own parenthesized group, and the groups are joined by AND, so all
     * elements must match. Elements that yield no condition are skipped. Each element gets its own
     * parameter names: two elements bind :p_tags_name_0 and :p_tags_name_1.
     */
    private boolean addCollection(StringBuilder sb, boolean first, String name, Collection<?> c) throws Exception {
        // outerSuffix is saved and restored, so an inner collection inside element 0 extends the
        // suffix to _0_1, and properties after the collection get the original suffix back. index
        // advances even for elements that yield no clause.
        if (c != null && c.size() > 0) {
            String outerSuffix = argumentSuffix;
            int index = 0;
            for (Object o : c) {
                argumentSuffix = outerSuffix + "_" + index++;
                StringBuilder ssb = new StringBuilder();
                // Elements reuse the collection's path, so elements of p.tags produce p.tags.name
                // clauses.
                if (setupPojoConditions(name + ".", o, ssb)) {
                    first = andFirst(first, sb);
                    sb.append(" (");
                    sb.append(ssb);
                    sb.append(")");
                }
            }
            argumentSuffix = outerSuffix;
        }
        return first;
    }

    /**
     * Fallback for numbers, booleans, enums, entities and any other type: an equality clause with
     * the value bound as it is.
     */
    private boolean addObject(StringBuilder sb, boolean first, String name, Object value) {
        String cleanName = name.replace('.', '_') + argumentSuffix;
        first = andFirst(first, sb);
        sb.append(name + "= :" + cleanName + " ");
        this.filter.addArgument(cleanName, value);
        return first;
    }

    /**
     * Returns the new first flag. The first clause gets no separator and each later one is
     * preceded by AND.
     */
    private static boolean andFirst(boolean first, StringBuilder sb) {
        if (first) {
            first = false;
        } else {
            sb.append(" AND ");
        }
        return first;
    }

}
