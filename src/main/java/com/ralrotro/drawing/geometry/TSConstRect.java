package com.ralrotro.drawing.geometry;

/**
 * An axis-aligned rectangle in world coordinates, where y grows upward: left
 * is at most right and bottom is at most top. Edges belong to the rectangle.
 */
public class TSConstRect
{
    protected double left;
    protected double bottom;
    protected double right;
    protected double top;

    /**
     * Creates a zero-size rectangle at the origin; it is empty.
     */
    protected TSConstRect()
    {
    }

    /**
     * Creates the smallest rectangle holding both points.
     */
    public TSConstRect(TSConstPoint a, TSConstPoint b)
    {
        this(a.getX(), a.getY(), b.getX(), b.getY());
    }

    public TSConstRect(TSConstRect r)
    {
        left = r.left;
        bottom = r.bottom;
        right = r.right;
        top = r.top;
    }

    /**
     * Creates a rectangle from two opposite corners, (left, top) and
     * (right, bottom). The corners may come in either order on each axis; the
     * smaller x becomes left and the smaller y becomes bottom.
     */
    public TSConstRect(double left, double top, double right, double bottom)
    {
        this.left = Math.min(left, right);
        this.right = Math.max(left, right);
        this.bottom = Math.min(top, bottom);
        this.top = Math.max(top, bottom);
    }

    public double getLeft()
    {
        return left;
    }

    public double getRight()
    {
        return right;
    }

    public double getBottom()
    {
        return bottom;
    }

    public double getTop()
    {
        return top;
    }

    public double getWidth()
    {
        return right - left;
    }

    public double getHeight()
    {
        return top - bottom;
    }

    public double getCenterX()
    {
        return (left + right) / 2.0;
    }

    public double getCenterY()
    {
        return (bottom + top) / 2.0;
    }

    public TSConstPoint getCenter()
    {
        return new TSConstPoint(getCenterX(), getCenterY());
    }

    /**
     * Tells whether this rectangle has no area.
     */
    public boolean isEmpty()
    {
        return getWidth() <= 0.0 || getHeight() <= 0.0;
    }

    /**
     * Tells whether the point lies inside this rectangle or on its edges.
     */
    public boolean contains(TSConstPoint p)
    {
        return p.getX() >= left && p.getX() <= right &&
            p.getY() >= bottom && p.getY() <= top;
    }

    /**
     * Tells whether the two rectangles share at least one point; rectangles
     * that only touch along an edge or a corner intersect.
     */
    public boolean intersects(TSConstRect r)
    {
        return left <= r.right && r.left <= right &&
            bottom <= r.top && r.bottom <= top;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof TSConstRect))
        {
            return false;
        }
        TSConstRect r = (TSConstRect)o;
        return left == r.left && bottom == r.bottom && right == r.right && top == r.top;
    }

    public int hashCode()
    {
        int h = Double.hashCode(left);
        h = h * 31 + Double.hashCode(bottom);
        h = h * 31 + Double.hashCode(right);
        return h * 31 + Double.hashCode(top);
    }

    public String toString()
    {
        return "[left=" + left + ", bottom=" + bottom + ", right=" + right + ", top=" + top + "]";
    }
}
