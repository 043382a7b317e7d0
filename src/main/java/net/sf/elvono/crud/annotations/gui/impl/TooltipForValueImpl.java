/*
 * Holds TooltipForValue settings as a mutable object built in code, adding an enable or disable
 * status to the tooltip text, property flag and hidden categories; two shared constants cover the
 * enabled and disabled cases.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.TooltipForValue;
import net.sf.elvono.crud.annotations.gui.Visibilities;

public class TooltipForValueImpl implements TooltipForValue {

  /**
   * Built with the no-argument constructor, so its value is null.
   */
  public final static TooltipForValue ENABLE = new TooltipForValueImpl();

  /**
   * Only setStatus returns this instance, which is what lets this constant be built in one
   * expression; the other setters return void.
   */
  public final static TooltipForValue DISABLED = new TooltipForValueImpl().setStatus(Visibilities.Status.Disable);

  /**
   * Null unless given to the constructor or setValue.
   */
  private String value;
  private boolean property = false;
  private String[] hiddenInCategories = {};
  private Visibilities.Status status = Visibilities.Status.Enable;

  public TooltipForValueImpl(String value) {
    this();
    setValue(value);
  }

  public TooltipForValueImpl() {
    // default c'tor
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String value() {
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isProperty() {
    return property;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] hiddenInCategories() {
    return hiddenInCategories;
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return TooltipForValue.class;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setProperty(boolean property) {
    this.property = property;
  }

  public void setHiddenInCategories(String[] hiddenInCategories) {
    this.hiddenInCategories = hiddenInCategories;
  }

  @Override
  public Visibilities.Status status() {
    return this.status;
  }

  public TooltipForValueImpl setStatus(Visibilities.Status status) {
    this.status = status;
    return this;
  }

}
