/*
 * Holds the FAQ configuration, a map from a string key to a list of Faq entries, exposed through a
 * getter and a setter.
 */
package net.sf.elvono.crud.builder;

import java.util.List;
import java.util.Map;

import net.sf.elvono.laf.helpers.Faq;

public class SharedDisplayProperties {

    private Map<String, List<Faq>> faqConfig;

    public Map<String, List<Faq>> getFaq() {
        return faqConfig;
    }

    public void setFaq(Map<String, List<Faq>> faq) {
        this.faqConfig = faq;
    }
}
