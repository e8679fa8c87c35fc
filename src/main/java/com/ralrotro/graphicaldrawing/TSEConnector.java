package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.ui.TSEConnectorUI;

/**
 * A connector of the drawing layer, where edges attach to a node: drawn by a
 * connector UI.
 */
public class TSEConnector extends TSConnector implements TSESolidObject
{
    private TSEObjectUI ui;
    private boolean selected;
    private boolean dragged;

    public TSEConnector()
    {
        setUI(new TSEConnectorUI());
    }

    public TSEConnectorUI getConnectorUI()
    {
        return (TSEConnectorUI) ui;
    }

    /**
     * Returns the outline of the connector, in its graph's local coordinates.
     */
    public TSShape getShape()
    {
        return new TSShape(getLocalBounds());
    }

    /**
     * Selects or deselects the connector's labels.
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
     * Copies the attributes and a clone of the UI.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        setUI((TSEObjectUI) ((TSEConnector) source).ui.clone());
    }
}
