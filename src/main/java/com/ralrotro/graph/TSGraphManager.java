package com.ralrotro.graph;

import com.ralrotro.util.event.TSBaseEventManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns graphs and, through them, their nodes and edges. Edges whose ends lie
 * in different graphs are held by the intergraph, which is created on first
 * use. All objects are created through the factory methods newGraph, newNode
 * and newEdge, which subclasses override.
 */
public class TSGraphManager extends TSAbstractGraphObject
{
    private final List<TSGraph> graphs = new ArrayList<TSGraph>();
    private TSGraph intergraph;
    private TSBaseEventManager eventManager;

    public TSGraphManager()
    {
    }

    /**
     * Creates a graph and inserts it in this graph manager.
     */
    public TSGraph addGraph()
    {
        TSGraph graph = newGraph();
        insert(graph);
        return graph;
    }

    /**
     * Creates a graph of the given type and inserts it.
     */
    public TSGraph addGraph(int type)
    {
        TSGraph graph = newGraph();
        graph.setType(type);
        insert(graph);
        return graph;
    }

    /**
     * Inserts a graph that was removed or not owned yet.
     */
    public void insert(TSGraph g)
    {
        if (!graphs.contains(g))
        {
            graphs.add(g);
        }
        g.setOwner(this, true);
    }

    /**
     * Removes a graph with its contents; it can be inserted again.
     */
    public void remove(TSGraph g)
    {
        graphs.remove(g);
        g.setOwned(false);
    }

    /**
     * Returns the graphs of this manager, the intergraph excluded.
     */
    public List graphs()
    {
        return new ArrayList<TSGraph>(graphs);
    }

    /**
     * Creates an edge between the given nodes and inserts it in their graph,
     * or in the intergraph when their graphs differ.
     */
    public TSEdge addEdge(TSNode s, TSNode t)
    {
        TSEdge edge = newEdge();
        insert(edge, s, t);
        return edge;
    }

    /**
     * Creates an edge of the given type; this manager has a single kind of
     * edge, which every type gets.
     */
    public TSEdge addEdge(int type, TSNode s, TSNode t)
    {
        return addEdge(s, t);
    }

    /**
     * Inserts the edge in the graph of its ends, or in the intergraph when
     * they lie in different graphs. An owned edge moves there.
     */
    public void insert(TSEdge e)
    {
        TSGraph sourceGraph = e.getSourceNode().getOwnerGraph();
        if (sourceGraph == e.getTargetNode().getOwnerGraph())
        {
            sourceGraph.insert(e);
        }
        else
        {
            intergraph().insert(e);
        }
    }

    /**
     * Connects the edge to the given nodes and inserts it.
     */
    public void insert(TSEdge e, TSNode s, TSNode t)
    {
        e.setSourceNode(s);
        e.setTargetNode(t);
        insert(e);
    }

    /**
     * Removes the edge from the graph or intergraph holding it.
     */
    public void remove(TSEdge e)
    {
        if (e.getOwner() instanceof TSGraph)
        {
            ((TSGraph) e.getOwner()).remove(e);
        }
    }

    /**
     * Returns the intergraph, creating it if needed.
     */
    public TSGraph intergraph()
    {
        if (intergraph == null)
        {
            intergraph = newGraph();
            intergraph.setIntergraph();
            intergraph.setOwner(this, true);
        }
        return intergraph;
    }

    /**
     * Returns the intergraph, or null if none was created.
     */
    public TSGraph queryIntergraph()
    {
        return intergraph;
    }

    public List intergraphEdges()
    {
        return intergraph == null ? new ArrayList<TSEdge>() : intergraph.edges();
    }

    /**
     * Returns the innermost graph that holds, directly or through nested
     * graphs, both ends of the edge.
     */
    public TSGraph getCommonOwnerGraph(TSEdge e)
    {
        return getCommonOwnerGraph(e.getSourceNode().getOwnerGraph(), e.getTargetNode().getOwnerGraph());
    }

    /**
     * Returns the innermost graph that is the given graph or holds it through
     * nested graphs, for both given graphs; null if there is none.
     */
    public TSGraph getCommonOwnerGraph(TSGraph a, TSGraph b)
    {
        List<TSGraph> ancestorsOfA = new ArrayList<TSGraph>();
        for (TSGraph g = a; g != null; g = enclosingGraph(g))
        {
            ancestorsOfA.add(g);
        }
        for (TSGraph g = b; g != null; g = enclosingGraph(g))
        {
            if (ancestorsOfA.contains(g))
            {
                return g;
            }
        }
        return null;
    }

    private static TSGraph enclosingGraph(TSGraph g)
    {
        return g.getParent() == null ? null : g.getParent().getTransformGraph();
    }

    /**
     * Returns the event manager, creating it with newEventManager on first use.
     */
    public TSBaseEventManager getEventManager()
    {
        if (eventManager == null)
        {
            eventManager = newEventManager();
        }
        return eventManager;
    }

    public void setAllMarked(boolean b)
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            o.setMarked(b);
        }
    }

    public void setAllNodesVisited(boolean b)
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSNode && o.getOwner() instanceof TSGraph)
            {
                ((TSNode) o).setVisited(b);
            }
        }
    }

    public void setAllEdgesTraversed(boolean b)
    {
        for (TSAbstractGraphObject o : allObjects())
        {
            if (o instanceof TSEdge && o.getOwner() instanceof TSGraph)
            {
                ((TSEdge) o).setTraversed(b);
            }
        }
    }

    /**
     * Clears the utility object of this manager and of every object it holds.
     */
    public void nullifyUtilityObject()
    {
        super.nullifyUtilityObject();
        for (TSAbstractGraphObject o : allObjects())
        {
            o.nullifyUtilityObject();
        }
    }

    public TSGraphManager getOwnerGraphManager()
    {
        return this;
    }

    public boolean isViewable()
    {
        return true;
    }

    /**
     * Returns every object of this manager: its graphs (intergraph and those
     * returned by ownedGraphs), their nodes, edges and the parts of these.
     */
    protected List<TSAbstractGraphObject> allObjects()
    {
        List<TSAbstractGraphObject> result = new ArrayList<TSAbstractGraphObject>();
        for (TSGraph g : ownedGraphs())
        {
            g.collectObjects(result);
        }
        return result;
    }

    /**
     * Returns all graphs this manager holds, the intergraph included.
     */
    protected List<TSGraph> ownedGraphs()
    {
        List<TSGraph> result = new ArrayList<TSGraph>(graphs);
        if (intergraph != null)
        {
            result.add(intergraph);
        }
        return result;
    }

    /**
     * Forgets all graphs; the intergraph is dropped too.
     */
    protected void clearGraphs()
    {
        for (TSGraph g : ownedGraphs())
        {
            g.dispose();
        }
        graphs.clear();
        intergraph = null;
    }

    // factory hooks: subclasses create their own kinds of graph objects
    protected TSGraph newGraph()
    {
        return new TSGraph();
    }

    protected TSNode newNode()
    {
        return new TSNode();
    }

    protected TSEdge newEdge()
    {
        return new TSEdge();
    }

    // creates the event manager that getEventManager() hands out (once per graph manager)
    protected TSBaseEventManager newEventManager()
    {
        return new TSBaseEventManager();
    }
}
