package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import java.util.ArrayList;
import java.util.List;

/**
 * An edge with a geometry: a polyline in the coordinates of its transform
 * graph (local), which for an intergraph edge is the common owner graph of
 * its ends.
 */
public class TSGEdge extends TSEdge implements TSGeometricObject
{
    /**
     * Returns the world point where this edge ends at its target.
     */
    public TSConstPoint getTargetPoint()
    {
        List<TSConstPoint> points = localPoints();
        return toWorld(points.get(points.size() - 1));
    }

    public TSDGraph getTransformGraph()
    {
        return (TSDGraph) super.getTransformGraph();
    }

    public TSConstRect getLocalBounds()
    {
        TSRect bounds = null;
        for (TSConstPoint p : localPoints())
        {
            if (bounds == null)
            {
                bounds = new TSRect(p, p);
            }
            else
            {
                bounds.merge(p);
            }
        }
        return bounds == null ? new TSRect() : bounds;
    }

    public double getLocalLeft()
    {
        return getLocalBounds().getLeft();
    }

    public double getLocalRight()
    {
        return getLocalBounds().getRight();
    }

    public double getLocalBottom()
    {
        return getLocalBounds().getBottom();
    }

    public double getLocalTop()
    {
        return getLocalBounds().getTop();
    }

    public TSConstRect getBounds()
    {
        TSConstRect local = getLocalBounds();
        double dx = TSDGraph.worldOffsetX(getTransformGraph());
        double dy = TSDGraph.worldOffsetY(getTransformGraph());
        return new TSConstRect(local.getLeft() + dx, local.getTop() + dy, local.getRight() + dx,
            local.getBottom() + dy);
    }

    public boolean intersects(TSConstRect r)
    {
        double dx = TSDGraph.worldOffsetX(getTransformGraph());
        double dy = TSDGraph.worldOffsetY(getTransformGraph());
        return locallyIntersects(new TSConstRect(r.getLeft() - dx, r.getTop() - dy, r.getRight() - dx,
            r.getBottom() - dy));
    }

    /**
     * Tells whether a segment of this edge touches the local rectangle.
     */
    public boolean locallyIntersects(TSConstRect r)
    {
        List<TSConstPoint> points = localPoints();
        TSShape shape = new TSShape(r);
        for (int i = 0; i < points.size(); i++)
        {
            TSConstPoint p = points.get(i);
            if (r.contains(p))
            {
                return true;
            }
            if (i > 0)
            {
                TSConstPoint q = points.get(i - 1);
                if (shape.intersection(q.getX(), q.getY(), p.getX(), p.getY()) != null)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the points of this edge's polyline in local coordinates: by
     * default the centers of its end nodes.
     */
    protected List<TSConstPoint> localPoints()
    {
        List<TSConstPoint> points = new ArrayList<TSConstPoint>();
        addCenter(points, getSourceNode());
        addCenter(points, getTargetNode());
        return points;
    }

    private void addCenter(List<TSConstPoint> points, TSNode node)
    {
        if (node instanceof TSGNode)
        {
            points.add(toLocal(((TSGNode) node).getCenter()));
        }
    }

    /**
     * Converts a world point into this edge's local coordinates.
     */
    TSConstPoint toLocal(TSConstPoint p)
    {
        TSDGraph graph = getTransformGraph();
        return new TSConstPoint(p.getX() - TSDGraph.worldOffsetX(graph), p.getY() - TSDGraph.worldOffsetY(graph));
    }

    /**
     * Converts a local point of this edge into world coordinates.
     */
    TSConstPoint toWorld(TSConstPoint p)
    {
        TSDGraph graph = getTransformGraph();
        return new TSConstPoint(p.getX() + TSDGraph.worldOffsetX(graph), p.getY() + TSDGraph.worldOffsetY(graph));
    }
}
