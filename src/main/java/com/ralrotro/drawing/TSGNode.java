package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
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

    public TSConstPoint getLocalCenter()
    {
        return new TSConstPoint(centerX, centerY);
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

    public double getLocalLeft()
    {
        return centerX - width / 2.0;
    }

    public double getLocalRight()
    {
        return centerX + width / 2.0;
    }

    public double getLocalBottom()
    {
        return centerY - height / 2.0;
    }

    public double getLocalTop()
    {
        return centerY + height / 2.0;
    }

    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(getLocalLeft(), getLocalTop(), getLocalRight(), getLocalBottom());
    }

    public TSConstPoint getCenter()
    {
        return new TSConstPoint(getCenterX(), getCenterY());
    }

    public double getCenterX()
    {
        return centerX + TSDGraph.worldOffsetX(getTransformGraph());
    }

    public double getCenterY()
    {
        return centerY + TSDGraph.worldOffsetY(getTransformGraph());
    }

    public double getLeft()
    {
        return getLocalLeft() + TSDGraph.worldOffsetX(getTransformGraph());
    }

    public double getRight()
    {
        return getLocalRight() + TSDGraph.worldOffsetX(getTransformGraph());
    }

    public double getBottom()
    {
        return getLocalBottom() + TSDGraph.worldOffsetY(getTransformGraph());
    }

    public double getTop()
    {
        return getLocalTop() + TSDGraph.worldOffsetY(getTransformGraph());
    }

    public TSConstRect getBounds()
    {
        return new TSConstRect(getLeft(), getTop(), getRight(), getBottom());
    }

    public TSDGraph getTransformGraph()
    {
        return (TSDGraph) getOwnerGraph();
    }

    public boolean intersects(TSConstRect r)
    {
        return getBounds().intersects(r);
    }

    public boolean locallyIntersects(TSConstRect r)
    {
        return getLocalBounds().intersects(r);
    }

    public void assignCenter(double x, double y)
    {
        centerX = x;
        centerY = y;
    }

    public void setCenter(TSConstPoint p)
    {
        setCenter(p.getX(), p.getY());
    }

    /**
     * Moves the center to the given world point.
     */
    public void setCenter(double x, double y)
    {
        TSDGraph graph = getTransformGraph();
        setLocalCenter(x - TSDGraph.worldOffsetX(graph), y - TSDGraph.worldOffsetY(graph));
    }

    public void setLocalCenter(TSConstPoint p)
    {
        setLocalCenter(p.getX(), p.getY());
    }

    public void setLocalCenter(double x, double y)
    {
        changeGeometry(x, y, width, height);
    }

    public void setLocalSize(double w, double h)
    {
        changeGeometry(centerX, centerY, w, h);
    }

    public void setLocalBounds(TSConstRect r)
    {
        setLocalBounds(r.getLeft(), r.getBottom(), r.getRight(), r.getTop());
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
