/*
 * Holds an extra condition to merge into an existing SearchFilter, and works in one of two modes.
 * If a callback is set, applying hands everything to it. Otherwise the bean given at apply time is
 * turned by SearchFilterConditionBuilder into AND-joined conditions prefixed by the alias held in
 * as. Those conditions and their named arguments are then copied into the target filter, after an
 * optional join.
 */
package net.sf.elvono.crud.storage.condition;

import net.sf.elvavex.log.Log;

public class AdditionnalFilter {

    private Object               bean;

    private String               join;

    private String               as;

    private String               label;

    private ApplyToSearchFilter  applyMethod;


    /**
     * Reflective mode. join may be null. With as = "a" a bean property name becomes the condition
     * a.name = :a_name.
     */
    public AdditionnalFilter(Object bean, String join, String as, String label) {
        super();
        this.bean = bean;
        this.join = join;
        this.as = as;
        this.label = label;
    }

    /**
     * Callback mode: join, as and label stay null, and applyMethod decides the whole effect.
     */
    public AdditionnalFilter(Object bean, ApplyToSearchFilter applyMethod) {
        super();
        this.bean = bean;
        this.applyMethod = applyMethod;
    }

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ApplyToSearchFilter getApplyMethod() {
        return applyMethod;
    }

    public void setApplyMethod(ApplyToSearchFilter apply) {
        this.applyMethod = apply;
    }

    /**
     * The bean argument, not the bean field, supplies the values; callbacks can still reach the
     * field through getBean on the filter passed to them.
     */
    public void applyToSearchFilter(SearchFilter<?> searchFilter, Object bean) throws Exception {

        if (null != applyMethod)
            applyMethod.applyToSearchFilter(this, searchFilter, bean);
        else {
            // A separate filter collects the new arguments so that they can be copied into
            // searchFilter in one step once the condition string is built.
            SearchFilter<?> filter = SearchFilter.create(bean);
            SearchFilterConditionBuilder sfBuilder = new SearchFilterConditionBuilder(filter);

            if (null != join)
                searchFilter.addJoin(join);
            String buildConditions = sfBuilder.buildConditions(as);

            Log.getCurrent().info("Build condition " + buildConditions + " " + filter.getArguments());

            // When no property gives a clause, buildConditions returns an empty string and that is
            // what gets passed to and.
            searchFilter.and(buildConditions);
            searchFilter.addArgument(filter.getArguments());
        }
    }
}
