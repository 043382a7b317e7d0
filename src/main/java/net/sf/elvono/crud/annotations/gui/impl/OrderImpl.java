/*
 * Code-built Order annotation: the order value is fixed by the constructor, while the x position,
 * width and height start as 0, 1 and 1 and can be changed through setters that return this.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sourceforge.valvovio.annotations.Order;

public class OrderImpl implements Order
{
    @Override
    public Class<? extends Annotation> annotationType() {
        return Order.class;
    }

    public OrderImpl(final int value)
    {
        this.value = value;
    }
    /**
     * Final, so the order value cannot change after construction; a different order needs a new
     * instance.
     */
    private final int value;

    @Override
    public int value() {
        return value;
    }

    /**
     * Defaults: x 0 and width and height 1, so an instance that only gets an order value occupies
     * a single cell.
     */
    private int x = 0;

    @Override
    public int x() {
        return x;
    }

    /**
     * Returns this, for example new OrderImpl(3).setX(1).setWidth(2) for order 3 placed at x 1 and
     * spanning two cells.
     */
    public OrderImpl setX(int x)
    {
        this.x = x;
        return this;
    }
    
    private int width = 1;

    @Override
    public int width() {
        return width;
    }

    public OrderImpl setWidth(int width)
    {
        this.width = width;
        return this;
    }
    
    private int height = 1;
    
    @Override
    public int height() {
        return height;
    }

    public OrderImpl setHeight(int height)
    {
        this.height = height;
        return this;
    }
}
