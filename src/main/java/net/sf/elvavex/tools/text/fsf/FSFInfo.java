package net.sf.elvavex.tools.text.fsf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import net.sf.elvavex.tools.text.StringFormat;

/**
 * Annotation to define information on how to handle the data as Fixed Size Format<br>
 * Can be used on a field, or on a read method
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface FSFInfo {

    /**
     * Mandatory ORDER definition: used for ordering the fields within the bean
     */
    public abstract int order();

    /**
     * Name of the property, if not the same than the property name
     */
    public abstract String name() default "";

    /**
     * Optional expanded definition
     * <ul>
     * <li><i><b>####A</b></i> : <b>Text A</b>lphanumeric definition, only setting the {@link #length()}
     * <li><i><b>####N</b></i> : <b>Numeric</b> definition for a {@link #length()} <b>without signum</b>, right justified with '0' filler, using a DecimalFormat ({@link #pattern()} may be
     * used for DecimalFormat decorators, like a Mask)
     * <li><i><b>####+##</b></i> : <b>Numeric</b> definition <b>without signum</b>; The 1st amount of digit is the integer part, the second being the {@link #scale()}<br>
     * NB: integer part + scale = total length used
     * <li><i><b>####+##+</b></i> : <b>Numeric</b> definition <b>with signum</b>: The 1st amount of digit is the integer part, the second being the {@link #scale()}<br>
     * NB: integer part + scale + 1 = total length used (including signum position)
     * <li><i>+</i> : <b>1</b> character field with '+' {@link #filler()}
     * <li><i>YYYYMMDD</i> : Standard date format
     * <li><i>YYYYMMDDHHMMSS</i> (or <i>YYYYMMDDHHMISS</i>) : Standard date time format
     * <li><i>HHMMSS</i> (or <i>HHMISS</i>) : Standard time format
     * <li><i>##A+##N</i> : Combined definition (each part being A or N), left justified with '0' filler, total length being the sum of both amounts of digits
     * </ul>
     */
    public abstract String def() default "";

    /**
     * Length of the field<br>
     * NB: If {@link #withSignum()} is set to true, the length includes the signum position.
     */
    public abstract int length() default 0;

    /**
     * Defines the field position within the length<br>
     * NB: rather unuseful if {@link #length()} is exactly the size needed for field with optimal setter
     */
    public abstract StringFormat.JUSTIFY justify() default StringFormat.JUSTIFY.LEFT;

    /**
     * Filler character, when applicable (see {@link #justify()} to have defined position within the field)<br>
     * Usually ' ' for {@link StringFormat.JUSTIFY#LEFT}, and '0' for {@link StringFormat.JUSTIFY#RIGHT} <br>
     * NB: rather unuseful if {@link #length()} is exactly the size needed for field with optimal setter
     */
    public abstract char filler() default ' ';

    /**
     * Marker to use "truncate" when {@link #length()} is smaller that the EXACT size needed by the field.
     */
    public abstract boolean truncate() default false;

    /**
     * {@link Format} used to format the field<br>
     * If set to {@link NoFormat}, no Formatting is applied (just {@link #length()} resize)<br>
     * NB: If Format is defined, {@link #pattern()} might be used to pass over the format Pattern<br>
     * NB: Be careful, incompatible formatting could lead to {@link IllegalArgumentException}: Remember to use the right combination between {@link #formatter()}, {@link #justify()} and
     * {@link #filler()}
     */
    public abstract Class<? extends Format> formatter() default NoFormat.class;

    /**
     * {@link Format} pattern, when applicable.<br>
     * NB: Be careful, incompatible formatting could lead to {@link IllegalArgumentException}: especially if the field does not respect the set pattern, or vice-versa
     */
    public abstract String pattern() default "";

    /**
     * Scale (precision) of the field (only applicable for BigDecimal type)
     */
    public abstract int scale() default 0;

    /**
     * Defines a special handling mechanism, where an additional 'signum' is added to a BigDecimal field, to correctly handle negative/positive values<br>
     * NB: only applicable for BigDecimal type.
     */
    public abstract boolean withSignum() default false;

    /**
     * Optional separator appended after the field<br>
     * NB: The separator is not counted as part of the field {@link #length()}.
     */
    public abstract String separator() default "";

    /**
     * Allows to enable or disable the resizing of the format output.
     * If false, no resizing will occur, and it is up to the client to handle it, if needed.
     */
    public abstract boolean resize() default true;

    /**
     * Dummy {@link Format} to define no formatting at all<br>
     * (needed as 'default' value for {@link FSFInfo#formatter()}
     */
    public static final class NoFormat extends Format {

        /**
         * Format is Serializable, so the subclass declares its own serialVersionUID.
         */
        static final long serialVersionUID = 1L;

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // NoFormat is only a marker for the annotation default. FSFExpanded compares
            // formatter() with NoFormat.class and skips building a formatter on a match, so this
            // method is never reached through FSFExpanded. A null result suits nothing that
            // appends output.
            return null;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // This method is likewise never reached through FSFExpanded. A null result here means
            // nothing was parsed, and Format.parseObject(String) would report that as a
            // ParseException.
            return null;
        }

    }

}
