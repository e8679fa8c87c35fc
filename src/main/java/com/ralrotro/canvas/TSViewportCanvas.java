package com.ralrotro.canvas;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSTransform;

/**
 * A canvas that shows a part of the world through a transform, and can zoom and scroll.
 */
public interface TSViewportCanvas extends TSCanvas
{
    /**
     * Zooms and scrolls so that the whole displayed graph is visible.
     *
     * @param repaintNow <code>true</code> to repaint at once, <code>false</code> to leave the
     *        repaint to the event queue.
     */
    void fitInCanvas(boolean repaintNow);

    /**
     * Zooms and scrolls so that the given world rectangle is visible and centered.
     *
     * @param r the world rectangle to show.
     * @param repaintNow <code>true</code> to repaint at once, <code>false</code> to leave the
     *        repaint to the event queue.
     */
    void fitRectInCanvas(TSConstRect r, boolean repaintNow);

    /**
     * Returns the height of the canvas in device pixels.
     */
    int getHeight();

    /**
     * Returns the transform between world and device coordinates.
     */
    TSTransform getTransform();

    /**
     * Returns the width of the canvas in device pixels.
     */
    int getWidth();
}
