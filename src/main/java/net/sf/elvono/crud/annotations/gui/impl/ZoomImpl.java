/*
 * Runtime implementation of the Zoom annotation interface; its element methods return fields that
 * start at fixed values. Only setStatus returns this; the other setters return void and cannot be
 * chained. status starts null, so the ZOOM preset and any plain new ZoomImpl report a null status
 * until setStatus is called.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Visibilities.Status;
import net.sf.elvono.crud.annotations.gui.Zoom;

public class ZoomImpl implements Zoom {

    static public final Zoom ZOOM = new ZoomImpl();
    /**
     * The only preset with a status. Chaining works here because setStatus is the one setter that
     * returns the instance.
     */
    static public final Zoom DISABLED = new ZoomImpl().setStatus(Status.Disable);

    // Default implementation (except status which has no default)

    private boolean inList = true;
    private boolean inView = true;
    private boolean onSelection = true;
    private boolean editDirectly = false;
    private String useChildCategory = "";

    private Status status;

    @Override
    public Class<? extends Annotation> annotationType() {
        return Zoom.class;
    }

    @Override
    public boolean inList() {
        return inList;
    }

    @Override
    public boolean inView() {
        return inView;
    }

    @Override
    public boolean onSelection() {
        return onSelection;
    }

    @Override
    public boolean editDirectly() {
        return editDirectly;
    }

    @Override
    public String useChildCategory() {
        return useChildCategory;
    }

    @Override
    public Status status() {
        return status;
    }

    /**
     * Returns void, so it must be called as a separate statement rather than chained after
     * setStatus.
     */
    public void setInList(boolean inList) {
        this.inList = inList;
    }

    public void setInView(boolean inView) {
        this.inView = inView;
    }

    public void setOnSelection(boolean onSelection) {
        this.onSelection = onSelection;
    }

    public void setEditDirectly(boolean editDirectly) {
        this.editDirectly = editDirectly;
    }

    public void setUseChildCategory(String useChildCategory) {
        this.useChildCategory = useChildCategory;
    }

    public ZoomImpl setStatus(Status status) {
        this.status = status;
        return this;
    }

}
