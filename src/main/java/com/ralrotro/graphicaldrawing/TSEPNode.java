package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSPNode;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.ui.ar;

/**
 * A path node, a bend of an edge, of the drawing layer: drawn by a bend UI.
 */
public class TSEPNode extends TSPNode implements TSESolidObject
{
    private TSEObjectUI ui;
    private boolean selected;
    private boolean dragged;

    public TSEPNode()
    {
        setUI(new ar());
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
     * Copies the attributes and a clone of the UI.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        setUI((TSEObjectUI) ((TSEPNode) source).ui.clone());
    }
}
