package com.ralrotro.graph;

import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph: nodes and the edges between them, held by a graph manager. A
 * graph may be the child graph of a node or edge (its parent).
 * <p>
 * Removing a node takes its edges out with it: they become disconnected edges
 * and are connected again, in the graph or intergraph matching their ends,
 * once both ends are inserted again.
 */
public class TSGraph extends TSAbstractGraphObject
{
    /**
     * Event types fired when this graph creates a node or an edge.
     */
    private static final long NODE_ADDED = 2L;
    private static final long EDGE_ADDED = 4L;

    private final List<TSNode> nodes = new ArrayList<TSNode>();
    private final List<TSEdge> edges = new ArrayList<TSEdge>();
    private final List<TSEdge> disconnected = new ArrayList<TSEdge>();
    private TSGraphMember parent;
    private boolean intergraph;
    private boolean firingEvents = true;
    private int type;

    protected TSAbstractGraphObject newInstance()
    {
        TSGraphManager manager = getOwnerGraphManager();
        return manager != null ? manager.newGraph() : super.newInstance();
    }

    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        type = ((TSGraph) source).type;
    }

    /**
     * Creates a node of the graph manager's default kind and inserts it.
     */
    public TSNode addNode()
    {
        TSNode node = getOwnerGraphManager().newNode();
        insert(node);
        fireEvent(new TSGraphChangeEvent(NODE_ADDED, new TSGraphChangeEventData(node, null, this)));
        return node;
    }

    /**
     * Creates a node of the given type and inserts it. This graph manager
     * has a single kind of node, which every type gets.
     */
    public TSNode addNode(int type)
    {
        return addNode();
    }

    /**
     * Creates an edge between the given nodes and inserts it in this graph.
     */
    public TSEdge addEdge(TSNode s, TSNode t)
    {
        TSEdge edge = getOwnerGraphManager().newEdge();
        edge.setSourceNode(s);
        edge.setTargetNode(t);
        insert(edge);
        fireEvent(new TSGraphChangeEvent(EDGE_ADDED, new TSGraphChangeEventData(edge, null, this)));
        return edge;
    }

    /**
     * Inserts a node, taking it out of the graph that owned it before. Its
     * disconnected edges whose other end is owned are connected again.
     */
    public void insert(TSNode n)
    {
        if (n.getOwner() == this && n.isOwned())
        {
            return;
        }
        if (n.isOwned() && n.getOwner() instanceof TSGraph)
        {
            ((TSGraph) n.getOwner()).remove(n);
        }
        nodes.add(n);
        n.setOwner(this, true);
        for (TSEdge e : new ArrayList<TSEdge>(n.disconnectedList()))
        {
            if (e.getSourceNode().isOwned() && e.getTargetNode().isOwned())
            {
                reconnect(e);
            }
        }
        topologyChanged();
    }

    /**
     * Removes a node. The node keeps its owner reference, so it can be
     * inserted again; its edges become disconnected edges.
     */
    public void remove(TSNode n)
    {
        if (n.getOwner() != this || !n.isOwned())
        {
            return;
        }
        for (TSEdge e : n.incidentEdges())
        {
            ((TSGraph) e.getOwner()).disconnect(e);
        }
        nodes.remove(n);
        n.setOwned(false);
        topologyChanged();
    }

    /**
     * Removes a node for good, together with its edges.
     */
    public void discard(TSNode n)
    {
        remove(n);
        n.dispose();
    }

    /**
     * Inserts an edge in this graph, taking it out of the graph that held it.
     */
    public void insert(TSEdge e)
    {
        if (e.getOwner() == this && e.isOwned())
        {
            return;
        }
        if (e.getOwner() instanceof TSGraph)
        {
            TSGraph old = (TSGraph) e.getOwner();
            if (e.isOwned())
            {
                old.remove(e);
            }
            else
            {
                old.undisconnect(e);
            }
        }
        edges.add(e);
        e.setOwner(this, true);
        e.attachToEnds();
        topologyChanged();
    }

    /**
     * Removes an edge. It keeps its owner reference and its ends, so it can
     * be inserted again.
     */
    public void remove(TSEdge e)
    {
        if (e.getOwner() != this)
        {
            return;
        }
        if (e.isOwned())
        {
            edges.remove(e);
            e.detachFromEnds();
            e.setOwned(false);
            topologyChanged();
        }
        else
        {
            undisconnect(e);
        }
    }

    public boolean contains(TSNode n)
    {
        return n.getOwner() == this && n.isOwned();
    }

    public List nodes()
    {
        return new ArrayList<TSNode>(nodes);
    }

    public List edges()
    {
        return new ArrayList<TSEdge>(edges);
    }

    /**
     * Returns the edges of this graph that are disconnected because one of
     * their ends was removed.
     */
    public List disconnectedEdges()
    {
        return new ArrayList<TSEdge>(disconnected);
    }

    public int numberOfNodes()
    {
        return nodes.size();
    }

    public int numberOfEdges()
    {
        return edges.size();
    }

    public int numberOfDisconnectedEdges()
    {
        return disconnected.size();
    }

    /**
     * Discards all nodes and edges of this graph.
     */
    public void emptyTopology()
    {
        for (TSEdge e : new ArrayList<TSEdge>(disconnected))
        {
            e.dispose();
        }
        for (TSEdge e : new ArrayList<TSEdge>(edges))
        {
            remove(e);
            e.dispose();
        }
        for (TSNode n : new ArrayList<TSNode>(nodes))
        {
            discard(n);
        }
    }

    /**
     * Adds the child graphs of this graph's nodes and edges to the list.
     */
    public void buildChildGraphList(List l)
    {
        for (TSNode n : nodes)
        {
            if (n.getChildGraph() != null)
            {
                l.add(n.getChildGraph());
            }
        }
        for (TSEdge e : edges)
        {
            if (e.getChildGraph() != null)
            {
                l.add(e.getChildGraph());
            }
        }
    }

    /**
     * Adds all graphs nested in this graph, at any depth, to the list.
     */
    public void buildAllChildGraphList(List l)
    {
        List<TSGraph> children = new ArrayList<TSGraph>();
        buildChildGraphList(children);
        for (TSGraph child : children)
        {
            l.add(child);
            child.buildAllChildGraphList(l);
        }
    }

    /**
     * Returns a copy of this graph, not owned by any graph manager. A deep
     * copy also holds copies of the nodes and edges, the edges joining the
     * copied nodes.
     */
    public Object clone(boolean deep)
    {
        TSGraph copy = (TSGraph) clone();
        if (deep)
        {
            List<TSNode> originals = new ArrayList<TSNode>(nodes);
            List<TSNode> copies = new ArrayList<TSNode>();
            for (TSNode n : originals)
            {
                TSNode c = (TSNode) n.clone();
                copies.add(c);
                copy.insert(c);
            }
            for (TSEdge e : edges)
            {
                TSEdge c = (TSEdge) e.clone();
                c.setSourceNode(copies.get(originals.indexOf(e.getSourceNode())));
                c.setTargetNode(copies.get(originals.indexOf(e.getTargetNode())));
                copy.insert(c);
            }
        }
        return copy;
    }

    /**
     * Fires the event through the graph manager's event manager, unless this
     * graph's event firing is off. Returns false when a listener vetoed it.
     */
    public boolean fireEvent(TSGraphChangeEvent e)
    {
        if (!isFiringEvents() || getOwnerGraphManager() == null)
        {
            return true;
        }
        return getOwnerGraphManager().getEventManager().fireEvent(e);
    }

    /**
     * Fires the event through the graph manager's event manager, unless this
     * graph's event firing is off. Returns false when a listener vetoed it.
     */
    public boolean fireEvent(TSGraphChangeEvent e, boolean b)
    {
        if (!isFiringEvents() || getOwnerGraphManager() == null)
        {
            return true;
        }
        return getOwnerGraphManager().getEventManager().fireEvent(e, b);
    }

    public boolean isFiringEvents()
    {
        return firingEvents;
    }

    public void setFireEvents(boolean f)
    {
        firingEvents = f;
    }

    /**
     * Returns the node or edge whose child graph this is, or null.
     */
    public TSGraphMember getParent()
    {
        return parent;
    }

    void setParent(TSGraphMember parent)
    {
        this.parent = parent;
    }

    public int getType()
    {
        return type;
    }

    void setType(int type)
    {
        this.type = type;
    }

    public boolean isChildGraph()
    {
        return parent != null;
    }

    /**
     * Tells whether this graph holds the objects hidden from another graph.
     */
    public boolean isHideGraph()
    {
        return false;
    }

    public boolean isIntergraph()
    {
        return intergraph;
    }

    void setIntergraph()
    {
        intergraph = true;
    }

    /**
     * A graph is its own owner graph.
     */
    public TSGraph getOwnerGraph()
    {
        return this;
    }

    /**
     * A child graph is viewable when its parent is expanded and viewable; a
     * top-level graph or the intergraph when it is owned.
     */
    public boolean isViewable()
    {
        if (!isOwned())
        {
            return false;
        }
        if (parent != null)
        {
            return parent.isExpanded() && parent.isViewable();
        }
        return true;
    }

    /**
     * Releases this graph and everything in it.
     */
    public void dispose()
    {
        emptyTopology();
        if (parent != null)
        {
            parent.setChildGraph(null);
        }
        if (getOwner() instanceof TSGraphManager)
        {
            ((TSGraphManager) getOwner()).remove(this);
        }
        super.dispose();
    }

    /**
     * Adds this graph, its nodes, edges and their parts to the list.
     */
    protected void collectObjects(List<TSAbstractGraphObject> into)
    {
        into.add(this);
        for (TSNode n : nodes)
        {
            into.add(n);
            n.collectParts(into);
        }
        List<TSEdge> all = new ArrayList<TSEdge>(edges);
        all.addAll(disconnected);
        for (TSEdge e : all)
        {
            into.add(e);
            e.collectParts(into);
        }
    }

    /**
     * Called after a node or edge was inserted in or removed from this graph.
     */
    protected void topologyChanged()
    {
    }

    /**
     * Puts a disconnected edge back into the graph matching its ends.
     */
    private void reconnect(TSEdge e)
    {
        TSGraphManager manager = getOwnerGraphManager();
        if (manager != null)
        {
            manager.insert(e);
        }
        else
        {
            ((TSGraph) e.getOwner()).insert(e);
        }
    }

    private void disconnect(TSEdge e)
    {
        edges.remove(e);
        e.detachFromEnds();
        e.setOwned(false);
        disconnected.add(e);
        e.getSourceNode().disconnectedList().add(e);
        if (e.getTargetNode() != e.getSourceNode())
        {
            e.getTargetNode().disconnectedList().add(e);
        }
    }

    private void undisconnect(TSEdge e)
    {
        disconnected.remove(e);
        if (e.getSourceNode() != null)
        {
            e.getSourceNode().disconnectedList().remove(e);
        }
        if (e.getTargetNode() != null)
        {
            e.getTargetNode().disconnectedList().remove(e);
        }
    }

    /**
     * Drops an edge from every list of this graph and of its ends.
     */
    void drop(TSEdge e)
    {
        if (e.isOwned() && e.getOwner() == this)
        {
            remove(e);
        }
        undisconnect(e);
    }
}
