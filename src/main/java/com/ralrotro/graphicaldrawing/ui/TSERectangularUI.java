package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A UI that draws its owner, a solid object, as its bounds rectangle. A
 * selected owner shows eight grapples, on the corners and the middles of the
 * sides; their codes are bit sets of 1 (top), 2 (bottom), 4 (right) and
 * 8 (left), as the resize tools read them.
 */
public abstract class TSERectangularUI extends TSEAnnotatedUI
{
    private static final int N = 1;
    private static final int S = 2;
    private static final int E = 4;
    private static final int W = 8;

    protected TSERectangularUI()
    {
        defineProperty("lineColor", "#000000");
        defineProperty("lineWidth", "1");
    }

    /**
     * Returns the code of the first grapple of the owner that touches r, in
     * device coordinates, with the owner's local coordinates mapped onto the
     * device by t; 0 when none does. Corners are tested before sides.
     */
    public int getGrappleTouchingBounds(Rectangle r, TSExpTransform t)
    {
        Rectangle b = toDevice(t, getOwnerBounds());
        int left = b.x;
        int right = b.x + b.width;
        int top = b.y;
        int bottom = b.y + b.height;
        int centerX = b.x + b.width / 2;
        int centerY = b.y + b.height / 2;
        int[][] grapples = {
            {left, top, N | W}, {right, top, N | E}, {right, bottom, S | E}, {left, bottom, S | W},
            {centerX, top, N}, {right, centerY, E}, {centerX, bottom, S}, {left, centerY, W}};
        for (int[] grapple : grapples)
        {
            if (grappleAt(grapple[0], grapple[1]).intersects(r))
            {
                return grapple[2];
            }
        }
        return 0;
    }

    /**
     * Returns the owner's bounds in its graph's local coordinates.
     */
    protected TSConstRect getOwnerBounds()
    {
        return ((TSESolidObject) getOwner()).getLocalBounds();
    }

    protected TSConstRect getLocalDrawingBounds()
    {
        return getOwnerBounds();
    }

    /**
     * Draws the bounds rectangle in the line color.
     */
    protected void drawOwnerOutline(TSEGraphics g)
    {
        Rectangle r = toDevice(g.getTSTransform(), getOwnerBounds());
        Stroke stroke = g.getStroke();
        g.setStroke(new BasicStroke((float) getDoubleProperty("lineWidth")));
        g.setColor(getColorProperty("lineColor"));
        g.drawRect(r.x, r.y, r.width, r.height);
        g.setStroke(stroke);
    }

    /**
     * Fills the bounds rectangle and draws its outline.
     */
    protected void drawFilledRectangle(TSEGraphics g, Color fill)
    {
        Rectangle r = toDevice(g.getTSTransform(), getOwnerBounds());
        g.setColor(fill);
        g.fillRect(r.x, r.y, r.width, r.height);
        drawOwnerOutline(g);
    }

    protected void drawGrapples(TSEGraphics g)
    {
        Rectangle b = toDevice(g.getTSTransform(), getOwnerBounds());
        int centerX = b.x + b.width / 2;
        int centerY = b.y + b.height / 2;
        fillGrapple(g, b.x, b.y);
        fillGrapple(g, b.x + b.width, b.y);
        fillGrapple(g, b.x + b.width, b.y + b.height);
        fillGrapple(g, b.x, b.y + b.height);
        fillGrapple(g, centerX, b.y);
        fillGrapple(g, b.x + b.width, centerY);
        fillGrapple(g, centerX, b.y + b.height);
        fillGrapple(g, b.x, centerY);
    }
}
