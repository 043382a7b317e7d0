/*
 * Holds a formula expression as text, on a column built with ColumnImpl's no-argument constructor,
 * so no JDBC type is passed.
 */
package net.sf.fenrorio.columns;

import net.sf.fenrorio.impl.ColumnImpl;

/**
 * Specify as a formula (ie : meta1 - meta2)
 * 
 */
public class Formula extends ColumnImpl {

    static final long serialVersionUID = -4975196424211713153L;

    private String formula;

    public Formula(String formula) {
        super();
        this.setFormula(formula);
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

}
