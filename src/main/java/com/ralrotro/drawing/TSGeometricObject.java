package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * An object with a place in the drawing. Local values are in the coordinates
 * of its transform graph, the others in world (top-level) coordinates.
 */
public interface TSGeometricObject
{
    default double getBottom()
    {
        return getLocalBottom() + TSDGraph.worldOffsetY(getTransformGraph());
    }

    default TSConstRect getBounds()
    {
        return new TSConstRect(getLeft(), getTop(), getRight(), getBottom());
    }

    default double getLeft()
    {
        return getLocalLeft() + TSDGraph.worldOffsetX(getTransformGraph());
    }

    double getLocalBottom();

    TSConstRect getLocalBounds();

    double getLocalLeft();

    double getLocalRight();

    double getLocalTop();

    default double getRight()
    {
        return getLocalRight() + TSDGraph.worldOffsetX(getTransformGraph());
    }

    default double getTop()
    {
        return getLocalTop() + TSDGraph.worldOffsetY(getTransformGraph());
    }

    /**
     * Returns the graph whose coordinates the local values are given in.
     */
    TSDGraph getTransformGraph();

    /**
     * Tells whether the object touches the given rectangle, in world
     * coordinates.
     */
    default boolean intersects(TSConstRect r)
    {
        return getBounds().intersects(r);
    }

    /**
     * Tells whether the object touches the given rectangle, in local
     * coordinates.
     */
    default boolean locallyIntersects(TSConstRect r)
    {
        return getLocalBounds().intersects(r);
    }
}
