package com.ralrotro.drawing.geometry;

/**
 * A point in world coordinates (y grows upward) that cannot be changed
 * through this type.
 */
public class TSConstPoint
{
    protected double x;
    protected double y;

    /**
     * Creates a point at the origin.
     */
    protected TSConstPoint()
    {
    }

    /**
     * Creates a copy of the given point.
     */
    public TSConstPoint(TSConstPoint p)
    {
        this(p.x, p.y);
    }

    /**
     * Creates a point at the given coordinates.
     */
    public TSConstPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    /**
     * Returns the euclidean distance from this point to (x, y).
     */
    public double distance(double x, double y)
    {
        return Math.hypot(this.x - x, this.y - y);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof TSConstPoint))
        {
            return false;
        }
        TSConstPoint p = (TSConstPoint)o;
        return x == p.x && y == p.y;
    }

    public int hashCode()
    {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    public String toString()
    {
        return "(" + x + ", " + y + ")";
    }
}
