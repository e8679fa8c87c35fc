package com.ralrotro.drawing.geometry;

/**
 * The outline of a node or connector in its graph's local coordinates, used
 * to clip edges: a rectangle.
 */
public class TSShape
{
    private final TSConstRect bounds;

    /**
     * Creates the rectangular shape filling the given bounds.
     */
    public TSShape(TSConstRect bounds)
    {
        this.bounds = new TSConstRect(bounds);
    }

    public TSConstRect getBounds()
    {
        return bounds;
    }

    /**
     * Tells whether the point lies inside the shape or on its outline.
     */
    public boolean contains(TSConstPoint p)
    {
        return bounds.contains(p);
    }

    /**
     * Returns the point where the segment from (x1, y1) to (x2, y2) crosses
     * the outline: where it leaves the shape when it starts inside, where it
     * enters it otherwise. Returns null when the segment does not cross the
     * outline.
     */
    public TSConstPoint intersection(double x1, double y1, double x2, double y2)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - bounds.getLeft(), bounds.getRight() - x1,
            y1 - bounds.getBottom(), bounds.getTop() - y1};
        double tEnter = 0.0;
        double tLeave = 1.0;
        for (int i = 0; i < 4; i++)
        {
            if (p[i] == 0.0)
            {
                if (q[i] < 0.0)
                {
                    return null;
                }
            }
            else
            {
                double t = q[i] / p[i];
                if (p[i] < 0.0)
                {
                    tEnter = Math.max(tEnter, t);
                }
                else
                {
                    tLeave = Math.min(tLeave, t);
                }
            }
        }
        if (tEnter > tLeave)
        {
            return null;
        }
        double t;
        if (contains(new TSConstPoint(x1, y1)))
        {
            if (tLeave >= 1.0 && contains(new TSConstPoint(x2, y2)))
            {
                return null;
            }
            t = tLeave;
        }
        else
        {
            t = tEnter;
        }
        return new TSConstPoint(x1 + t * dx, y1 + t * dy);
    }
}
