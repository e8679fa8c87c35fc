package com.ralrotro.drawing.geometry;

/**
 * A size that can be created from another size.
 */
public class TSSize extends TSConstSize
{
    /**
     * Creates a zero size.
     */
    protected TSSize()
    {
    }

    public TSSize(TSConstSize s)
    {
        super(s.getWidth(), s.getHeight());
    }

    public TSSize(double w, double h)
    {
        super(w, h);
    }
}
