package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A node. It keeps its incident edges: those inserted in a graph (in and
 * out edges, intergraph ones included) and the disconnected ones, which were
 * taken out together with this node or with their other end.
 */
public class TSNode extends TSGraphMember
{
    /**
     * Mask bits of buildInOutEdges: incident intergraph edges are added;
     * only viewable edges; only visible edges.
     */
    private static final int INTERGRAPH = 2;
    private static final int VIEWABLE = 16;
    private static final int VISIBLE = 64;

    private final List<TSEdge> inList = new ArrayList<TSEdge>();
    private final List<TSEdge> outList = new ArrayList<TSEdge>();
    private final List<TSEdge> disconnected = new ArrayList<TSEdge>();
    private boolean visited;

    protected TSAbstractGraphObject newInstance()
    {
        TSGraphManager manager = getOwnerGraphManager();
        return manager != null ? manager.newNode() : super.newInstance();
    }

    /**
     * Returns the edges inserted in this node's graph that end at this node.
     * Intergraph edges are not included.
     */
    public List inEdges()
    {
        return graphEdges(inList);
    }

    /**
     * Returns the edges inserted in this node's graph that start at this
     * node. Intergraph edges are not included.
     */
    public List outEdges()
    {
        return graphEdges(outList);
    }

    /**
     * Returns the edges that were disconnected from the graph because this
     * node or their other end was removed. They are connected again when both
     * ends are owned again.
     */
    public List disconnectedEdges()
    {
        return new ArrayList<TSEdge>(disconnected);
    }

    /**
     * Builds the list of in and out edges of this node. Mask bits: 2 adds the
     * incident intergraph edges, 16 keeps only viewable edges, 64 only
     * visible edges.
     */
    public List buildInOutEdges(int mask)
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        for (TSEdge e : incidentEdges())
        {
            if (e.isIntergraphEdge() && (mask & INTERGRAPH) == 0 || result.contains(e))
            {
                continue;
            }
            if ((mask & VIEWABLE) != 0 && !e.isViewable() || (mask & VISIBLE) != 0 && !e.isVisible())
            {
                continue;
            }
            result.add(e);
        }
        return result;
    }

    /**
     * Builds the list of the intergraph edges incident to this node.
     *
     * @param incoming include the edges that end at the node
     * @param nested include the intergraph edges of the nodes nested in this
     * node's child graphs
     * @param outgoing include the edges that start at the node
     * @param viewableOnly keep only viewable edges
     */
    public List buildIncidentIntergraphEdgeList(boolean incoming, boolean nested, boolean outgoing,
        boolean viewableOnly)
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        addIntergraphEdges(result, incoming, outgoing, viewableOnly);
        if (nested && getChildGraph() != null)
        {
            List<TSGraph> graphs = new ArrayList<TSGraph>();
            graphs.add(getChildGraph());
            getChildGraph().buildAllChildGraphList(graphs);
            for (TSGraph g : graphs)
            {
                for (Object n : g.nodes())
                {
                    ((TSNode) n).addIntergraphEdges(result, incoming, outgoing, viewableOnly);
                }
            }
        }
        return result;
    }

    private void addIntergraphEdges(List<TSEdge> result, boolean incoming, boolean outgoing,
        boolean viewableOnly)
    {
        if (incoming)
        {
            addIntergraphEdges(result, inList, viewableOnly);
        }
        if (outgoing)
        {
            addIntergraphEdges(result, outList, viewableOnly);
        }
    }

    private static void addIntergraphEdges(List<TSEdge> result, List<TSEdge> edges, boolean viewableOnly)
    {
        for (TSEdge e : edges)
        {
            if (e.isIntergraphEdge() && (!viewableOnly || e.isViewable()) && !result.contains(e))
            {
                result.add(e);
            }
        }
    }

    public boolean isVisited()
    {
        return visited;
    }

    public void setVisited(boolean v)
    {
        visited = v;
    }

    /**
     * Releases this node and the disconnected edges it still holds.
     */
    public void dispose()
    {
        for (TSEdge e : new ArrayList<TSEdge>(disconnected))
        {
            e.dispose();
        }
        if (getChildGraph() != null)
        {
            setChildGraph(null);
        }
        super.dispose();
    }

    /**
     * Returns all owned incident edges, intergraph ones included, each once.
     */
    protected List<TSEdge> incidentEdges()
    {
        List<TSEdge> result = new ArrayList<TSEdge>(inList);
        for (TSEdge e : outList)
        {
            if (!result.contains(e))
            {
                result.add(e);
            }
        }
        return result;
    }

    private static List graphEdges(List<TSEdge> edges)
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        for (TSEdge e : edges)
        {
            if (!e.isIntergraphEdge())
            {
                result.add(e);
            }
        }
        return result;
    }

    // bookkeeping used by TSEdge and TSGraph

    void attachIn(TSEdge e)
    {
        if (!inList.contains(e))
        {
            inList.add(e);
        }
    }

    void attachOut(TSEdge e)
    {
        if (!outList.contains(e))
        {
            outList.add(e);
        }
    }

    void detachIn(TSEdge e)
    {
        inList.remove(e);
    }

    void detachOut(TSEdge e)
    {
        outList.remove(e);
    }

    List<TSEdge> disconnectedList()
    {
        return disconnected;
    }
}
