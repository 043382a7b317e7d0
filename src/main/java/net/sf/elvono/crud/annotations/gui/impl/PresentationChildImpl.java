/*
 * Builds a PresentationChild annotation value in code, for callers that supply their own settings;
 * each setter returns this instance so calls can be chained.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.PresentationChild;

/**
 * Implementation to override default annotation settings.
 */
public class PresentationChildImpl implements PresentationChild {

  /**
   * Starts as a one-element array holding Attributes.DEFAULT.
   */
  private Attributes[] value = { Attributes.DEFAULT };
  private int maxHeaderLenghtWithoutLineBreak = 0;

  @Override
  public Class<? extends Annotation> annotationType() {
    return PresentationChild.class;
  }

  public PresentationChildImpl() {
    //default
  }

  /**
   * Calling this with no arguments stores an empty array, not the one-element default kept by the
   * no-argument constructor.
   */
  public PresentationChildImpl(Attributes... value) {
    this.value = value;
  }

  @Override
  public Attributes[] value() {
    return this.value;
  }

  public PresentationChildImpl setValue(Attributes... value) {
    this.value = value;
    return this;
  }

  @Override
  public int maxHeaderLenghtWithoutLineBreak() {
    return this.maxHeaderLenghtWithoutLineBreak;
  }

  public PresentationChildImpl setMaxHeaderLenghtWithoutLineBreak(int maxHeaderLenghtWithoutLineBreak) {
    this.maxHeaderLenghtWithoutLineBreak = maxHeaderLenghtWithoutLineBreak;
    return this;
  }
}
