package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSNode;

/**
 * A node with a rectangular geometry: a center and a size, given in the
 * coordinates of its transform graph (local) or of the top-level graph
 * (world).
 */
public class TSGNode extends TSNode implements TSSolidGeometricObject
{
    private double centerX;
    private double centerY;
    private double width;
    private double height;

    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSGNode node = (TSGNode) source;
        centerX = node.centerX;
        centerY = node.centerY;
        width = node.width;
        height = node.height;
    }

    /**
     * Stores the local center in the given point.
     */
    public void getLocalCenter(TSPoint result)
    {
        result.setLocation(centerX, centerY);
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

    public TSDGraph getTransformGraph()
    {
        return (TSDGraph) getOwnerGraph();
    }

    public void assignCenter(double x, double y)
    {
        centerX = x;
        centerY = y;
    }

    public void setLocalCenter(double x, double y)
    {
        changeGeometry(x, y, width, height);
    }

    public void setLocalSize(double w, double h)
    {
        changeGeometry(centerX, centerY, w, h);
    }

    public void setLocalBounds(double left, double bottom, double right, double top)
    {
        changeGeometry((left + right) / 2.0, (bottom + top) / 2.0, right - left, top - bottom);
    }

    /**
     * Sets the size without any notification.
     */
    void assignLocalSize(double w, double h)
    {
        width = w;
        height = h;
    }

    /**
     * Sets the geometry through a set method: the values are assigned, then
     * the owner graph's bounds follow when bounds updating is on.
     */
    protected void changeGeometry(double x, double y, double w, double h)
    {
        assignCenter(x, y);
        assignLocalSize(w, h);
        geometryChanged();
    }

    /**
     * Updates the bounds of the graph holding this object, when that graph
     * updates its bounds automatically.
     */
    protected void geometryChanged()
    {
        TSDGraph graph = (TSDGraph) getOwnerGraph();
        if (graph != null && isOwned() && graph.isBoundsUpdatingEnabled())
        {
            graph.updateBounds();
        }
    }
}
