package com.ralrotro.drawing;

import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawing graph. It keeps its bounds (contents plus margins) and, when it
 * is the child graph of a node or edge, a translation from its own (local)
 * coordinates into the coordinates of the graph above. World coordinates are
 * those of the top-level graph; for a top-level graph they equal the local
 * ones. The child graph of an expanded node is shown inside the node, which
 * follows the child graph's bounds.
 */
public class TSDGraph extends TSGraph
{
    /**
     * Type of the event fired when the bounds change.
     */
    private static final long BOUNDS_CHANGED = 8388608L;

    /**
     * Mask bits of the build methods: include the graphs nested in expanded
     * members; include the intergraph edges drawn in the collected graphs;
     * only viewable objects; only visible objects.
     */
    private static final int NESTED = 1;
    private static final int INTERGRAPH = 2;
    private static final int VIEWABLE = 16;
    private static final int VISIBLE = 64;

    private TSGraphTailor tailor;
    private double offsetX;
    private double offsetY;
    private TSRect localBounds = new TSRect();
    private boolean geometryChangeNotified = true;
    private TSDGraph hideGraph;
    private TSDGraph hideFromGraph;

    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSDGraph graph = (TSDGraph) source;
        getTailor().copy(graph.getTailor());
        offsetX = graph.offsetX;
        offsetY = graph.offsetY;
        localBounds = new TSRect(graph.localBounds);
    }

    // bounds

    /**
     * Returns the bounds in local coordinates: the contents grown by the
     * margins, or an empty rectangle for an empty graph.
     */
    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(localBounds);
    }

    /**
     * Returns the bounds in world coordinates.
     */
    public TSConstRect getBounds()
    {
        TSRect bounds = new TSRect(localBounds);
        expandedTransformRect(bounds);
        return bounds;
    }

    /**
     * Recomputes the bounds from the contents and margins. The expanded node
     * showing this graph takes the new bounds, and the graphs above follow.
     * A change is reported by an event while geometry changes are notified.
     */
    public void updateBounds()
    {
        TSConstRect old = new TSConstRect(localBounds);
        TSConstRect content = contentBounds();
        if (content == null)
        {
            localBounds = new TSRect(old.getCenterX(), old.getCenterY(), old.getCenterX(), old.getCenterY());
        }
        else
        {
            TSGraphTailor t = getTailor();
            localBounds = new TSRect(content.getLeft() - t.getLeftMargin(), content.getTop() + t.getTopMargin(),
                content.getRight() + t.getRightMargin(), content.getBottom() - t.getBottomMargin());
            TSGraphMember parent = getParent();
            if (parent instanceof TSDNode && parent.isExpanded())
            {
                ((TSDNode) parent).fitToChild(new TSConstRect(localBounds.getLeft() + offsetX,
                    localBounds.getTop() + offsetY, localBounds.getRight() + offsetX,
                    localBounds.getBottom() + offsetY));
            }
        }
        if (!old.equals(localBounds) && isGeometryChangeNotified())
        {
            fireEvent(new TSDrawingChangeEvent(BOUNDS_CHANGED,
                new TSDrawingChangeEventData(this, old, getLocalBounds())));
        }
    }

    /**
     * Moves the contents so that the bounds are centered at the given local
     * point; an empty graph just takes that center.
     */
    public void setCenter(double x, double y)
    {
        if (contentBounds() == null)
        {
            localBounds = new TSRect(x, y, x, y);
            return;
        }
        double dx = x - localBounds.getCenterX();
        double dy = y - localBounds.getCenterY();
        for (Object o : nodes())
        {
            TSDNode node = (TSDNode) o;
            if (node.isExpanded())
            {
                TSDGraph child = (TSDGraph) node.getChildGraph();
                child.assignOffset(child.offsetX + dx, child.offsetY + dy);
            }
            node.assignCenter(node.getLocalCenterX() + dx, node.getLocalCenterY() + dy);
            node.ltUpdateBoundsOfLabels();
        }
        for (TSDEdge edge : drawnEdges())
        {
            for (Object bend : edge.pathNodes())
            {
                TSPNode pathNode = (TSPNode) bend;
                pathNode.assignCenter(pathNode.getLocalCenterX() + dx, pathNode.getLocalCenterY() + dy);
            }
            edge.ltUpdateBoundsOfLabels();
        }
        updateBounds();
    }

    public boolean isBoundsUpdatingEnabled()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager == null || manager.isBoundsUpdatingEnabled();
    }

    /**
     * Sets whether changes of this graph's bounds are reported by events.
     */
    public void setGeometryChangeNotified(boolean b)
    {
        geometryChangeNotified = b;
    }

    public TSGraphTailor getTailor()
    {
        if (tailor == null)
        {
            tailor = new TSGraphTailor();
        }
        return tailor;
    }

    // transforms

    /**
     * Returns a copy of the translation from this graph's coordinates into
     * those of the graph above it.
     */
    public TSExpTransform getTransform()
    {
        TSExpTransform transform = new TSExpTransform();
        transform.setOffsetX(offsetX);
        transform.setOffsetY(offsetY);
        return transform;
    }

    /**
     * Sets the translation into the graph above.
     */
    public void updateTransform(TSExpTransform t)
    {
        assignOffset(t.getOffsetX(), t.getOffsetY());
    }

    /**
     * Returns the translation from this graph's coordinates into the main
     * display coordinates: the world coordinates that the main display graph,
     * nested or not, is shown in, as the expanded transforms give them.
     */
    public TSExpTransform getLocalToMainDisplayGraphTransform()
    {
        TSExpTransform transform = new TSExpTransform();
        transform.setOffsetX(worldOffsetX(this));
        transform.setOffsetY(worldOffsetY(this));
        return transform;
    }

    /**
     * Converts a point from local into world coordinates.
     */
    public boolean expandedTransformPoint(TSPoint p)
    {
        p.setLocation(p.getX() + worldOffsetX(this), p.getY() + worldOffsetY(this));
        return true;
    }

    /**
     * Converts a point from world into local coordinates.
     */
    public boolean inverseExpandedTransformPoint(TSPoint p)
    {
        p.setLocation(p.getX() - worldOffsetX(this), p.getY() - worldOffsetY(this));
        return true;
    }

    /**
     * Converts a rectangle from local into world coordinates.
     */
    public boolean expandedTransformRect(TSRect r)
    {
        shift(r, worldOffsetX(this), worldOffsetY(this));
        return true;
    }

    /**
     * Converts a rectangle from world into local coordinates.
     */
    public boolean inverseExpandedTransformRect(TSRect r)
    {
        shift(r, -worldOffsetX(this), -worldOffsetY(this));
        return true;
    }

    /**
     * Converts a size from world into local coordinates; graphs are only
     * translated, so sizes stay as they are.
     */
    public boolean inverseExpandedTransformSize(TSSize s)
    {
        return true;
    }

    // nesting

    public boolean isMainDisplayGraph()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager != null && manager.getMainDisplayGraph() == this;
    }

    /**
     * Returns the top-level graph this graph is nested in, or this graph.
     */
    public TSDGraph getGreatestAncestor()
    {
        TSDGraph graph = this;
        while (enclosingGraph(graph) != null)
        {
            graph = enclosingGraph(graph);
        }
        return graph;
    }

    /**
     * Returns the graph holding the objects hidden from this graph, creating
     * it on first use.
     */
    public TSDGraph hideGraph()
    {
        if (hideGraph == null && getOwnerGraphManager() != null)
        {
            hideGraph = (TSDGraph) ((TSDGraphManager) getOwnerGraphManager()).newGraph();
            hideGraph.hideFromGraph = this;
            hideGraph.holdBy(getOwnerGraphManager());
        }
        return hideGraph;
    }

    /**
     * Makes the graph manager hold this graph without listing it among its
     * graphs.
     */
    void holdBy(TSGraphObject manager)
    {
        setOwner(manager, true);
    }

    TSDGraph hideGraphIfAny()
    {
        return hideGraph;
    }

    /**
     * For a hide graph, returns the graph its objects were hidden from;
     * otherwise null.
     */
    public TSDGraph hideFromGraph()
    {
        return hideFromGraph;
    }

    public boolean isHideGraph()
    {
        return hideFromGraph != null;
    }

    /**
     * A graph is viewable when it is the main display graph, the intergraph,
     * or the child graph of an expanded viewable member; a hide graph never
     * is.
     */
    public boolean isViewable()
    {
        if (!isOwned() || isHideGraph())
        {
            return false;
        }
        if (isIntergraph() || isMainDisplayGraph())
        {
            return true;
        }
        if (getParent() != null)
        {
            return getParent().isExpanded() && getParent().isViewable();
        }
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager.getMainDisplayGraph() == null;
    }

    // lists

    /**
     * Builds the list of nodes. Mask bits: 1 adds the nodes of the graphs
     * nested in expanded members, 16 keeps viewable ones, 64 visible ones.
     */
    public List buildNodes(int mask)
    {
        List<TSDNode> result = new ArrayList<TSDNode>();
        for (TSDGraph graph : collectGraphs(mask))
        {
            for (Object node : graph.nodes())
            {
                if (accepts((TSDNode) node, mask))
                {
                    result.add((TSDNode) node);
                }
            }
        }
        return result;
    }

    /**
     * Builds the list of edges. Mask bits: 1 adds the edges of the graphs
     * nested in expanded members, 2 the intergraph edges drawn in these
     * graphs, 16 keeps viewable ones, 64 visible ones.
     */
    public List buildEdges(int mask)
    {
        List<TSDEdge> result = new ArrayList<TSDEdge>();
        for (TSDGraph graph : collectGraphs(mask))
        {
            List<TSDEdge> edges = (mask & INTERGRAPH) != 0 ? graph.drawnEdges() : graph.ownEdges();
            for (TSDEdge edge : edges)
            {
                if (accepts(edge, mask))
                {
                    result.add(edge);
                }
            }
        }
        return result;
    }

    /**
     * Builds the list of the labels of the nodes that buildNodes returns for
     * the mask.
     */
    public List buildNodeLabels(int mask)
    {
        List<TSLabel> result = new ArrayList<TSLabel>();
        for (Object node : buildNodes(mask))
        {
            addAccepted(result, ((TSDNode) node).labels(), mask);
        }
        return result;
    }

    /**
     * Builds the list of the labels of the connectors of the nodes that
     * buildNodes returns for the mask.
     */
    public List buildConnectorLabels(int mask)
    {
        List<TSLabel> result = new ArrayList<TSLabel>();
        for (Object node : buildNodes(mask))
        {
            for (Object connector : ((TSDNode) node).connectors())
            {
                addAccepted(result, ((TSConnector) connector).labels(), mask);
            }
        }
        return result;
    }

    /**
     * Builds the list of the labels of the edges that buildEdges returns for
     * the mask.
     */
    public List buildEdgeLabels(int mask)
    {
        List<TSLabel> result = new ArrayList<TSLabel>();
        for (Object edge : buildEdges(mask))
        {
            addAccepted(result, ((TSDEdge) edge).labels(), mask);
        }
        return result;
    }

    // hit queries; the rectangles are in world coordinates

    /**
     * Returns the topmost visible node touching the world rectangle that
     * comes after the given object (top-down), the topmost when after is
     * null. The same holds for the other getLast...TouchingBounds methods.
     */
    public TSDNode getLastNodeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        return (TSDNode) lastTouching(nodes(), toLocal(r), after, true);
    }

    public TSNodeLabel getLastNodeLabelTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> labels = new ArrayList<Object>();
        for (Object node : nodes())
        {
            labels.addAll(((TSDNode) node).labels());
        }
        return (TSNodeLabel) lastTouching(labels, toLocal(r), after, true);
    }

    public TSConnector getLastConnectorTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> connectors = new ArrayList<Object>();
        for (Object node : nodes())
        {
            connectors.addAll(((TSDNode) node).connectors());
        }
        return (TSConnector) lastTouching(connectors, toLocal(r), after, true);
    }

    public TSConnectorLabel getLastConnectorLabelTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> labels = new ArrayList<Object>();
        for (Object node : nodes())
        {
            for (Object connector : ((TSDNode) node).connectors())
            {
                labels.addAll(((TSConnector) connector).labels());
            }
        }
        return (TSConnectorLabel) lastTouching(labels, toLocal(r), after, true);
    }

    /**
     * Searches the edges of this graph.
     */
    public TSDEdge getLastEdgeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        return (TSDEdge) lastTouching(ownEdges(), toLocal(r), after, true);
    }

    /**
     * Searches the intergraph edges drawn in this graph.
     */
    public TSDEdge getLastIntergraphEdgeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<TSDEdge> edges = drawnEdges();
        edges.removeAll(ownEdges());
        return (TSDEdge) lastTouching(edges, toLocal(r), after, true);
    }

    /**
     * Searches the labels of the edges drawn in this graph, intergraph edges
     * included; so do the path node and path edge queries.
     */
    public TSEdgeLabel getLastEdgeLabelTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> labels = new ArrayList<Object>();
        for (TSDEdge edge : drawnEdges())
        {
            labels.addAll(edge.labels());
        }
        return (TSEdgeLabel) lastTouching(labels, toLocal(r), after, true);
    }

    public TSPNode getLastPathNodeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> bends = new ArrayList<Object>();
        for (TSDEdge edge : drawnEdges())
        {
            bends.addAll(edge.pathNodes());
        }
        return (TSPNode) lastTouching(bends, toLocal(r), after, true);
    }

    public TSPEdge getLastPathEdgeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        List<Object> segments = new ArrayList<Object>();
        for (TSDEdge edge : drawnEdges())
        {
            segments.addAll(edge.pathEdges());
        }
        return (TSPEdge) lastTouching(segments, toLocal(r), after, true);
    }

    /**
     * Returns the topmost geometric object of the list (the last one) that
     * touches the local rectangle and comes after the given object; the
     * topmost when after is null, null when after is never met.
     */
    static Object lastTouching(List<?> objects, TSConstRect r, TSGraphObject after, boolean visibleOnly)
    {
        boolean armed = after == null;
        for (int i = objects.size() - 1; i >= 0; i--)
        {
            Object o = objects.get(i);
            if (visibleOnly && !((TSGraphObject) o).isVisible() || !((TSGeometricObject) o).locallyIntersects(r))
            {
                continue;
            }
            if (armed)
            {
                return o;
            }
            armed = o == after;
        }
        return null;
    }

    /**
     * Returns the x translation from the given graph's coordinates into
     * world coordinates; 0 for null. A hide graph uses the graph it hides
     * objects from.
     */
    static double worldOffsetX(TSDGraph graph)
    {
        if (graph == null)
        {
            return 0.0;
        }
        if (graph.hideFromGraph != null)
        {
            return worldOffsetX(graph.hideFromGraph);
        }
        return graph.getParent() == null ? 0.0 : graph.offsetX + worldOffsetX(enclosingGraph(graph));
    }

    static double worldOffsetY(TSDGraph graph)
    {
        if (graph == null)
        {
            return 0.0;
        }
        if (graph.hideFromGraph != null)
        {
            return worldOffsetY(graph.hideFromGraph);
        }
        return graph.getParent() == null ? 0.0 : graph.offsetY + worldOffsetY(enclosingGraph(graph));
    }

    double getOffsetX()
    {
        return offsetX;
    }

    double getOffsetY()
    {
        return offsetY;
    }

    void assignOffset(double x, double y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Takes the given bounds of the expanded node showing this graph (in the
     * node's graph coordinates): the current margins become the space
     * between these bounds and the contents.
     */
    void fitTo(TSConstRect nodeBounds)
    {
        TSConstRect content = contentBounds();
        localBounds = new TSRect(nodeBounds.getLeft() - offsetX, nodeBounds.getTop() - offsetY,
            nodeBounds.getRight() - offsetX, nodeBounds.getBottom() - offsetY);
        if (content != null)
        {
            getTailor().assignMargins(content.getLeft() - localBounds.getLeft(),
                content.getBottom() - localBounds.getBottom(), localBounds.getRight() - content.getRight(),
                localBounds.getTop() - content.getTop());
        }
    }

    /**
     * Returns the local bounds of the contents: nodes with their labels and
     * connectors, edges drawn here with their labels. Null for an empty graph.
     */
    TSConstRect contentBounds()
    {
        TSRect bounds = null;
        for (Object o : nodes())
        {
            TSDNode node = (TSDNode) o;
            bounds = merge(bounds, node.getLocalBounds());
            for (Object label : node.labels())
            {
                bounds = merge(bounds, ((TSLabel) label).getLocalBounds());
            }
            for (Object connector : node.connectors())
            {
                bounds = merge(bounds, ((TSConnector) connector).getLocalBounds());
                for (Object label : ((TSConnector) connector).labels())
                {
                    bounds = merge(bounds, ((TSLabel) label).getLocalBounds());
                }
            }
        }
        for (TSDEdge edge : drawnEdges())
        {
            bounds = merge(bounds, edge.getLocalBounds());
            for (Object label : edge.labels())
            {
                bounds = merge(bounds, ((TSLabel) label).getLocalBounds());
            }
        }
        return bounds;
    }

    protected void topologyChanged()
    {
        if (isBoundsUpdatingEnabled() && isOwned())
        {
            updateBounds();
        }
    }

    private boolean isGeometryChangeNotified()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return geometryChangeNotified && (manager == null || manager.isGeometryChangeNotified());
    }

    /**
     * Returns the edges of this graph.
     */
    private List<TSDEdge> ownEdges()
    {
        List<TSDEdge> result = new ArrayList<TSDEdge>();
        for (Object edge : edges())
        {
            result.add((TSDEdge) edge);
        }
        return result;
    }

    /**
     * Returns the edges drawn in this graph: its own and the intergraph edges
     * whose transform graph it is.
     */
    private List<TSDEdge> drawnEdges()
    {
        List<TSDEdge> result = ownEdges();
        if (!isIntergraph() && getOwnerGraphManager() != null)
        {
            for (Object edge : getOwnerGraphManager().intergraphEdges())
            {
                if (((TSDEdge) edge).getTransformGraph() == this)
                {
                    result.add((TSDEdge) edge);
                }
            }
        }
        return result;
    }

    private List<TSDGraph> collectGraphs(int mask)
    {
        List<TSDGraph> graphs = new ArrayList<TSDGraph>();
        graphs.add(this);
        if ((mask & NESTED) != 0)
        {
            for (int i = 0; i < graphs.size(); i++)
            {
                List<TSGraph> children = new ArrayList<TSGraph>();
                graphs.get(i).buildChildGraphList(children);
                for (TSGraph child : children)
                {
                    if (child.getParent().isExpanded())
                    {
                        graphs.add((TSDGraph) child);
                    }
                }
            }
        }
        return graphs;
    }

    private static boolean accepts(TSGraphObject o, int mask)
    {
        return ((mask & VIEWABLE) == 0 || o.isViewable()) && ((mask & VISIBLE) == 0 || o.isVisible());
    }

    private static void addAccepted(List<TSLabel> result, List labels, int mask)
    {
        for (Object label : labels)
        {
            if (accepts((TSLabel) label, mask))
            {
                result.add((TSLabel) label);
            }
        }
    }

    private TSConstRect toLocal(TSConstRect r)
    {
        TSRect local = new TSRect(r);
        inverseExpandedTransformRect(local);
        return local;
    }

    private static void shift(TSRect r, double dx, double dy)
    {
        TSConstRect old = new TSConstRect(r);
        r.setLeft(old.getLeft() + dx);
        r.setRight(old.getRight() + dx);
        r.setBottom(old.getBottom() + dy);
        r.setTop(old.getTop() + dy);
    }

    private static TSRect merge(TSRect bounds, TSConstRect r)
    {
        if (bounds == null)
        {
            return new TSRect(r);
        }
        bounds.merge(r);
        return bounds;
    }

    private static TSDGraph enclosingGraph(TSDGraph graph)
    {
        TSGraphMember parent = graph.getParent();
        return parent == null ? null : (TSDGraph) parent.getTransformGraph();
    }
}
