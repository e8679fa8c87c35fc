package com.ralrotro.drawing.geometry;

/**
 * A transform made of a scale and a translation on each axis:
 * <pre>
 *     x' = x * scaleX + offsetX
 *     y' = y * scaleY + offsetY
 * </pre>
 * It maps a nested graph's local coordinates into its parent graph (both y up,
 * positive scales), or world coordinates onto the device (zoom, scroll). World
 * y grows upward and device y, as in AWT, grows downward, so a world-to-device
 * transform has a negative y scale.
 */
public class TSExpTransform
{
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected double offsetX;
    protected double offsetY;

    /**
     * Creates the identity transform.
     */
    public TSExpTransform()
    {
    }

    public TSExpTransform(double scaleX, double scaleY, double offsetX, double offsetY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public TSExpTransform(TSExpTransform t)
    {
        this(t.scaleX, t.scaleY, t.offsetX, t.offsetY);
    }

    public double getScaleX()
    {
        return scaleX;
    }

    public double getScaleY()
    {
        return scaleY;
    }

    public void setScale(double scaleX, double scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public double getOffsetX()
    {
        return offsetX;
    }

    public double getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetX(double x)
    {
        offsetX = x;
    }

    public void setOffsetY(double y)
    {
        offsetY = y;
    }

    public double transformX(double x)
    {
        return x * scaleX + offsetX;
    }

    public double transformY(double y)
    {
        return y * scaleY + offsetY;
    }

    public double inverseTransformX(double x)
    {
        return (x - offsetX) / scaleX;
    }

    public double inverseTransformY(double y)
    {
        return (y - offsetY) / scaleY;
    }

    /**
     * Transforms the rectangle in place; its edges are sorted again, so a
     * flipped axis still gives left &lt;= right and bottom &lt;= top.
     */
    public void transformRect(TSRect r)
    {
        setEdges(r, transformX(r.getLeft()), transformY(r.getTop()),
            transformX(r.getRight()), transformY(r.getBottom()));
    }

    /**
     * Maps the rectangle back in place.
     */
    public void inverseTransformRect(TSRect r)
    {
        setEdges(r, inverseTransformX(r.getLeft()), inverseTransformY(r.getTop()),
            inverseTransformX(r.getRight()), inverseTransformY(r.getBottom()));
    }

    private static void setEdges(TSRect r, double x1, double y1, double x2, double y2)
    {
        r.setLeft(Math.min(x1, x2));
        r.setRight(Math.max(x1, x2));
        r.setBottom(Math.min(y1, y2));
        r.setTop(Math.max(y1, y2));
    }

    public String toString()
    {
        return "[scale=(" + scaleX + ", " + scaleY + "), offset=(" + offsetX + ", " + offsetY + ")]";
    }
}
