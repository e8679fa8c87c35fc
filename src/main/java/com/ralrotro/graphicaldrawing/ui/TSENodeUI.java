package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.Rectangle;

/**
 * Draws a node as a filled rectangle with its text in the middle. An
 * expanded node shows only its frame, as its nested graph is drawn inside it.
 * A node with hidden incident edges carries a hide mark in its upper right
 * corner.
 */
public class TSENodeUI extends TSERectangularUI
{
    private boolean hideMark;

    public TSENodeUI()
    {
        defineProperty("fillColor", "#DCE6F5");
    }

    /**
     * Returns the node this UI draws.
     */
    public TSENode getOwnerNode()
    {
        return (TSENode) getOwner();
    }

    /**
     * Sets the hide mark when the node has incident edges that are hidden,
     * and clears it otherwise.
     */
    public void updateHideMark()
    {
        hideMark = hasHiddenEdges(getOwnerNode());
    }

    /**
     * Tells whether an edge at the node lies in a hide graph.
     */
    private static boolean hasHiddenEdges(TSENode node)
    {
        for (Object edge : node.buildInOutEdges(2))
        {
            if (((TSEdge) edge).getOwnerGraph().isHideGraph())
            {
                return true;
            }
        }
        return false;
    }

    protected void drawOwner(TSEGraphics g)
    {
        TSENode node = getOwnerNode();
        if (node.isExpanded())
        {
            drawOwnerOutline(g);
            return;
        }
        drawFilledRectangle(g, getColorProperty("fillColor"));
        drawText(g, getText(), node.getLocalCenterX(), node.getLocalCenterY());
        if (hideMark)
        {
            Rectangle r = toDevice(g.getTSTransform(), node.getLocalBounds());
            int size = GRAPPLE_SIZE;
            int x = r.x + r.width - size - 2;
            int y = r.y + 2;
            g.setColor(getColorProperty("lineColor"));
            g.drawLine(x, y + size / 2, x + size - 1, y + size / 2);
            g.drawLine(x + size / 2, y, x + size / 2, y + size - 1);
        }
    }
}
