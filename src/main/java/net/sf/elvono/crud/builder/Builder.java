/*
 * Base class holding the Builders registry, which Builders assigns whenever it registers the
 * builder.
 */
package net.sf.elvono.crud.builder;

public abstract class Builder {
    private Builders builders;

    public Builders getBuilders() {
        return builders;
    }

    public void setBuilders(Builders builders) {
        this.builders = builders;
    }
}
