package com.ralrotro.drawing;

import com.ralrotro.graph.TSAbstractGraphObject;

/**
 * A bend of an edge: a path node owned by the edge, between two of its path
 * segments. Its coordinates are those of the edge's transform graph.
 */
public class TSPNode extends TSGNode
{
    private static final double DEFAULT_SIZE = 6.0;

    private TSPEdge outEdge;

    public TSPNode()
    {
        assignLocalSize(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    protected TSAbstractGraphObject newInstance()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager != null ? manager.newPathNode() : super.newInstance();
    }

    /**
     * Returns the path segment that leaves this bend.
     */
    public TSPEdge getOutEdge()
    {
        return outEdge;
    }

    void attachToEdge(TSDEdge edge, TSPEdge out)
    {
        setOwner(edge, true);
        outEdge = out;
    }

    void detachFromEdge()
    {
        setOwned(false);
    }

    public TSDGraph getTransformGraph()
    {
        return getOwner() == null ? null : ((TSDEdge) getOwner()).getTransformGraph();
    }

    /**
     * The graph in which the owning edge is drawn updates its bounds.
     */
    protected void geometryChanged()
    {
        if (getOwner() != null && isOwned())
        {
            ((TSDEdge) getOwner()).pathChanged();
        }
    }
}
