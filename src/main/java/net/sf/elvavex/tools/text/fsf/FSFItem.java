package net.sf.elvavex.tools.text.fsf;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.StringFormat;

/**
 * Internal class, for Item of {@link FSFExpanded}<br>
 * Allow to store pre-parsed Fixed-Size-Format description of a bean property
 * 
 */
class FSFItem implements Comparable<FSFItem> {

    /** Item Order definition: used to define its position within the collection {@link FSFExpanded#items} */
    private final int order;
    /** Name of the property */
    private final String name;
    /** Length of the expanded item */
    private final int length;
    /** Definition of scale of the property for BigDecimal type */
    private final int scale;
    /** Special marker surrounding item with a specific signum character, in order to preserve negative numbers */
    private final boolean withSignum;
    /** Associated formatter: might be NULL */
    private final Format formatter;
    /** Define Justifying position of the value inside its associated length. If NULL, no justifying is applied. */
    private final StringFormat.JUSTIFY justify;
    /** Define the 'filler' character to use when needed (when using {@link #justify} */
    private final char filler;
    /** Define the 'truncate' marker to use when needed (when using {@link #justify} */
    private final boolean truncate;
    /** Optional Separator, appended after the formatted value. */
    private final String separator;
    /** Flag to enable or disable resizing of format output. If true, format output will be resized/justified, if needed */
    private final boolean resize;

    /**
     * Default constructor
     * 
     * @param order
     *            Item Order definition: used to define its position within the collection {@link FSFExpanded#items}
     * @param name
     *            Name of the property
     * @param length
     *            Length of the expanded item
     * @param scale
     *            Definition of scale of the property for BigDecimal type
     * @param withSignum
     *            Special marker surrounding item with a specific signum character, in order to preserve negative numbers
     * @param formatter
     *            Associated formatter: might be NULL
     * @param justify
     *            Define Justifying position of the value inside its associated length. If NULL, no justifying is applied.
     * @param filler
     *            Define the 'filler' character to use when needed (when using {@link #justify})
     * @param truncate
     *            Define the 'truncate' marker to use when needed (when using {@link #justify})
     * @param separator
     *            Optional Separator (separator length will not be counted into {@link #getLength()})
     * @param resize
     *            If true, enable resizing of format output
     */
    public FSFItem(int order, String name, int length, int scale, boolean withSignum, Format formatter, StringFormat.JUSTIFY justify, char filler, boolean truncate, String separator, boolean resize) {
        this.order = order;
        this.name = name;
        this.length = length;
        this.scale = scale;
        this.withSignum = withSignum;
        this.formatter = formatter;
        this.justify = justify;
        this.filler = filler;
        this.truncate = truncate;
        // A null separator is stored as "", so isEmpty and length calls later need no null check.
        this.separator = (null == separator) ? "" : separator;
        this.resize = resize;
    }

    /**
     * Format the given property value into a fixed format string, according to provided parsed informations
     * 
     * @param value
     *            the property value to format (as an {@link Object})
     * @return String result of the formatted value
     */
    public String format(Object value) {

        String sValue;

        // A null value becomes empty text before justification; when optional columns are trimmed
        // in FSFExpanded, null is what counts.
        if (null == value) {
            sValue = "";
        } else if (null == formatter) {

            sValue = value.toString();

        } else {

            try {
                sValue = formatter.format(value);
            } catch (IllegalArgumentException e) {
                // The exception is rewrapped so the message names the field that failed.
                throw new IllegalArgumentException("Error when formatting " + value + " for field " + name, e);
            }
        }

        // Quick way out if no justification
        if (null == justify && separator.isEmpty()) {
            // Without justify or separator, the output keeps whatever length toString or the
            // formatter gives; the item length is not applied.
            return sValue;
        }

        // Apply justify
        String justified = sValue;
        // With resize off, the text is not fitted to the length, so keeping the fixed layout is up
        // to the caller.
        if (null != justified && this.resize) {
            try {
                int l = this.length;
                if (this.withSignum) {
                    // One position is reserved for the sign that FSFExpanded appends: length 10
                    // with sign gives 9 for the value.
                    l--;
                }
                justified = StringFormat.format(sValue, l, justify, filler, truncate);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Error when formatting " + sValue + " for field " + name, e);
            }
        }

        // The separator goes after justification, outside the counted length.
        return justified + separator;
    }

    /**
     * Parse the fixed format string into a property value object, according to provided parsed informations
     * 
     * @param source
     *            String value to parse, provided as formatted String
     * @return the parsed property value (as an {@link Object})
     */
    public Object parse(String source) throws ParseException {

        if (null == source) {
            return null;
        }

        // The separator is not part of source: FSFExpanded skips it between columns.

        // Resize value with previous justified information
        String originalSource = source;
        if (null != justify) {
            source = StringFormat.unjustify(source, justify, filler);
        }

        // Quick way out if source has been resized to an empty string
        if (0 == source.length()) {
            return null;
        }

        // Special handling for Date, which is parsed from the original (non unjustified) source
        if (formatter instanceof SimpleDateFormat) {

            // Date defs are right-justified with '0' filler, and leading zeros such as a "00" hour
            // are part of the date text. For this reason the formatter gets the untouched source.
            return formatter.parseObject(originalSource);

        } else if (null != formatter) {

            // parseObject(String) throws ParseException when nothing can be parsed. DecimalFormat
            // returns a Long or Double here, which FSFExpanded then converts to the setter type.
            return formatter.parseObject(source);

        } else {

            return source;

        }

    }

    @Override
    public int compareTo(FSFItem o) {
        // Only order is compared, so two items with equal order count as equal keys in
        // FSFExpanded's TreeMap, which is how duplicates are detected.
        return Integer.compare(this.order, o.order);
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }

    public boolean isWithSignum() {
        return withSignum;
    }

    public int getSeparatorLength() {
        // The constructor already stores null as "", so this returns 0 only for an empty
        // separator.
        if (false == ObjectUtils.isNullOrEmpty(separator)) {
            return separator.length();
        }
        return 0;
    }

    public char getFiller() {
        return filler;
    }

}
