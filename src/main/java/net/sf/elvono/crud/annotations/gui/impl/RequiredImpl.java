/*
 * Holds Required annotation settings as a mutable, serializable object so they can be set in code;
 * three shared constants cover common cases, built by chaining setters that each return the same
 * instance.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Visibilities;

/**
 * Implementation that allow to override default annotation settings.
 */
public class RequiredImpl implements Required, Serializable{
  private static final long serialVersionUID = 1L;

  /**
   * The constants are typed as Required, so holders see only the read methods; calling a setter
   * needs a cast to RequiredImpl and would then change the instance shared by every user of the
   * constant.
   */
  public final static Required REQUIRED= new RequiredImpl();

  /**
   * Differs from REQUIRED only in displayComboWithEmptyValue being true.
   */
  public final static Required REQUIRED_WITHEMPTYCOMBO= new RequiredImpl().setDisplayComboWithEmptyValue(true);

  public final static Required DISABLED= new RequiredImpl().setStatus(Visibilities.Status.Disable);

  private boolean displayComboWithEmptyValue = false;
  /**
   * Enable unless set; DISABLED swaps in Disable.
   */
  private Visibilities.Status status = Visibilities.Status.Enable;
  private boolean exceptInAdminMode = false;

  @Override
  public Class<? extends Annotation> annotationType() {
    return Required.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean displayComboWithEmptyValue() {
    return displayComboWithEmptyValue;
  }

  public RequiredImpl setDisplayComboWithEmptyValue(boolean displayComboWithEmptyValue) {
    this.displayComboWithEmptyValue = displayComboWithEmptyValue;
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Visibilities.Status status() {
    return status;
  }

  public RequiredImpl setStatus(Visibilities.Status status) {
    this.status = status;
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean exceptInAdminMode() {
    return this.exceptInAdminMode;
  }

  public RequiredImpl setExceptInAdminMode(boolean exceptInAdminMode) {
    this.exceptInAdminMode = exceptInAdminMode;
    return this;
  }

}
