package com.ralrotro.drawing.geometry;

/**
 * A point that can be moved.
 */
public class TSPoint extends TSConstPoint
{
    /**
     * Creates a point at the origin.
     */
    public TSPoint()
    {
    }

    public TSPoint(TSConstPoint p)
    {
        super(p);
    }

    public TSPoint(double x, double y)
    {
        super(x, y);
    }

    public void setLocation(TSConstPoint p)
    {
        setLocation(p.getX(), p.getY());
    }

    public void setLocation(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves this point by the width and height of the given size.
     */
    public void moveBy(TSConstSize s)
    {
        x += s.getWidth();
        y += s.getHeight();
    }
}
