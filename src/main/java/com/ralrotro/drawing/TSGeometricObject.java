package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * An object with a place in the drawing. Local values are in the coordinates
 * of its transform graph, the others in world (top-level) coordinates.
 */
public interface TSGeometricObject
{
    double getBottom();

    TSConstRect getBounds();

    double getLeft();

    double getLocalBottom();

    TSConstRect getLocalBounds();

    double getLocalLeft();

    double getLocalRight();

    double getLocalTop();

    double getRight();

    double getTop();

    /**
     * Returns the graph whose coordinates the local values are given in.
     */
    TSDGraph getTransformGraph();

    /**
     * Tells whether the object touches the given rectangle, in world
     * coordinates.
     */
    boolean intersects(TSConstRect r);

    /**
     * Tells whether the object touches the given rectangle, in local
     * coordinates.
     */
    boolean locallyIntersects(TSConstRect r);
}
