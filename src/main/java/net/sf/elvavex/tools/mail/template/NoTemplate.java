package net.sf.elvavex.tools.mail.template;

import java.util.Collections;
import java.util.Map;

import net.sf.elvavex.tools.mail.IMailTemplate;

/**
 * Implementation of IMailTemplate with a fixed content and no parameters.
 */
public class NoTemplate implements IMailTemplate {

    /**
     * Content of email.
     */
    private String content;


    /**
     * Create an instance of NoTemplate.
     * 
     * @param pContent
     *            Content of email
     */
    public NoTemplate(final String pContent) {
        this.content = pContent;
    }


    @Override
    public String getTemplate() {
        return this.content;
    }


    @Override
    public Map<String, Object> getParameters() {
        // Always empty: this template takes no parameters, so getTemplate returns the content as
        // given.
        return Collections.emptyMap();
    }


    @Override
    public IMailTemplate add(final String pName, final Object pValue) {
        // This template has no parameters, so adding one always throws.
        throw new UnsupportedOperationException();
    }

}
