package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;

import java.awt.Rectangle;

/**
 * The transform of a canvas: it maps world coordinates onto the device and
 * knows the device rectangle it is shown in, hence the world rectangle that is
 * visible.
 */
public class TSTransform extends TSBaseTransform
{
    private final Rectangle deviceBounds = new Rectangle();

    /**
     * Creates a transform that shows the world point (worldLeft, worldTop) at
     * device (0, 0), with scaleX and scaleY device pixels per world unit. The
     * device bounds are empty until {@link #setDeviceBounds} is called.
     */
    public TSTransform(double worldLeft, double worldTop, double scaleX, double scaleY)
    {
        super(scaleX, -scaleY, -worldLeft * scaleX, worldTop * scaleY);
    }

    /**
     * Returns the transform that first applies e, which maps a nested graph's
     * local coordinates into the main display graph, then t. Drawing through
     * it puts local coordinates at their place on the device.
     */
    public static TSTransform compose(TSTransform t, TSExpTransform e)
    {
        TSTransform result = new TSTransform(0, 0, 1, 1);
        result.copy(t);
        result.setScale(t.getScaleX() * e.getScaleX(), t.getScaleY() * e.getScaleY());
        result.setOffsetX(t.getScaleX() * e.getOffsetX() + t.getOffsetX());
        result.setOffsetY(t.getScaleY() * e.getOffsetY() + t.getOffsetY());
        return result;
    }

    /**
     * Makes this transform equal to t.
     */
    public void copy(TSTransform t)
    {
        setScale(t.getScaleX(), t.getScaleY());
        setOffsetX(t.getOffsetX());
        setOffsetY(t.getOffsetY());
        deviceBounds.setBounds(t.deviceBounds);
    }

    /**
     * Returns a copy of the device rectangle.
     */
    public Rectangle getDeviceBounds()
    {
        return new Rectangle(deviceBounds);
    }

    /**
     * Sets the device rectangle, usually the bounds of the canvas component.
     */
    public void setDeviceBounds(Rectangle r)
    {
        deviceBounds.setBounds(r);
    }

    /**
     * Returns the world rectangle visible in the device rectangle.
     */
    public TSConstRect getWorldBounds()
    {
        return new TSConstRect(
            xToWorld(deviceBounds.x), yToWorld(deviceBounds.y),
            xToWorld(deviceBounds.x + deviceBounds.width), yToWorld(deviceBounds.y + deviceBounds.height));
    }

    /**
     * Moves the visible world by (dx, dy): the world point that was shown at a
     * device pixel is shown there afterwards plus (dx, dy). Drawing an object
     * at p then shows it where p - (dx, dy) was.
     */
    public void moveWorldBy(double dx, double dy)
    {
        setOffsetX(getOffsetX() - dx * getScaleX());
        setOffsetY(getOffsetY() - dy * getScaleY());
    }
}
