package com.ralrotro.graphicaldrawing;

import com.ralrotro.graph.TSGraphObject;

/**
 * A graph object that is drawn: it has a UI that paints it, and it can be
 * selected and dragged.
 */
public interface TSEObject extends TSGraphObject
{
    /**
     * Returns the UI that draws this object.
     */
    TSEObjectUI getUI();

    /**
     * Sets the UI that draws this object. A UI already drawing another
     * object is cloned first, so no two objects share one.
     */
    void setUI(TSEObjectUI ui);

    boolean isSelected();

    void setSelected(boolean s);

    /**
     * Tells whether this object is being dragged: a tool then paints an image
     * of it while the object itself is hidden.
     */
    boolean isDragged();

    void setDragged(boolean d);
}
