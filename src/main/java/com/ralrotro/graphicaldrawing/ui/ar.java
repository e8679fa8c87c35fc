package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.Rectangle;

/**
 * Draws a path node, a bend of an edge. The bend itself is a corner of the
 * edge's line, so only a selected bend shows: as one grapple on its center,
 * whose code is 16.
 */
public class ar extends TSEObjectUI
{
    private static final int CENTER_GRAPPLE = 16;

    /**
     * Returns 16 when the bend's grapple touches r, in device coordinates,
     * with the bend's local coordinates mapped onto the device by t; 0
     * otherwise.
     */
    public int getGrappleTouchingBounds(Rectangle r, TSExpTransform t)
    {
        TSEPNode bend = (TSEPNode) getOwner();
        Rectangle grapple = grappleAt(t.transformX(bend.getLocalCenterX()), t.transformY(bend.getLocalCenterY()));
        return grapple.intersects(r) ? CENTER_GRAPPLE : 0;
    }

    protected void drawOwner(TSEGraphics g)
    {
    }

    protected void drawOwnerOutline(TSEGraphics g)
    {
    }

    protected void drawGrapples(TSEGraphics g)
    {
        TSEPNode bend = (TSEPNode) getOwner();
        fillGrapple(g, g.getTSTransform().transformX(bend.getLocalCenterX()),
            g.getTSTransform().transformY(bend.getLocalCenterY()));
    }

    protected TSConstRect getLocalDrawingBounds()
    {
        return ((TSEPNode) getOwner()).getLocalBounds();
    }
}
