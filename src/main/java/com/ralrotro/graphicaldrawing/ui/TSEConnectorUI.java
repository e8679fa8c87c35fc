package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

/**
 * Draws a connector, the place on a node where edges attach, as a small
 * filled rectangle.
 */
public class TSEConnectorUI extends TSERectangularUI
{
    public TSEConnectorUI()
    {
        defineProperty("fillColor", "#606060");
    }

    protected void drawOwner(TSEGraphics g)
    {
        drawFilledRectangle(g, getColorProperty("fillColor"));
    }
}
