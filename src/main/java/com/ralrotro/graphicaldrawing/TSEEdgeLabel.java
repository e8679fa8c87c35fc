package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;

/**
 * An edge label of the drawing layer: drawn by a label UI, it takes the size
 * of its text.
 */
public class TSEEdgeLabel extends TSEdgeLabel implements TSESolidObject
{
    private TSEObjectUI ui;
    private boolean selected;
    private boolean dragged;

    public TSEEdgeLabel()
    {
        setUI(new TSELabelUI());
    }

    public TSEObjectUI getUI()
    {
        return ui;
    }

    public void setUI(TSEObjectUI ui)
    {
        this.ui = TSEObjectUI.attach(ui, this);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean s)
    {
        selected = s;
    }

    public boolean isDragged()
    {
        return dragged;
    }

    public void setDragged(boolean d)
    {
        dragged = d;
    }

    /**
     * A label fits its text: both its width and height follow it.
     */
    public int getResizability()
    {
        return 3;
    }

    /**
     * Sets the tag; a label then takes the size of its text in its UI's font.
     */
    public void setTag(Object tag)
    {
        super.setTag(tag);
        setSize(TSEObjectUI.textSize(ui, getText()));
    }

    /**
     * Copies the attributes and a clone of the UI.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        setUI((TSEObjectUI) ((TSEEdgeLabel) source).ui.clone());
    }
}
