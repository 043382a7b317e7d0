/*
 * Holds Size annotation settings as a mutable object so a caller can build one in code; fields
 * start at zero, an empty int array and Enable, and the constructors or chained setters replace
 * them, each setter returning the same instance.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;

/**
 * Implementation that allow us to override annotation default settings.
 */
public final class SizeImpl implements Size {

  /**
   * Empty unless set; value() returns this same array rather than a copy.
   */
  private int[] value = {};
  private int maxLenght = 0;
  private int widthEm = 0;
  private int heightEm = 0;
  private Visibilities.Status status = Visibilities.Status.Enable;

  /**
   * Default implementation to override some annotation settings
   */
  public SizeImpl() {
    // don't remove default constructor
  }

  /**
   * Stores each argument as given, the array by reference.
   */
  public SizeImpl(int[] value, int maxLenght, int widthEm, int heightEm, Visibilities.Status status) {
    super();
    this.value = value;
    this.maxLenght = maxLenght;
    this.widthEm = widthEm;
    this.heightEm = heightEm;
    this.status = status;
  }

  /**
   * Only the status changes; the sizes keep their zero and empty defaults, e.g. new
   * SizeImpl(Visibilities.Status.Disable) has maxLenght 0 and a value array of length 0.
   */
  public SizeImpl(Visibilities.Status status) {
    super();
   
    this.status = status;
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return Size.class;
  }

  @Override
  public int[] value() {
    return this.value;
  }

  @Override
  public int maxLenght() {
    return this.maxLenght;
  }

  @Override
  public int widthEm() {
    return this.widthEm;
  }

  @Override
  public int heightEm() {
    return heightEm;
  }

  @Override
  public Visibilities.Status status() {
    return this.status;
  }

  public SizeImpl setValue(int[] value) {
    this.value = value;
    return this;
  }

  public SizeImpl setMaxLenght(int maxLenght) {
    this.maxLenght = maxLenght;
    return this;
  }

  public SizeImpl setWidthEm(int widthEm) {
    this.widthEm = widthEm;
    return this;
  }

  public SizeImpl setHeightEm(int heightEm) {
    this.heightEm = heightEm;
    return this;
  }

  public SizeImpl setStatus(Visibilities.Status status) {
    this.status = status;
    return this;
  }


}
