package com.ralrotro.graphicaldrawing;

import java.awt.Color;

/**
 * A color of the drawing layer, such as the line color of an edge UI.
 */
public class TSEColor
{
    private final Color color;

    public TSEColor(Color color)
    {
        this.color = color;
    }

    /**
     * Returns the AWT color to paint with.
     */
    public Color getColor()
    {
        return color;
    }
}
