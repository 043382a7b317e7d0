/*
 * Single-valued association property that keeps its JPA OneToOne or ManyToOne mapping and its
 * JoinColumn or JoinColumns annotations beside the inherited display metadata.
 */
package net.sf.elvono.crud.annotations;

import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import net.sourceforge.renrorex.model.MetaProperty;

/**
 * These four JPA annotations are returned as stored, with no hint or override resolution, and each
 * stays null until its setter runs.
 */
public class BeanSingleAssociationProperty extends BeanAssociationProperty {

    private OneToOne oneToOne;

    private ManyToOne manyToOne;

    private JoinColumn joinColumn;

    private JoinColumns joinColumns;

    public BeanSingleAssociationProperty(String name, Class reference, MetaProperty metaProperty) {
        super(name, reference, metaProperty);
    }

    public void setOneToOne(OneToOne oneToOne) {
        this.oneToOne = oneToOne;
    }

    public OneToOne getOneToOne() {
        return this.oneToOne;
    }

    public void setManyToOne(ManyToOne manyToOne) {
        this.manyToOne = manyToOne;
    }

    public ManyToOne getManyToOne() {
        return this.manyToOne;
    }

    public void setJoinColumn(JoinColumn joinColumn) {
        this.joinColumn = joinColumn;
    }

    public JoinColumn getJoinColumn() {
        return this.joinColumn;
    }

    public void setJoinColumns(JoinColumns joinColumns) {
        this.joinColumns = joinColumns;
    }

    public JoinColumns getJoinColumns() {
        return this.joinColumns;
    }

}
