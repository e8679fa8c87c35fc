package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * A segment of an edge's path, owned by the edge. Its ends are the edge's
 * end nodes or its bends.
 */
public class TSPEdge extends TSGEdge
{
    public TSDGraph getTransformGraph()
    {
        return getOwner() == null ? null : ((TSDEdge) getOwner()).getTransformGraph();
    }

    /**
     * A segment runs between its ends' points: the bend centers, or the
     * owning edge's clipping points at its end nodes.
     */
    protected List<TSConstPoint> localPoints()
    {
        TSDEdge edge = (TSDEdge) getOwner();
        List<TSConstPoint> points = new ArrayList<TSConstPoint>();
        TSConstPoint source = getSourceNode() instanceof TSPNode
            ? ((TSPNode) getSourceNode()).getLocalCenter() : edge.localEndPoint(true);
        TSConstPoint target = getTargetNode() instanceof TSPNode
            ? ((TSPNode) getTargetNode()).getLocalCenter() : edge.localEndPoint(false);
        if (source != null && target != null)
        {
            points.add(source);
            points.add(target);
        }
        return points;
    }

    void attach(TSDEdge edge)
    {
        setOwner(edge, true);
    }

    void detach()
    {
        setOwned(false);
    }
}
