package net.sf.elvavex.tools.text.fsf;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.elvavex.numbers.NumberUtils;
import net.sf.elvavex.tools.text.StringFormat;

/**
 * Internal class, for Expanded version of {@link FSFormat}<br>
 * Allow to store pre-parsed Fixed-Size-Format description of a bean
 * 
 */
class FSFExpanded {

    /** Debug flag: will give more information on format (especially when using optionalOrder, in order to find which column is null) */
    public static boolean DEBUG = false;

    /** Optional order definition: at optionalOrder will ignore all following columns, if value(s) are NULL */
    private final Long optionalOrder;

    /** Collection of {@link FSFItem} described by the characterised bean FSF class */
    private final FSFItem[] items;
    /** Collection of {@link PropertyDescriptor} described by the characterised bean FSF class */
    private final PropertyDescriptor[] props;

    /**
     * Default constructor
     * 
     * @param clazz
     *            Characterised bean FSF class to Expand
     * @throws Exception
     *             if Bean can not be Introspected
     */
    public FSFExpanded(Class<?> clazz) throws Exception {
        // init returns a TreeMap ordered by FSFInfo order, so the arrays below hold columns in
        // ascending order. format, parse and the CSV helpers all walk them in that order.
        SortedMap<FSFItem, PropertyDescriptor> itemMap = init(clazz);

        // items[i] and props[i] stay parallel: the same index always refers to the same column.
        int size = itemMap.size();
        this.items = new FSFItem[size];
        this.props = new PropertyDescriptor[size];

        int i = 0;
        for (Map.Entry<FSFItem, PropertyDescriptor> e : itemMap.entrySet()) {
            FSFItem item = e.getKey();
            PropertyDescriptor prop = e.getValue();
            items[i] = item;
            props[i] = prop;
            i++;
        }

        // Check class annotation
        FSFClassInfo info = clazz.getAnnotation(FSFClassInfo.class);
        // Without the class annotation optionalOrder stays null, which turns off optional trimming
        // in format and parse. The annotation default, Long.MAX_VALUE, is above any int order and
        // so has the same effect.
        if (null != info) {
            this.optionalOrder = info.optionalOrder();
        } else {
            this.optionalOrder = null;
        }
    }

    /**
     * Initialisation method: introspect the Bean to Expand, to create the collection of {@link FSFItem}
     * 
     * @param clazz
     *            Characterised bean FSF class to Expand
     * @return Collection of {@link FSFItem} described by characterised bean FSF class, for all fields or methods marked with {@link FSFInfo} annotation
     * @throws Exception
     *             if Bean can not be Introspected
     */
    protected SortedMap<FSFItem, PropertyDescriptor> init(Class<?> clazz) throws Exception {
        // The key comparison uses only FSFItem order, so two items with the same order count as
        // one key and put returns the earlier descriptor.
        SortedMap<FSFItem, PropertyDescriptor> itemMap = new TreeMap<>();
        BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
        Map<String, PropertyDescriptor> propMap = new HashMap<>();
        for (PropertyDescriptor prop : beanInfo.getPropertyDescriptors()) {
            Method read = prop.getReadMethod();
            // Only properties with a read method are kept. propMap also lets field-level
            // annotations find their descriptor further down.
            if (null != read) {
                propMap.put(prop.getName(), prop);

                // Only the read method is checked for a method-level annotation; an annotation on
                // a setter is ignored.
                FSFInfo info = read.getAnnotation(FSFInfo.class);
                if (null != info) {
                    String name = info.name();
                    if (0 == name.length()) {
                        name = prop.getName();
                    }
                    FSFItem item = this.expand(info, name, prop);
                    // A non-null previous value means another property already uses this order.
                    Object previous = itemMap.put(item, prop);
                    if (null != previous) {
                        throw new IllegalArgumentException("Cannot define two items with same order: " + info.order());
                    }
                }
            }
        }

        // Also look for FSFInfo on field level (to avoid writing additional get methods on bean)
        while (null != clazz && false == clazz.equals(Object.class)) {
            // getDeclaredFields covers one class only, hence the walk up through superclasses
            // until Object.
            for (Field field : clazz.getDeclaredFields()) {

                FSFInfo info = field.getAnnotation(FSFInfo.class);
                if (null != info) {
                    String name = info.name();
                    if (0 == name.length()) {
                        name = field.getName();
                    }
                    // The lookup uses the annotation name when one is set, so a renamed field
                    // annotation must name an existing bean property, not the field.
                    PropertyDescriptor prop = propMap.get(name);
                    if (null == prop) {
                        throw new NoSuchMethodException("Cannot find property with name: " + name);
                    }
                    FSFItem item = this.expand(info, name, prop);
                    // A field and its getter annotated with the same order are rejected here as a
                    // duplicate.
                    Object previous = itemMap.put(item, prop);
                    if (null != previous) {
                        throw new IllegalArgumentException("Cannot define two items with same order: " + info.order());
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }

        return itemMap;
    }

    /**
     * The def patterns must match the whole upper-cased def. "7+2" matches only the scale pattern,
     * and "7+2+" matches only the signum pattern, because matches() rejects the trailing '+'.
     */
    private static final Pattern ALPHA_PATTERN = Pattern.compile("(\\d+)A");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("(\\d+)N");
    private static final Pattern NUMERIC_WITH_SCALE_PATTERN = Pattern.compile("(\\d+)\\+(\\d+)");
    private static final Pattern NUMERIC_WITH_SCALE_AND_SIGNUM_PATTERN = Pattern.compile("(\\d+)\\+(\\d+)\\+");
    private static final Pattern COMBINED_PATTERN = Pattern.compile("(\\d+)[AN]\\+(\\d+)[AN]");

    /**
     * Parse FSFInfo annotation to expand and create (immutable) {@link FSFItem} linked to a field or method
     * 
     * @param info
     *            {@link FSFInfo} info detailed through the annotation on the field or method
     * @param name
     *            name of the field, or method (trimmed from 'get'/'is' of method name)
     * @param prop
     *            {@link PropertyDescriptor} of the field or method definition
     * @return {@link FSFItem} immutable Fixed format definition for the underlying field or method.
     * @throws IllegalArgumentException
     *             if ill-formed {@link FSFInfo} annotation
     */
    protected FSFItem expand(FSFInfo info, String name, PropertyDescriptor prop) throws Exception {
        Format formatter = null;

        int length = info.length();
        int scale = info.scale();
        boolean withSignum = info.withSignum();
        StringFormat.JUSTIFY justify = info.justify();
        char filler = info.filler();
        Class<? extends Format> formatClass = info.formatter();
        String pattern = info.pattern();

        // Expand def pattern
        String def = info.def().toUpperCase();
        // With an empty def, length, justify, filler, formatter and pattern come straight from the
        // annotation.
        if (false == def.isEmpty()) {
            Matcher matcher;
            if ((matcher = ALPHA_PATTERN.matcher(def)).matches()) {
                // ####A alphanumeric field: length only
                length = Integer.valueOf(matcher.group(1));
            } else if ((matcher = NUMERIC_PATTERN.matcher(def)).matches()) {
                // ####N numeric field: right justified, number filler '0', Decimal Format
                length = Integer.valueOf(matcher.group(1));
                // A numeric def overrides the annotation's justify, filler and formatter, but
                // keeps its pattern as a DecimalFormat mask.
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = DecimalFormat.class;
            } else if ((matcher = NUMERIC_WITH_SCALE_PATTERN.matcher(def)).matches()) {
                // int l1 = #, scale = ##
                int l1 = Integer.valueOf(matcher.group(1));
                int l2 = Integer.valueOf(matcher.group(2));
                // Example: "7+2" gives length 9 (7 integer digits + 2 decimals) and scale 2.
                length = l1 + l2;
                scale = l2;
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = DecimalFormat.class;
            } else if ((matcher = NUMERIC_WITH_SCALE_AND_SIGNUM_PATTERN.matcher(def)).matches()) {
                // int l1 = #, scale = ##, withSignum
                int l1 = Integer.valueOf(matcher.group(1));
                int l2 = Integer.valueOf(matcher.group(2));
                // Example: "7+2+" gives length 10: 7 + 2 digits plus 1 position for the trailing
                // sign character.
                length = l1 + l2 + 1;
                scale = l2;
                withSignum = true;
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = DecimalFormat.class;
            } else if ("+".equals(def)) {
                // Sign: single character
                length = 1;
                // Justify is left as annotated; only length and filler change.
                filler = '+';
            } else if ("YYYYMMDD".equals(def)) {
                // Date
                length = 8;
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = SimpleDateFormat.class;
                // Date defs replace any pattern set on the annotation.
                pattern = "yyyyMMdd";
            } else if ("YYYYMMDDHHMMSS".equals(def) || "YYYYMMDDHHMISS".equals(def)) {
                // Date + Time
                length = 14;
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = SimpleDateFormat.class;
                pattern = "yyyyMMddHHmmss";
            } else if ("HHMMSS".equals(def) || "HHMISS".equals(def)) {
                // Time
                length = 6;
                justify = StringFormat.JUSTIFY.RIGHT;
                filler = '0';
                formatClass = SimpleDateFormat.class;
                pattern = "HHmmss";
            } else if ((matcher = COMBINED_PATTERN.matcher(def)).matches()) {
                // Example: "3A+5N" gives length 8. No formatter is set here, so the value is
                // written through toString.
                int l1 = Integer.valueOf(matcher.group(1));
                int l2 = Integer.valueOf(matcher.group(2));
                length = l1 + l2;
                justify = StringFormat.JUSTIFY.LEFT;
                filler = '0';
            } else {
                // A non-empty def matching none of the forms above is a configuration error,
                // reported with the order and name.
                throw new IllegalArgumentException("Unrecognized pattern " + def + " at: " + info.order() + " - " + name);
            }
        }

        // Build Formatter, if any
        if (false == formatClass.equals(FSFInfo.NoFormat.class)) {

            // If no pattern defined
            if (0 == pattern.length()) {

                // Build default Decimal Format
                if (formatClass.equals(DecimalFormat.class)) {
                    // Default DecimalFormat pattern: one '#' per column position, e.g. length 5
                    // gives "#####".
                    char[] chars = new char[length];
                    Arrays.fill(chars, '#');
                    pattern = new String(chars);
                }
            }

            // Instantiate Formatter, with pattern if defined
            if (0 != pattern.length()) {
                // The format class needs a public constructor taking a String when a pattern is
                // given, and a public no-arg constructor otherwise. getConstructor throws
                // NoSuchMethodException if it is absent.
                Constructor<? extends Format> constructor = formatClass.getConstructor(String.class);
                formatter = constructor.newInstance(pattern);
            } else {
                Constructor<? extends Format> constructor = formatClass.getConstructor();
                formatter = constructor.newInstance();
            }
        }

        // Define new Expanded item
        FSFItem item = new FSFItem(info.order(), name, length, scale, withSignum, formatter, justify, filler, info.truncate(), info.separator(), info.resize());

        // Checks
        if (item.getLength() <= 0) {
            // This also catches a def such as "0A" and an annotation with neither def nor length,
            // since length defaults to 0.
            throw new IllegalArgumentException("Length must be > 0: " + name + " " + prop);
        }

        // Scale and sign handling work through BigDecimal point moves, so both are restricted to
        // BigDecimal properties.
        if (0 != item.getScale() && false == BigDecimal.class.equals(prop.getPropertyType())) {
            throw new IllegalArgumentException("Cannot define scale info with property type != BigDecimal: " + name + " " + prop);
        }

        if (item.isWithSignum() && false == BigDecimal.class.equals(prop.getPropertyType())) {
            throw new IllegalArgumentException("Cannot define withSignum info with property type != BigDecimal: " + name + " " + prop);
        }
        // One position is taken by the sign, so at least one must remain for digits.
        if (item.isWithSignum() && item.getLength() <= 1) {
            throw new IllegalArgumentException("Length must be > 1 when used withSignum: " + name + " " + prop);
        }

        // Returns Expanded item
        return item;
    }

    /**
     * Format the '/'Read Method' result into a fixed format
     * 
     * @param bean
     *            bean to format with '/'Read Method'
     * @return Fixed format output string description of the bean.
     * @throws Exception
     *             if reflection mechanism can not find method, can not invoke method, etc.
     */
    public String format(Object bean) throws Exception {
        StringBuilder buf = new StringBuilder();

        Integer optionalLength = null;
        boolean allOptionalNull = true;

        // Define global expanded format, for each element
        int l = items.length;
        for (int i = 0; i < l; i++) {
            FSFItem item = items[i];
            PropertyDescriptor prop = props[i];

            Method read = prop.getReadMethod();
            Object value = read.invoke(bean);

            char signum = '+';
            if (value instanceof BigDecimal) {
                BigDecimal bg = (BigDecimal) value;

                // Handle scale
                if (0 != item.getScale()) {
                    // The scale is folded into integer digits: 12.34 with scale 2 becomes 1234,
                    // written without a decimal point.
                    bg = bg.movePointRight(item.getScale());
                }

                // WithSignum
                if (item.isWithSignum()) {
                    // The sign is captured before abs(); zero is written with '+'.
                    signum = (bg.signum() >= 0) ? '+' : '-';
                    bg = bg.abs();
                }

                // setScale(0) without a rounding mode throws ArithmeticException if fraction
                // digits remain. For example, 1.234 with scale 2 becomes 123.4 and cannot be
                // reduced.
                bg = bg.setScale(0);
                value = bg;
            }

            // For a signed item, FSFItem.format pads to length - 1, leaving room for the sign
            // appended below.
            String sValue = item.format(value);

            // Optional order definition
            if (null != optionalOrder && item.getOrder() >= optionalOrder) {
                // Remember when we reach the first optional column
                if (null == optionalLength) {
                    // This records the buffer length before the first optional column's output,
                    // which is where the line is cut if every optional value is null.
                    optionalLength = buf.length();
                }

                // Keep track if all optional columns are null
                allOptionalNull &= null == value;
            }

            if (DEBUG) {
                buf.append("[" + item.getName() + "]");
            }

            // Append result
            buf.append(sValue);

            // Append signum (only if needed with the BigDecimal type)
            if (item.isWithSignum()) {
                // The sign character is the last position of the column, placed before any
                // separator.
                buf.insert(buf.length() - item.getSeparatorLength(), signum);
            }
        }

        // If all optional columns are null, remove them
        if (null != optionalLength && allOptionalNull) {
            // Cutting here drops every optional column, with its separators, debug labels and sign
            // characters.
            buf.setLength(optionalLength);
        }

        // Final result
        return buf.toString();
    }

    /**
     * Parse value and inject them inside the provided bean, with '/'Write Method'
     * 
     * @param source
     *            fixed format line to parse into given bean
     * @param bean
     *            bean (usually new instance) where result will be injected (the properties must have their '/'Write Method')
     * @throws Exception
     *             if reflection mechanism can not find method, can not invoke method, etc.
     */
    public void parse(String source, Object bean) throws Exception {
        int index = 0;

        // Define global expanded format, for each element
        int l = items.length;
        for (int i = 0; i < l; i++) {
            FSFItem item = items[i];

            PropertyDescriptor prop = props[i];
            // Every described property needs a write method for parsing.
            Method write = prop.getWriteMethod();

            int length = item.getLength();

            // The previous column's separator is skipped. The first column has none before it.
            if (index > 0) {
                index += items[i - 1].getSeparatorLength();
            }

            // next marks the end of this column's own length; the separator is not counted in it.
            int next = index + length;

            // Check input: source size
            if (next > source.length()) {
                // An optional column that starts at or past the end of source ends parsing. Its
                // bean property and all later ones are left untouched.
                if (null != optionalOrder && item.getOrder() >= optionalOrder && index >= source.length()) {
                    // If end of source is reached, we assume that column is optional + null
                    break;
                } else if (null != optionalOrder && item.getOrder() == optionalOrder) {
                    // End of source reached within the optional column order: some chars were written for this element,
                    // so the available characters are parsed
                    next = source.length();
                } else {
                    // If not, we simply throw a parseException at the current index
                    throw new ParseException("invalid input: source length too small", index);
                }
            }

            String token = source.substring(index, next);

            char signum = ' ';

            // Handle signum
            if (item.isWithSignum()) {
                // The sign is the last character of the column and is removed before the value is
                // parsed.
                int signumIndex = token.length() - 1;
                signum = token.charAt(signumIndex);
                token = token.substring(0, signumIndex);
                // Accepted sign characters are '+', '-', '0' and ' '. '0' and ' ' are allowed only
                // for a zero value, as checked below.
                if (signum != '+' && signum != '-' && signum != '0' && signum != ' ') {
                    throw new ParseException("invalid input: unrecognized signum: " + signum, next - 1);
                }
            }

            // From here index points past this column, so later errors report the column end.
            index = next;

            // An empty column comes back as null and is passed to the setter as null.
            Object value = item.parse(token);

            // Handles type conversion: after parse, object value may need conversion, if
            // expected setter is more specific than value
            Class<?> clazz = write.getParameterTypes()[0];
            if (null != value && Number.class.isAssignableFrom(clazz)) {
                Object cValue = NumberUtils.convert(clazz, value);
                // A null result from the conversion is treated as unconvertible.
                if (null == cValue) {
                    throw new IllegalArgumentException("Could not convert " + value + " to class " + clazz);
                }

                if (cValue instanceof BigDecimal) {
                    BigDecimal bg = (BigDecimal) cValue;
                    if (0 != item.getScale()) {
                        // This reverses format's movePointRight: "1234" with scale 2 becomes
                        // 12.34.
                        bg = bg.movePointLeft(item.getScale());
                    }

                    // Handle signum
                    if (item.isWithSignum()) {
                        // '+' leaves the value as is and '-' negates it. ' ' and '0' are accepted
                        // only when the value is zero.
                        switch (signum) {
                            case ' ':
                            case '0':
                                if (0 != bg.signum()) {
                                    throw new ParseException("invalid signum: " + signum + " for value " + bg, index);
                                }
                                break;
                            case '-':
                                bg = bg.negate();
                                break;
                        }
                    }
                    cValue = bg;
                }
                value = cValue;
            }

            write.invoke(bean, value);
        }

        // Check that end of input was correctly reached (no miss-balanced fixed size)
        if (index < source.length()) {
            throw new ParseException("invalid input: source length too long", index);
        }
    }

    /**
     * Build the header line, in CSV format
     * 
     * @param delimiter
     *            delimiter to use between each column header
     * @return header line in CSV format
     */
    public String buildCSVHeader(String delimiter) {
        StringBuilder buf = new StringBuilder();
        int l = items.length;
        for (int i = 0; i < l; i++) {
            FSFItem item = items[i];
            // A delimiter follows every name, including the last, matching the rows from
            // fixedToCSV.
            buf.append(item.getName());
            buf.append(delimiter);
        }
        return buf.toString();
    }

    /**
     * Parses a Fixed-Size-Format line and returns a CSV-format result
     * 
     * @param delimiter
     *            delimiter to use between each column
     * @param source
     *            fixed format line to parse into a CSV line
     * @return result in CSV format
     * @throws Exception
     *             if reflection mechanism can not find method, can not invoke method, etc.
     */
    public String fixedToCSV(String delimiter, String source) throws Exception {
        StringBuilder buf = new StringBuilder();

        int index = 0;

        // Define global expanded format, for each element
        int l = items.length;
        for (int i = 0; i < l; i++) {
            FSFItem item = items[i];

            int length = item.getLength();

            // The previous column's separator is skipped. The first column has none before it.
            if (index > 0) {
                index += items[i - 1].getSeparatorLength();
            }

            // Offsets here advance by item length and separators. No optional columns are accepted, so the
            // line must cover every column.
            int next = index + length;

            // Check input: source size
            if (next > source.length()) {
                throw new ParseException("invalid input: source length too small", index);
            }

            String token = source.substring(index, next);

            index = next;

            Object value = item.parse(token);

            if (null == value) {
                // Special treatment for null-valued
                value = "";
            } else if (value instanceof Date) {
                // Special treatment for Date: use Time-Stamp as default
                value = new Timestamp(((Date) value).getTime());
            }

            // A delimiter follows every value, including the last; null values become empty
            // fields.
            buf.append(value.toString());
            buf.append(delimiter);
        }

        // Check that end of input was correctly reached (no miss-balanced fixed size)
        if (index < source.length()) {
            throw new ParseException("invalid input: source length too long", index);
        }

        return buf.toString();
    }

}
