package net.sf.elvono.crud.annotations.conversations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.conversation.ViewConversation;

/**
 * Defines the {@link ViewConversation} classes to display for a crud object
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
public @interface CrudConversations {

    /**
     * The conversation displayed in the crud view.<br>
     * See {@link ViewConversation}
     */
    Class<? extends ViewConversation> inView() default ViewConversation.class;
}
