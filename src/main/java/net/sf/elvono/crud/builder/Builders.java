/*
 * Registry of the builders the crud layer uses: one per role, plus optional list builders keyed by
 * MetaClass. getInstance returns a shared registry, but the public constructor also allows
 * separate ones. Every setter and addListBuilder calls setBuilders(this) on the builder it
 * receives, so each registered builder can reach its siblings through the registry that holds it.
 */
package net.sf.elvono.crud.builder;

import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.laf.buildTools.ResultBuilder;
import net.sourceforge.renrorex.model.MetaClass;

public class Builders {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Builders defaultInstance = new Builders();

    public static Builders getInstance() {
        return defaultInstance;
    }

    /** Builder for basic objects */
    private BaseBuilder baseBuilder;

    /** Validate builder */
    private ValidateBuilder validateBuilder;

    /** Default list builder */
    private ListBuilder listBuilder;

    /** Primitive builder */
    private NewPrimitiveBuilder primitiveBuilder;

    /** Resume builder for items */
    private ResumeBuilder resumeBuilder;

    /** List builders by type */
    private Map<MetaClass, ListBuilder> listBuilders;

    /** ResultList entity builders */
    private ResultBuilder resultBuilder;
    private ResultListBuilder resultListBuilder;

    /**
     * Registers a fresh default builder for each role through the setters rather than by assigning
     * fields, so each one is bound to this registry as it is created.
     */
    public Builders() {
        setBaseBuilder(new BaseBuilder());
        setValidateBuilder(new ValidateBuilder());
        setListBuilder(new ListBuilder());
        setPrimitiveBuilder(new NewPrimitiveBuilder());
        setResumeBuilder(new ResumeBuilder());
        setResultBuilder(new ResultBuilder());
        setResultListBuilder(new ResultListBuilder());
    }

    public BaseBuilder getBaseBuilder() {
        return baseBuilder;
    }

    /**
     * A null argument fails with NullPointerException at setBuilders, and the same holds for every
     * setter here.
     */
    public void setBaseBuilder(BaseBuilder baseBuilder) {
        this.baseBuilder = baseBuilder;
        this.baseBuilder.setBuilders(this);
    }

    public ValidateBuilder getValidateBuilder() {
        return validateBuilder;
    }

    public void setValidateBuilder(ValidateBuilder validateBuilder) {
        this.validateBuilder = validateBuilder;
        this.validateBuilder.setBuilders(this);
    }

    /**
     * The map is created on the first registration. A second call with the same type replaces the
     * earlier builder. The HashMap is not synchronized.
     */
    public void addListBuilder(MetaClass type, ListBuilder builder) {
        if (listBuilders == null) {
            listBuilders = new HashMap<MetaClass, ListBuilder>();
        }
        listBuilders.put(type, builder);
        builder.setBuilders(this);
    }

    /** Falls back to the default list builder when none is registered for the type */
    public ListBuilder getListBuilder(MetaClass type) {
        // listBuilders stays null until addListBuilder is first called.
        if (listBuilders != null) {
            ListBuilder b = listBuilders.get(type);
            if (b != null) {
                return b;
            }
        }
        return listBuilder;
    }

    public void setListBuilder(ListBuilder listBuilder) {
        this.listBuilder = listBuilder;
        this.listBuilder.setBuilders(this);
    }

    public NewPrimitiveBuilder getPrimitiveBuilder() {
        return primitiveBuilder;
    }

    public void setPrimitiveBuilder(NewPrimitiveBuilder primitiveBuilder) {
        this.primitiveBuilder = primitiveBuilder;
        this.primitiveBuilder.setBuilders(this);
    }

    public ResumeBuilder getResumeBuilder() {
        return resumeBuilder;
    }

    public void setResumeBuilder(ResumeBuilder resumeBuilder) {
        this.resumeBuilder = resumeBuilder;
        this.resumeBuilder.setBuilders(this);
    }

    public ResultBuilder getResultBuilder() {
        return resultBuilder;
    }

    public void setResultBuilder(ResultBuilder resultBuilder) {
        this.resultBuilder = resultBuilder;
        this.resultBuilder.setBuilders(this);
    }

    public ResultListBuilder getResultListBuilder() {
        return resultListBuilder;
    }

    public void setResultListBuilder(ResultListBuilder resultListBuilder) {
        this.resultListBuilder = resultListBuilder;
        this.resultListBuilder.setBuilders(this);
    }
}
