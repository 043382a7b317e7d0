package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.builder.ResultToListConverter;

/**
 * Allow to add strings to a list of strings<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface AllowAddText {

    /**
     * Converter from each string added into the displayed type<br>
     */
    Class<? extends ResultToListConverter> converter() default ResultToListConverter.class;

    /**
     * Text edit width
     */
    int columns() default 100;

    /**
     * Text edit height
     */
    int rows() default 10;
}
