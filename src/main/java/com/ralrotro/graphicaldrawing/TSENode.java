package com.ralrotro.graphicaldrawing;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.complexity.TSFoldingManager;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;

/**
 * A node of the drawing layer: drawn by a node UI, selectable and draggable.
 */
public class TSENode extends TSDNode implements TSESolidObject
{
    private static final double DEFAULT_WIDTH = 60.0;
    private static final double DEFAULT_HEIGHT = 40.0;

    private TSEObjectUI ui;
    private boolean selected;
    private boolean dragged;

    public TSENode()
    {
        setUI(new TSENodeUI());
        assignSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        assignOriginalSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Returns the width a new node gets.
     */
    public double getDefaultWidth()
    {
        return DEFAULT_WIDTH;
    }

    /**
     * Returns the height a new node gets.
     */
    public double getDefaultHeight()
    {
        return DEFAULT_HEIGHT;
    }

    public TSENodeUI getNodeUI()
    {
        return (TSENodeUI) ui;
    }

    /**
     * Returns the outline of the node, in its graph's local coordinates.
     */
    public TSShape getShape()
    {
        return new TSShape(getLocalBounds());
    }

    /**
     * Tells whether this node is a folder: nodes were folded into its child
     * graph, which is not shown nested inside it.
     */
    public boolean isFolderNode()
    {
        return hasChildGraph() && !isExpanded() && getOwnerGraphManager() != null
            && TSFoldingManager.getManager(getOwnerGraphManager()).isFolder(this);
    }

    /**
     * Selects or deselects the labels of the node's connectors.
     */
    public void setConnectorLabelsSelected(boolean s)
    {
        for (Object connector : connectors())
        {
            ((TSEConnector) connector).setLabelsSelected(s);
        }
    }

    /**
     * Selects or deselects the node's labels.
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
     * Copies the node's attributes and a clone of its UI.
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        setUI((TSEObjectUI) ((TSENode) source).ui.clone());
    }
}
