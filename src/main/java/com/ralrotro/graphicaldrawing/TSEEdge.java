package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;

/**
 * An edge of the drawing layer: drawn by an edge UI, selectable and
 * draggable.
 */
public class TSEEdge extends TSDEdge implements TSEObject
{
    private TSEObjectUI ui;
    private boolean selected;
    private boolean dragged;

    public TSEEdge()
    {
        setUI(new TSEEdgeUI());
    }

    public TSEEdgeUI getEdgeUI()
    {
        return (TSEEdgeUI) ui;
    }

    /**
     * Selects or deselects the edge's labels.
     */
    public void setLabelsSelected(boolean s)
    {
        for (Object label : labels())
        {
            ((TSEObject) label).setSelected(s);
        }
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
     * Copies the edge's attributes and a clone of its UI.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        setUI((TSEObjectUI) ((TSEEdge) source).ui.clone());
    }
}
