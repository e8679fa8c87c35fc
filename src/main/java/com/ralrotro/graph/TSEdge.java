package com.ralrotro.graph;

/**
 * An edge between a source and a target node. An edge whose ends lie in
 * different graphs is held by the graph manager's intergraph.
 */
public class TSEdge extends TSGraphMember
{
    private TSNode source;
    private TSNode target;
    private boolean traversed;

    protected TSAbstractGraphObject newInstance()
    {
        TSGraphManager manager = getOwnerGraphManager();
        return manager != null ? manager.newEdge() : super.newInstance();
    }

    public TSNode getSourceNode()
    {
        return source;
    }

    public TSNode getTargetNode()
    {
        return target;
    }

    /**
     * Sets the source node. An owned edge moves to the new node's edge list
     * at once; the graph manager's insert puts it in the matching graph.
     */
    public void setSourceNode(TSNode n)
    {
        if (isInserted() && source != null)
        {
            source.detachOut(this);
        }
        source = n;
        if (isInserted() && n != null && isListedAt(n))
        {
            n.attachOut(this);
        }
    }

    /**
     * Sets the target node. An owned edge moves to the new node's edge list
     * at once; the graph manager's insert puts it in the matching graph.
     */
    public void setTargetNode(TSNode n)
    {
        if (isInserted() && target != null)
        {
            target.detachIn(this);
        }
        target = n;
        if (isInserted() && n != null && isListedAt(n))
        {
            n.attachIn(this);
        }
    }

    /**
     * Tells whether this edge is held by the intergraph of its graph manager.
     */
    public boolean isIntergraphEdge()
    {
        return getOwner() instanceof TSGraph && ((TSGraph) getOwner()).isIntergraph();
    }

    public boolean isTraversed()
    {
        return traversed;
    }

    public void setTraversed(boolean t)
    {
        traversed = t;
    }

    /**
     * An intergraph edge is drawn in the common owner graph of its ends.
     */
    public TSGraph getTransformGraph()
    {
        if (isIntergraphEdge() && source != null && target != null)
        {
            TSGraphManager manager = getOwnerGraphManager();
            return manager == null ? null : manager.getCommonOwnerGraph(this);
        }
        return getOwnerGraph();
    }

    /**
     * An edge is viewable when its owner is viewable and both its ends are viewable.
     */
    public boolean isViewable()
    {
        return super.isViewable() && source != null && target != null && source.isViewable()
            && target.isViewable();
    }

    /**
     * Releases this edge; it is dropped from the disconnected lists that
     * still hold it.
     */
    public void dispose()
    {
        if (getOwner() instanceof TSGraph)
        {
            ((TSGraph) getOwner()).drop(this);
        }
        if (getChildGraph() != null)
        {
            setChildGraph(null);
        }
        super.dispose();
    }

    /**
     * Tells whether this edge is listed by its graph and its nodes, which is
     * the case for an owned edge of a graph (path segments are owned by their
     * edge and not listed).
     */
    private boolean isInserted()
    {
        return isOwned() && getOwner() instanceof TSGraph;
    }

    /**
     * Tells whether the node lists this edge: a node of another graph
     * manager, such as the end that a clipboard edge keeps on the drawing it
     * was copied from, does not.
     */
    private boolean isListedAt(TSNode n)
    {
        TSGraphManager manager = n.getOwnerGraphManager();
        return manager == null || manager == getOwnerGraphManager();
    }

    void attachToEnds()
    {
        if (source != null && isListedAt(source))
        {
            source.attachOut(this);
        }
        if (target != null && isListedAt(target))
        {
            target.attachIn(this);
        }
    }

    void detachFromEnds()
    {
        if (source != null)
        {
            source.detachOut(this);
        }
        if (target != null)
        {
            target.detachIn(this);
        }
    }
}
