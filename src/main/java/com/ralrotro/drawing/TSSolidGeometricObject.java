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

    TSConstPoint getCenter();

    double getCenterX();

    double getCenterY();

    TSConstPoint getLocalCenter();

    double getLocalCenterX();

    double getLocalCenterY();

    TSConstSize getLocalSize();

    /**
     * Moves the center to the given world point.
     */
    void setCenter(TSConstPoint p);

    void setCenter(double x, double y);

    void setLocalBounds(TSConstRect r);

    void setLocalBounds(double left, double bottom, double right, double top);

    void setLocalCenter(TSConstPoint p);

    void setLocalCenter(double x, double y);

    void setLocalSize(double w, double h);
}
