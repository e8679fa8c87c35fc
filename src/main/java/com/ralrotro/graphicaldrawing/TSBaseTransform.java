package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.geometry.TSExpTransform;

/**
 * Converts between world coordinates (y up) and device pixels (y down). The
 * mapping is the inherited scale and offset, so the y scale of a
 * world-to-device transform is negative.
 */
public class TSBaseTransform extends TSExpTransform
{
    public TSBaseTransform()
    {
    }

    public TSBaseTransform(double scaleX, double scaleY, double offsetX, double offsetY)
    {
        super(scaleX, scaleY, offsetX, offsetY);
    }

    /**
     * Returns the device x of the world x.
     */
    public int xToDevice(double x)
    {
        return (int) Math.round(transformX(x));
    }

    /**
     * Returns the device y of the world y.
     */
    public int yToDevice(double y)
    {
        return (int) Math.round(transformY(y));
    }

    /**
     * Returns the number of device pixels a world width covers.
     */
    public int widthToDevice(double w)
    {
        return (int) Math.round(w * Math.abs(scaleX));
    }

    /**
     * Returns the number of device pixels a world height covers.
     */
    public int heightToDevice(double h)
    {
        return (int) Math.round(h * Math.abs(scaleY));
    }

    /**
     * Returns the world x shown at the device x.
     */
    public double xToWorld(int x)
    {
        return inverseTransformX(x);
    }

    /**
     * Returns the world y shown at the device y.
     */
    public double yToWorld(int y)
    {
        return inverseTransformY(y);
    }
}
