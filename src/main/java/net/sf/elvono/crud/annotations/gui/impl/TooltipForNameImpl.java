/*
 * Holds TooltipForName settings as a mutable object built in code; the constructor requires the
 * text, while the property flag and hidden categories keep their defaults of false and an empty
 * array until set.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.TooltipForName;

public class TooltipForNameImpl implements TooltipForName {

  private String value;
  private boolean property = false;
  private String[] hiddenInCategories = {};

  public TooltipForNameImpl(String value) {
    super();
    setValue(value);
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
    return TooltipForName.class;
  }

  /**
   * Returns void, so unlike the setters on the sibling classes these calls cannot be chained.
   */
  public void setValue(String value) {
    this.value = value;
  }

  public void setProperty(boolean property) {
    this.property = property;
  }

  public void setHiddenInCategories(String[] hiddenInCategories) {
    this.hiddenInCategories = hiddenInCategories;
  }

}
