package com.ralrotro.drawing.geometry;

/**
 * A rectangle whose edges can be changed.
 */
public class TSRect extends TSConstRect
{
    /**
     * Creates a zero-size rectangle at the origin; it is empty and its center
     * is (0, 0).
     */
    public TSRect()
    {
    }

    public TSRect(TSConstPoint a, TSConstPoint b)
    {
        super(a, b);
    }

    public TSRect(TSConstRect r)
    {
        super(r);
    }

    /**
     * Creates a rectangle from two opposite corners, in either order.
     */
    public TSRect(double left, double top, double right, double bottom)
    {
        super(left, top, right, bottom);
    }

    public void setLeft(double v)
    {
        left = v;
    }

    public void setRight(double v)
    {
        right = v;
    }

    public void setBottom(double v)
    {
        bottom = v;
    }

    public void setTop(double v)
    {
        top = v;
    }

    /**
     * Grows this rectangle to hold the point.
     */
    public void merge(TSConstPoint p)
    {
        left = Math.min(left, p.getX());
        right = Math.max(right, p.getX());
        bottom = Math.min(bottom, p.getY());
        top = Math.max(top, p.getY());
    }

    /**
     * Grows this rectangle to the union of itself and r.
     */
    public void merge(TSConstRect r)
    {
        left = Math.min(left, r.getLeft());
        right = Math.max(right, r.getRight());
        bottom = Math.min(bottom, r.getBottom());
        top = Math.max(top, r.getTop());
    }
}
