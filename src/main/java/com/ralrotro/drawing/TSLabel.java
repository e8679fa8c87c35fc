package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraphObject;

/**
 * A label of a node, edge or connector. It sits at an offset from its
 * owner's anchor (the owner's center, or the middle of an edge), given in the
 * coordinates of the owner's transform graph. Its text is its tag.
 */
public abstract class TSLabel extends TSAbstractGraphObject implements TSSolidGeometricObject
{
    private static final double DEFAULT_WIDTH = 30.0;
    private static final double DEFAULT_HEIGHT = 15.0;

    private double centerX;
    private double centerY;
    private double width = DEFAULT_WIDTH;
    private double height = DEFAULT_HEIGHT;
    private double offsetX;
    private double offsetY;

    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSLabel label = (TSLabel) source;
        centerX = label.centerX;
        centerY = label.centerY;
        width = label.width;
        height = label.height;
        offsetX = label.offsetX;
        offsetY = label.offsetY;
    }

    /**
     * Sets the text, which is kept as the tag; the label goes back to the
     * owner's anchor.
     */
    public void setText(String text)
    {
        setTag(text);
        assignOffset(0.0, 0.0);
    }

    /**
     * Puts the label back at its offset from its owner, after the owner moved.
     */
    public void ltShiftBounds()
    {
        TSConstPoint anchor = anchor();
        if (anchor != null)
        {
            centerX = anchor.getX() + offsetX;
            centerY = anchor.getY() + offsetY;
        }
    }

    /**
     * Returns the requested size with absolute values.
     */
    public TSSize adjustSize(double w, double h, TSSize result)
    {
        return new TSSize(Math.abs(w), Math.abs(h));
    }

    /**
     * Returns the requested bounds, ordered; stored in the given rectangle
     * when there is one.
     */
    public TSRect adjustBounds(double left, double bottom, double right, double top, TSRect result)
    {
        TSRect bounds = new TSRect(left, top, right, bottom);
        if (result == null)
        {
            return bounds;
        }
        result.setLeft(bounds.getLeft());
        result.setBottom(bounds.getBottom());
        result.setRight(bounds.getRight());
        result.setTop(bounds.getTop());
        return result;
    }

    /**
     * Sets the bounds without any notification.
     */
    public void assignBounds(double left, double bottom, double right, double top)
    {
        assignCenter((left + right) / 2.0, (bottom + top) / 2.0);
        assignSize(right - left, top - bottom);
    }

    /**
     * Sets the size without any notification.
     */
    public void assignSize(double w, double h)
    {
        width = w;
        height = h;
    }

    public void assignCenter(double x, double y)
    {
        centerX = x;
        centerY = y;
        TSConstPoint anchor = anchor();
        if (anchor != null)
        {
            offsetX = x - anchor.getX();
            offsetY = y - anchor.getY();
        }
    }

    public double getLocalCenterX()
    {
        return centerX;
    }

    public double getLocalCenterY()
    {
        return centerY;
    }

    public TSConstSize getLocalSize()
    {
        return new TSConstSize(width, height);
    }

    /**
     * A label is drawn in its owner's transform graph.
     */
    public TSDGraph getTransformGraph()
    {
        TSGraphObject owner = getOwner();
        return owner instanceof TSGeometricObject ? ((TSGeometricObject) owner).getTransformGraph() : null;
    }

    public void setLocalCenter(double x, double y)
    {
        assignCenter(x, y);
        geometryChanged();
    }

    public void setLocalSize(double w, double h)
    {
        assignSize(w, h);
        geometryChanged();
    }

    public void setLocalBounds(double left, double bottom, double right, double top)
    {
        assignBounds(left, bottom, right, top);
        geometryChanged();
    }

    /**
     * Sets the offset from the owner's anchor and moves the label there.
     */
    void assignOffset(double x, double y)
    {
        offsetX = x;
        offsetY = y;
        ltShiftBounds();
    }

    double getOffsetX()
    {
        return offsetX;
    }

    double getOffsetY()
    {
        return offsetY;
    }

    /**
     * Returns the owner's point the offset is taken from, in local
     * coordinates; null without an owner.
     */
    TSConstPoint anchor()
    {
        TSGraphObject owner = getOwner();
        if (owner instanceof TSDEdge)
        {
            return ((TSDEdge) owner).labelAnchor();
        }
        if (owner instanceof TSSolidGeometricObject)
        {
            return ((TSSolidGeometricObject) owner).getLocalCenter();
        }
        return null;
    }

    void attach(TSGraphObject owner)
    {
        setOwner(owner, true);
        ltShiftBounds();
    }

    void detach()
    {
        setOwned(false);
    }

    /**
     * Lets the graph in which the label is drawn update its bounds.
     */
    private void geometryChanged()
    {
        TSDGraph graph = getTransformGraph();
        if (graph != null && isOwned() && graph.isBoundsUpdatingEnabled())
        {
            graph.updateBounds();
        }
    }
}
