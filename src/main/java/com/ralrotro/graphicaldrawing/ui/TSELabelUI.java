package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.drawing.TSLabel;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

/**
 * Draws a node, edge or connector label as its text, centered in the label's
 * bounds.
 */
public class TSELabelUI extends TSERectangularUI
{
    /**
     * Returns the label this UI draws.
     */
    public TSLabel getOwnerLabel()
    {
        return (TSLabel) getOwner();
    }

    protected void drawOwner(TSEGraphics g)
    {
        TSLabel label = getOwnerLabel();
        drawText(g, getText(), label.getLocalCenterX(), label.getLocalCenterY());
    }
}
