package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * Where an edge end is clipped: an offset from the center of the end node or
 * connector. A state is set once a clipping is known; a fixed one was chosen
 * by the user and is kept when calculated clippings are discarded.
 */
public class EdgeClippingState
{
    private double x;
    private double y;
    private boolean set;
    private boolean fixed;

    /**
     * Creates an unset state.
     */
    public EdgeClippingState()
    {
    }

    public EdgeClippingState(EdgeClippingState other)
    {
        copy(other);
    }

    /**
     * Returns the clipping point for an end whose bounds are given: the
     * center of the bounds moved by the offset; the center alone when unset.
     */
    public TSConstPoint getClippingPoint(TSConstRect r)
    {
        if (!set)
        {
            return r.getCenter();
        }
        return new TSConstPoint(r.getCenterX() + x, r.getCenterY() + y);
    }

    /**
     * Returns the x offset from the end's center.
     */
    public double getX()
    {
        return x;
    }

    /**
     * Returns the y offset from the end's center.
     */
    public double getY()
    {
        return y;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public boolean isSet()
    {
        return set;
    }

    void copy(EdgeClippingState other)
    {
        x = other.x;
        y = other.y;
        set = other.set;
        fixed = other.fixed;
    }

    void assign(double x, double y, boolean fixed)
    {
        this.x = x;
        this.y = y;
        this.set = true;
        this.fixed = fixed;
    }

    void unset()
    {
        x = 0.0;
        y = 0.0;
        set = false;
        fixed = false;
    }
}
