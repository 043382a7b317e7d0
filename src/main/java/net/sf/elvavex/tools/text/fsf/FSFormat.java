package net.sf.elvavex.tools.text.fsf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Allows to translate POJO/POJI into a Fixed Size Format String. <br>
 * The Fixed Size Format is declared within the POJO using annotation {@link FSFInfo}.
 * 
 */
public class FSFormat {

    private static FSFormat instance;

    /**
     * Singleton method
     * 
     * @return Singleton instance of {@link FSFormat}
     */
    public static FSFormat getInstance() {
        // The instance is created lazily on the first call, and that one instance is returned
        // afterwards.
        if (null == instance) {
            instance = new FSFormat();
        }
        return instance;
    }

    /**
     * Helper method to enable debug (see {@link FSFExpanded#DEBUG})
     * 
     * @param enable
     *            true to enable debug
     */
    public static void enableDebug(boolean enable) {
        // DEBUG is static and shared by every layout. When on, format writes "[name]" before each
        // column, so output no longer has fixed widths and cannot be parsed back.
        FSFExpanded.DEBUG = enable;
    }

    /** Instance of expanded format definition, to avoid costly-repeated reflexive introspection */
    private final Map<Class<?>, FSFExpanded> cache = new ConcurrentHashMap<>();

    /**
     * Initialisation method: get the Instance of expanded format definition, created from specified bean's FSFInfo annotations, if present
     * 
     * @param clazz
     *            {@link Class} of the bean to analyse (might be already cached, with fixed size format)
     * @return {@link FSFExpanded} instance related with the given {@link Class}
     * @throws Exception
     *             if any error occur during the expanded format creation
     */
    private FSFExpanded getExpandedFormat(Class<?> clazz) throws Exception {

        // Initialisation, if needed
        FSFExpanded expanded = cache.get(clazz);
        // Introspection happens once per class and is reused from then on. If construction throws,
        // nothing is cached and the next call tries again.
        if (null == expanded) {
            expanded = new FSFExpanded(clazz);
            cache.put(clazz, (expanded));
        }

        return expanded;
    }

    /**
     * Format the specified bean into a fixed format string
     * 
     * @param clazz
     *            class of the bean to format
     * @param bean
     *            Bean to format
     * @return Bean formatted as a fixed format string
     * @throws Exception
     *             if any error occur during the expanded format processing
     */
    public String format(Class<?> clazz, Object bean) throws Exception {
        // clazz picks the layout while the read methods are invoked on bean. Method.invoke throws
        // IllegalArgumentException if bean is not an instance of the declaring class.
        FSFExpanded expanded = this.getExpandedFormat(clazz);
        return expanded.format(bean);
    }

    /**
     * Format the specified bean into a fixed format string
     * 
     * @param bean
     *            Bean to format
     * @return Bean formatted as a fixed format string
     * @throws Exception
     *             if any error occur during the expanded format processing
     */
    public String format(Object bean) throws Exception {
        // The runtime class is used, so a subclass gets its own cached layout, including
        // annotations inherited from superclasses.
        return this.format(bean.getClass(), bean);
    }

    /**
     * Parse a fixed format string to inject its value into the specified bean.
     * 
     * @param clazz
     *            class of the bean where the fixed format string will be injected
     * @param source
     *            Fixed format string
     * @param bean
     *            Bean where the fixed format string will be injected found with the bean's introspection '/'Write Method'
     * @return the bean itself
     * @throws Exception
     *             if any error occur during the expanded format processing
     */
    public <T> T parse(Class<?> clazz, String source, T bean) throws Exception {
        FSFExpanded expanded = this.getExpandedFormat(clazz);
        expanded.parse(source, bean);
        // The same bean instance is returned, filled in place, to allow chaining.
        return bean;
    }

    /**
     * Parse a fixed format string to inject its value into the specified bean.
     * 
     * @param source
     *            Fixed format string
     * @param bean
     *            Bean where the fixed format string will be injected found with the bean's introspection '/'Write Method'
     * @return the bean itself
     * @throws Exception
     *             if any error occur during the expanded format processing
     */
    public <T> T parse(String source, T bean) throws Exception {
        // The runtime class of bean selects the layout, as in format(Object).
        return this.parse(bean.getClass(), source, bean);
    }

    /**
     * Build the header line, in CSV format
     * 
     * @param clazz
     *            class of the bean related with FSF previous definition
     * @param delimiter
     *            delimiter to use between each column header
     * @return header line in CSV format
     * @throws Exception
     *             if any error occur during the parsing step
     */
    public String buildCSVHeader(Class<?> clazz, String delimiter) throws Exception {
        FSFExpanded expanded = this.getExpandedFormat(clazz);
        return expanded.buildCSVHeader(delimiter);
    }

    /**
     * Helper method to parse a Fixed-Size-Format line and return a CSV-format result
     * 
     * @param clazz
     *            class of the bean related with FSF previous definition
     * @param delimiter
     *            delimiter to use between each column
     * @param source
     *            fixed format line to parse into a CSV line
     * @return result in CSV format
     * @throws Exception
     *             if any error occur during the parsing step
     */
    public String fixedToCSV(Class<?> clazz, String delimiter, String source) throws Exception {
        // The line is read by column length only, with no sign or optional-column handling.
        FSFExpanded expanded = this.getExpandedFormat(clazz);
        return expanded.fixedToCSV(delimiter, source);
    }

}
