package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvavex.tools.ObjectUtils;

/**
 * This annotation defines the label used for an action<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@Documented
@Inherited
public @interface LabelForAction {
    /**
     * Define the text used as action label<br>
     */
    String text() default "";

    /**
     * Define the tip used as action tooltip<br>
     */
    String tooltip() default "";

    /**
     * Define the image used as action label
     */
    String image() default "";

    /**
     * Define the width of the image used as action label
     */
    int imageWidth() default 0;

    /**
     * Define the height of the image used as action label
     */
    int imageHeight() default 0;

    public class Help {
        /**
         * Counts as empty when null or when text, tooltip and image are all null or empty.
         * imageWidth and imageHeight are not checked, so a size alone still leaves it empty.
         */
        public static boolean isEmpty(LabelForAction lfa) {
            if (null == lfa) {
                return true;
            } else if (!ObjectUtils.isNullOrEmpty(lfa.text())) {
                return false;
            } else if (!ObjectUtils.isNullOrEmpty(lfa.tooltip())) {
                return false;
            } else if (!ObjectUtils.isNullOrEmpty(lfa.image())) {
                return false;
            } else {
                return true;
            }
        }

        public static LabelForAction nullIfEmpty(LabelForAction lfa) {
            return isEmpty(lfa) ? null : lfa;
        }
    }
}
