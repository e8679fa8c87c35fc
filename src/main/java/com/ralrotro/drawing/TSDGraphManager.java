package com.ralrotro.drawing;

import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph manager of drawing graphs. It knows the main display graph (the
 * graph shown, by default the first top-level graph inserted), switches the
 * automatic bounds updating and the notification of geometry changes, and
 * creates all drawing objects through its factory methods.
 */
public class TSDGraphManager extends TSGraphManager
{
    private TSDGraph mainDisplayGraph;
    private boolean boundsUpdatingEnabled = true;
    private boolean geometryChangeNotified = true;
    private TSGraph childGraphForest;

    public TSDGraphManager()
    {
    }

    public TSDGraph getMainDisplayGraph()
    {
        return mainDisplayGraph;
    }

    public void setMainDisplayGraph(TSDGraph g)
    {
        mainDisplayGraph = g;
    }

    /**
     * Inserts a graph; the first top-level graph becomes the main display
     * graph.
     */
    public void insert(TSGraph g)
    {
        super.insert(g);
        if (mainDisplayGraph == null && g.getParent() == null)
        {
            mainDisplayGraph = (TSDGraph) g;
        }
    }

    /**
     * Removes a graph for good, with its contents.
     */
    public void discard(TSGraph g)
    {
        remove(g);
        g.dispose();
    }

    /**
     * Discards all graphs; the next graph inserted becomes the main display
     * graph.
     */
    public void emptyTopology()
    {
        clearGraphs();
        mainDisplayGraph = null;
        childGraphForest = null;
    }

    /**
     * Returns the graphs; the hide graphs are added when asked for.
     */
    public List graphs(boolean includeHideGraphs)
    {
        List result = graphs();
        if (includeHideGraphs)
        {
            result.addAll(hideGraphs());
        }
        return result;
    }

    /**
     * Builds the edges of all graphs with TSDGraph.buildEdges; mask bit 2
     * adds the intergraph edges.
     */
    public List buildEdges(int mask)
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        for (Object g : graphs())
        {
            result.addAll(((TSDGraph) g).buildEdges(mask & ~3));
        }
        if ((mask & 2) != 0 && queryIntergraph() != null)
        {
            result.addAll(((TSDGraph) queryIntergraph()).buildEdges(mask & ~3));
        }
        return result;
    }

    /**
     * Tells whether this manager nests graphs in nodes and edges, so that
     * copies follow the nesting.
     */
    public boolean deep()
    {
        return true;
    }

    /**
     * Expands the copy of an expanded node.
     */
    public void expandNodeOnCopy(TSDNode n)
    {
        n.setExpanded(true);
    }

    /**
     * Returns the graph gathering the child graphs taken along by copies,
     * creating it on first use.
     */
    public TSGraph getChildGraphForest()
    {
        if (childGraphForest == null)
        {
            TSDGraph forest = (TSDGraph) newGraph();
            forest.holdBy(this);
            childGraphForest = forest;
        }
        return childGraphForest;
    }

    public boolean hasMarkedObject()
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o.isMarked())
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasVisitedNodes()
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSNode && !(o instanceof TSPNode) && ((TSNode) o).isVisited())
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasTraversedEdges()
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSEdge && !(o instanceof TSPEdge) && ((TSEdge) o).isTraversed())
            {
                return true;
            }
        }
        return false;
    }

    public void setAllPathNodesVisited(boolean b)
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSPNode)
            {
                ((TSPNode) o).setVisited(b);
            }
        }
    }

    /**
     * Switches whether graphs update their bounds on every change.
     */
    public void setBoundsUpdatingEnabled(boolean b)
    {
        boundsUpdatingEnabled = b;
    }

    boolean isBoundsUpdatingEnabled()
    {
        return boundsUpdatingEnabled;
    }

    /**
     * Switches whether bounds changes of all graphs are reported by events.
     */
    public void setGeometryChangeNotified(boolean b)
    {
        geometryChangeNotified = b;
    }

    boolean isGeometryChangeNotified()
    {
        return geometryChangeNotified;
    }

    /**
     * Updates the bounds of all graphs, the most deeply nested first.
     */
    public void updateBounds()
    {
        for (TSDGraph g : graphsInnermostFirst())
        {
            g.updateBounds();
        }
    }

    /**
     * Returns all graphs, the most deeply nested first.
     */
    public List<TSDGraph> graphsInnermostFirst()
    {
        List<TSDGraph> graphs = new ArrayList<TSDGraph>();
        for (Object g : graphs())
        {
            graphs.add((TSDGraph) g);
        }
        graphs.sort((a, b) -> depth(b) - depth(a));
        return graphs;
    }

    /**
     * Finds the meta edges to change. An intergraph edge that is not
     * viewable is shown by one meta edge between the nearest viewable nodes
     * that hold its ends; all such edges between the same two nodes share
     * it. The meta edges that are missing are created, not yet inserted, in
     * the inserted list; those that stand for no edge any longer go in the
     * removed list.
     */
    public void checkMetaEdges(List inserted, List removed)
    {
        List<TSNode[]> wanted = new ArrayList<>();
        for (Object o : intergraphEdges())
        {
            TSDEdge edge = (TSDEdge) o;
            if (!edge.isMetaEdge() && !edge.isViewable())
            {
                TSNode source = viewableHolder(edge.getSourceNode());
                TSNode target = viewableHolder(edge.getTargetNode());
                if (source != null && target != null && source != target
                    && findPair(wanted, source, target) == null)
                {
                    wanted.add(new TSNode[] {source, target});
                }
            }
        }
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSDEdge && ((TSDEdge) o).isMetaEdge() && o.isOwned())
            {
                TSDEdge edge = (TSDEdge) o;
                TSNode[] pair = findPair(wanted, edge.getSourceNode(), edge.getTargetNode());
                if (pair != null)
                {
                    wanted.remove(pair);
                }
                else if (!removed.contains(edge))
                {
                    removed.add(edge);
                }
            }
        }
        for (TSNode[] pair : wanted)
        {
            TSDEdge edge = (TSDEdge) newEdge();
            edge.setSourceNode(pair[0]);
            edge.setTargetNode(pair[1]);
            edge.setMetaEdge(true);
            inserted.add(edge);
        }
    }

    /**
     * Applies the meta edge changes: the removed edges are taken out and the
     * inserted ones put in. The inserted meta edges that were not owned
     * before are added to the created list.
     */
    public void updateMetaEdges(List inserted, List removed, List created)
    {
        for (Object e : removed)
        {
            remove((TSEdge) e);
        }
        for (Object e : new ArrayList<Object>(inserted))
        {
            if (!((TSEdge) e).isOwned())
            {
                insert((TSEdge) e);
                if (!created.contains(e))
                {
                    created.add(e);
                }
            }
        }
    }

    /**
     * Returns the node itself if it is viewable, else the nearest viewable
     * node whose child graph holds it, or null.
     */
    private static TSNode viewableHolder(TSNode node)
    {
        while (node != null && !node.isViewable())
        {
            Object parent = node.getOwnerGraph().getParent();
            node = parent instanceof TSNode ? (TSNode) parent : null;
        }
        return node;
    }

    /**
     * Returns the pair that joins the two nodes, in either direction, or null.
     */
    private static TSNode[] findPair(List<TSNode[]> pairs, TSNode a, TSNode b)
    {
        for (TSNode[] pair : pairs)
        {
            if (pair[0] == a && pair[1] == b || pair[0] == b && pair[1] == a)
            {
                return pair;
            }
        }
        return null;
    }

    /**
     * The hide graphs and the child graph forest are held too.
     */
    protected List<TSGraph> ownedGraphs()
    {
        List<TSGraph> result = super.ownedGraphs();
        result.addAll(hideGraphs());
        if (childGraphForest != null)
        {
            result.add(childGraphForest);
        }
        return result;
    }

    private List<TSDGraph> hideGraphs()
    {
        List<TSDGraph> result = new ArrayList<TSDGraph>();
        for (Object g : graphs())
        {
            TSDGraph graph = (TSDGraph) g;
            if (graph.hideGraphIfAny() != null)
            {
                result.add(graph.hideGraphIfAny());
            }
        }
        return result;
    }

    private static int depth(TSDGraph g)
    {
        int depth = 0;
        for (TSGraph graph = g; graph.getParent() != null; graph = graph.getParent().getTransformGraph())
        {
            depth++;
        }
        return depth;
    }

    // factory hooks (see TSGraphManager.newGraph)
    protected TSGraph newGraph()
    {
        return new TSDGraph();
    }

    protected TSNode newNode()
    {
        return new TSDNode();
    }

    protected TSEdge newEdge()
    {
        return new TSDEdge();
    }

    protected TSPNode newPathNode()
    {
        return new TSPNode();
    }

    protected TSNodeLabel newNodeLabel()
    {
        return new TSNodeLabel();
    }

    protected TSEdgeLabel newEdgeLabel()
    {
        return new TSEdgeLabel();
    }

    protected TSConnector newConnector()
    {
        return new TSConnector();
    }

    protected TSConnectorLabel newConnectorLabel()
    {
        return new TSConnectorLabel();
    }
}
