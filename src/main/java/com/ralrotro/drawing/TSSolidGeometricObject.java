package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;

/**
 * A geometric object with a center and a size: node, bend, connector, label.
 * The set methods notify (bounds of the graph, dependent objects); the assign
 * methods only change the value.
 */
public interface TSSolidGeometricObject extends TSGeometricObject
{
    /**
     * Moves the center, in local coordinates, without any notification.
     */
    void assignCenter(double x, double y);

    default TSConstPoint getCenter()
    {
        return new TSConstPoint(getCenterX(), getCenterY());
    }

    default double getCenterX()
    {
        return getLocalCenterX() + TSDGraph.worldOffsetX(getTransformGraph());
    }

    default double getCenterY()
    {
        return getLocalCenterY() + TSDGraph.worldOffsetY(getTransformGraph());
    }

    default TSConstPoint getLocalCenter()
    {
        return new TSConstPoint(getLocalCenterX(), getLocalCenterY());
    }

    double getLocalCenterX();

    double getLocalCenterY();

    TSConstSize getLocalSize();

    default double getLocalLeft()
    {
        return getLocalCenterX() - getLocalSize().getWidth() / 2.0;
    }

    default double getLocalRight()
    {
        return getLocalCenterX() + getLocalSize().getWidth() / 2.0;
    }

    default double getLocalBottom()
    {
        return getLocalCenterY() - getLocalSize().getHeight() / 2.0;
    }

    default double getLocalTop()
    {
        return getLocalCenterY() + getLocalSize().getHeight() / 2.0;
    }

    default TSConstRect getLocalBounds()
    {
        return new TSConstRect(getLocalLeft(), getLocalTop(), getLocalRight(), getLocalBottom());
    }

    /**
     * Moves the center to the given world point.
     */
    default void setCenter(TSConstPoint p)
    {
        setCenter(p.getX(), p.getY());
    }

    /**
     * Moves the center to the given world point.
     */
    default void setCenter(double x, double y)
    {
        TSDGraph graph = getTransformGraph();
        setLocalCenter(x - TSDGraph.worldOffsetX(graph), y - TSDGraph.worldOffsetY(graph));
    }

    default void setLocalBounds(TSConstRect r)
    {
        setLocalBounds(r.getLeft(), r.getBottom(), r.getRight(), r.getTop());
    }

    void setLocalBounds(double left, double bottom, double right, double top);

    default void setLocalCenter(TSConstPoint p)
    {
        setLocalCenter(p.getX(), p.getY());
    }

    void setLocalCenter(double x, double y);

    void setLocalSize(double w, double h);
}
