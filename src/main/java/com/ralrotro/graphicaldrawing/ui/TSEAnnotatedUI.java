package com.ralrotro.graphicaldrawing.ui;

import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * A UI that shows the owner's text, its tag, in a font of the world: the font
 * size is given at zoom 1 and grows with the zoom. The text is centered on the
 * owner's center moved by the text offset.
 */
public abstract class TSEAnnotatedUI extends TSEObjectUI
{
    protected TSEAnnotatedUI()
    {
        defineProperty("font", "Dialog-PLAIN-12");
        defineProperty("textColor", "#000000");
        defineProperty("textOffsetX", "0");
        defineProperty("textOffsetY", "0");
    }

    /**
     * Returns the text font at the zoom of t.
     */
    public Font getScaledFont(TSTransform t)
    {
        Font font = Font.decode(getStringProperty("font"));
        return font.deriveFont((float) (font.getSize2D() * Math.abs(t.getScaleX())));
    }

    /**
     * Returns the world x distance from the owner's center to the center of
     * its text.
     */
    public double getTextOffsetX()
    {
        return getDoubleProperty("textOffsetX");
    }

    /**
     * Returns the world y distance from the owner's center to the center of
     * its text.
     */
    public double getTextOffsetY()
    {
        return getDoubleProperty("textOffsetY");
    }

    /**
     * Returns the owner's text: its tag as a string, or null without a tag.
     */
    protected String getText()
    {
        Object tag = getOwner().getTag();
        return tag == null ? null : tag.toString();
    }

    /**
     * Draws the text, one line per line of text, centered on the local point
     * (x, y) moved by the text offset.
     */
    protected void drawText(TSEGraphics g, String text, double x, double y)
    {
        if (text == null || text.isEmpty())
        {
            return;
        }
        TSTransform t = g.getTSTransform();
        Font font = getScaledFont(t);
        FontMetrics metrics = g.getFontMetrics(font);
        g.setFont(font);
        g.setColor(getColorProperty("textColor"));
        String[] lines = text.split("\n");
        int centerX = t.xToDevice(x + getTextOffsetX());
        int top = t.yToDevice(y + getTextOffsetY()) - lines.length * metrics.getHeight() / 2;
        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], centerX - metrics.stringWidth(lines[i]) / 2,
                top + i * metrics.getHeight() + metrics.getAscent());
        }
    }
}
