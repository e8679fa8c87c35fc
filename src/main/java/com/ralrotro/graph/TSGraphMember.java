package com.ralrotro.graph;

/**
 * A node or an edge: a member of a graph that may own a child graph.
 */
public abstract class TSGraphMember extends TSAbstractGraphObject
{
    private TSGraph childGraph;
    private boolean expanded;

    public TSGraph getChildGraph()
    {
        return childGraph;
    }

    /**
     * Makes the given graph the child graph of this member; null removes the
     * child graph. The graph stays owned by its graph manager.
     */
    public void setChildGraph(TSGraph g)
    {
        if (childGraph == g)
        {
            return;
        }
        if (childGraph != null)
        {
            childGraph.setParent(null);
        }
        if (g != null && g.getParent() != null)
        {
            g.getParent().setChildGraph(null);
        }
        childGraph = g;
        if (g != null)
        {
            g.setParent(this);
        }
        else
        {
            expanded = false;
        }
    }

    public boolean hasChildGraph()
    {
        return childGraph != null;
    }

    /**
     * Tells whether this member shows its child graph inside itself.
     */
    public boolean isExpanded()
    {
        return expanded && childGraph != null;
    }

    /**
     * Sets the expanded state; the nesting manager calls this when it expands
     * or collapses the member.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    /**
     * Returns the graph whose coordinate system this member's geometry is
     * given in.
     */
    public TSGraph getTransformGraph()
    {
        return getOwnerGraph();
    }
}
