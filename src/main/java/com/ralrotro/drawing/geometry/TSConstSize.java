/*
 * Holds a width and height pair that callers read through getters, compare by exact double values
 * and print as [w x h].
 */
package com.ralrotro.drawing.geometry;

/**
 * A width and height, also used as a displacement (dx, dy).
 */
public class TSConstSize
{
    protected double width;
    protected double height;

    /**
     * Creates a zero size.
     */
    protected TSConstSize()
    {
    }

    public TSConstSize(double w, double h)
    {
        width = w;
        height = h;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public boolean equals(Object o)
    {
        // A null argument fails this test too.
        if (!(o instanceof TSConstSize))
        {
            return false;
        }
        TSConstSize s = (TSConstSize)o;
        // Any subclass, such as TSSize, equals a size with the same width and height.
        return width == s.width && height == s.height;
    }

    public int hashCode()
    {
        // Weighting width by 31 keeps swapped sizes such as 2 x 3 and 3 x 2 from always sharing a
        // hash.
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    public String toString()
    {
        return "[" + width + " x " + height + "]";
    }
}
