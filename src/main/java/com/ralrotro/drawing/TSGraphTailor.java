package com.ralrotro.drawing;

/**
 * The margins of a graph: the space between its contents and its bounds. The
 * original margins are those set by the user; setting a margin sets its
 * original value too. Resizing an expanded node changes only the current
 * margins of its child graph.
 */
public class TSGraphTailor
{
    private static final double DEFAULT_MARGIN = 10.0;

    private double left = DEFAULT_MARGIN;
    private double right = DEFAULT_MARGIN;
    private double bottom = DEFAULT_MARGIN;
    private double top = DEFAULT_MARGIN;
    private double originalLeft = DEFAULT_MARGIN;
    private double originalRight = DEFAULT_MARGIN;
    private double originalBottom = DEFAULT_MARGIN;
    private double originalTop = DEFAULT_MARGIN;

    public double getLeftMargin()
    {
        return left;
    }

    public double getRightMargin()
    {
        return right;
    }

    public double getBottomMargin()
    {
        return bottom;
    }

    public double getTopMargin()
    {
        return top;
    }

    public double getOriginalLeftMargin()
    {
        return originalLeft;
    }

    public double getOriginalRightMargin()
    {
        return originalRight;
    }

    public double getOriginalBottomMargin()
    {
        return originalBottom;
    }

    public double getOriginalTopMargin()
    {
        return originalTop;
    }

    public void setLeftMargin(double m)
    {
        left = m;
        originalLeft = m;
    }

    public void setRightMargin(double m)
    {
        right = m;
        originalRight = m;
    }

    public void setBottomMargin(double m)
    {
        bottom = m;
        originalBottom = m;
    }

    public void setTopMargin(double m)
    {
        top = m;
        originalTop = m;
    }

    public void setOriginalLeftMargin(double m)
    {
        originalLeft = m;
    }

    public void setOriginalRightMargin(double m)
    {
        originalRight = m;
    }

    public void setOriginalBottomMargin(double m)
    {
        originalBottom = m;
    }

    public void setOriginalTopMargin(double m)
    {
        originalTop = m;
    }

    /**
     * Sets the current margins, leaving the original ones.
     */
    void assignMargins(double left, double bottom, double right, double top)
    {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    void copy(TSGraphTailor other)
    {
        left = other.left;
        right = other.right;
        bottom = other.bottom;
        top = other.top;
        originalLeft = other.originalLeft;
        originalRight = other.originalRight;
        originalBottom = other.originalBottom;
        originalTop = other.originalTop;
    }
}
