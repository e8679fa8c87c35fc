package com.ralrotro.drawing;

import com.ralrotro.drawing.event.TSDrawingChangeEvent;
import com.ralrotro.drawing.event.TSDrawingChangeEventData;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graph.event.TSGraphChangeEvent;
import com.ralrotro.graph.event.TSGraphChangeEventData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A drawing edge. Its path runs from the source node through its bends
 * (path nodes) to the target node, in path segments; its ends may be
 * attached to connectors and are clipped at the end nodes' outlines. It also
 * holds edge labels.
 */
public class TSDEdge extends TSGEdge
{
    /**
     * Event types fired when an end node or an end connector changes.
     */
    private static final long END_NODE_CHANGED = 128L;
    private static final long END_CONNECTOR_CHANGED = 256L;

    private final List<TSPNode> bends = new ArrayList<TSPNode>();
    private final List<TSPEdge> segments = new ArrayList<TSPEdge>();
    private final List<TSEdgeLabel> labels = new ArrayList<TSEdgeLabel>();
    private final EdgeClippingState sourceClipping = new EdgeClippingState();
    private final EdgeClippingState targetClipping = new EdgeClippingState();
    private TSConnector sourceConnector;
    private TSConnector targetConnector;
    private boolean metaEdge;

    public TSDEdge()
    {
        TSPEdge segment = new TSPEdge();
        segment.attach(this);
        segments.add(segment);
    }

    /**
     * Copies clippings, bends and labels (as copies).
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSDEdge edge = (TSDEdge) source;
        sourceClipping.copy(edge.sourceClipping);
        targetClipping.copy(edge.targetClipping);
        for (TSPNode bend : edge.bends)
        {
            TSPNode copy = (TSPNode) bend.clone();
            addBend(getTargetEdge(), copy);
        }
        for (TSEdgeLabel label : edge.labels)
        {
            insert((TSEdgeLabel) label.clone());
        }
    }

    public void setSourceNode(TSNode n)
    {
        super.setSourceNode(n);
        segments.get(0).setSourceNode(n);
    }

    public void setTargetNode(TSNode n)
    {
        super.setTargetNode(n);
        getTargetEdge().setTargetNode(n);
    }

    // labels

    /**
     * Creates a label at the middle of this edge and inserts it.
     */
    public TSEdgeLabel addLabel()
    {
        TSEdgeLabel label = manager().newEdgeLabel();
        insert(label);
        return label;
    }

    public void insert(TSEdgeLabel l)
    {
        if (!labels.contains(l))
        {
            labels.add(l);
        }
        l.attach(this);
    }

    public void remove(TSEdgeLabel l)
    {
        if (labels.remove(l))
        {
            l.detach();
        }
    }

    public List labels()
    {
        return new ArrayList<TSEdgeLabel>(labels);
    }

    public int numberOfLabels()
    {
        return labels.size();
    }

    /**
     * Returns the last visible label touching the local rectangle that comes
     * after the given object, top-down; the first one when after is null.
     */
    public TSLabel getLocalLastLabelTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        return (TSLabel) TSDGraph.lastTouching(labels, r, after, true);
    }

    /**
     * Puts the labels back at their offsets from the edge.
     */
    public void ltUpdateBoundsOfLabels()
    {
        ltUpdateBoundsOfLabels(false);
    }

    /**
     * Puts the labels back at their offsets; when dropping, the graph's
     * bounds follow too.
     */
    public void ltUpdateBoundsOfLabels(boolean dropping)
    {
        for (TSEdgeLabel label : labels)
        {
            label.ltShiftBounds();
        }
        if (dropping)
        {
            pathChanged();
        }
    }

    // path

    /**
     * Adds a bend at the given world point, splitting the given segment.
     */
    public TSPNode addPathNode(TSPEdge e, TSConstPoint p)
    {
        return addLocalPathNode(e, toLocal(p));
    }

    /**
     * Adds a bend at the given local point, splitting the given segment. The
     * segment ends at the new bend, and a new segment leaves it.
     */
    public TSPNode addLocalPathNode(TSPEdge e, TSConstPoint p)
    {
        TSDGraphManager manager = manager();
        TSPNode bend = manager != null ? manager.newPathNode() : new TSPNode();
        bend.assignCenter(p.getX(), p.getY());
        addBend(e, bend);
        pathChanged();
        return bend;
    }

    /**
     * Takes a bend out of the path: the segment ending at it now ends where
     * the bend's out segment ended. Returns that out segment, which
     * insertPathSegment puts back.
     */
    public TSPEdge removePathSegment(TSPNode n)
    {
        int index = bends.indexOf(n);
        TSPEdge in = segments.get(index);
        TSPEdge out = segments.get(index + 1);
        in.setTargetNode(out.getTargetNode());
        segments.remove(index + 1);
        bends.remove(index);
        n.detachFromEdge();
        out.detach();
        discardCalculatedClippings();
        pathChanged();
        return out;
    }

    /**
     * Puts a removed bend back with its out segment, into the segment that
     * ends where the out segment ends.
     */
    public void insertPathSegment(TSPNode n, TSPEdge e)
    {
        for (TSPEdge segment : segments)
        {
            if (segment.getTargetNode() == e.getTargetNode())
            {
                int index = segments.indexOf(segment);
                segment.setTargetNode(n);
                e.setSourceNode(n);
                segments.add(index + 1, e);
                bends.add(index, n);
                n.attachToEdge(this, e);
                e.attach(this);
                discardCalculatedClippings();
                pathChanged();
                return;
            }
        }
    }

    /**
     * Removes a bend for good.
     */
    public void discard(TSPNode n)
    {
        removePathSegment(n);
        n.dispose();
    }

    public void discardAllPathNodes()
    {
        for (TSPNode bend : new ArrayList<TSPNode>(bends))
        {
            discard(bend);
        }
    }

    /**
     * Replaces the bends by bends at the given world points.
     */
    public void reroute(List points)
    {
        discardAllPathNodes();
        for (Object p : points)
        {
            addPathNode(getTargetEdge(), (TSConstPoint) p);
        }
        discardCalculatedClippings();
    }

    public List pathNodes()
    {
        return new ArrayList<TSPNode>(bends);
    }

    public List pathEdges()
    {
        return new ArrayList<TSPEdge>(segments);
    }

    /**
     * Iterates over the bends (TSPNode) from source to target.
     */
    public Iterator bendIterator()
    {
        return pathNodes().iterator();
    }

    /**
     * Returns the world centers of the bends.
     */
    public List bendPoints()
    {
        List<TSConstPoint> result = new ArrayList<TSConstPoint>();
        for (TSPNode bend : bends)
        {
            result.add(bend.getCenter());
        }
        return result;
    }

    /**
     * Returns the local centers of the bends.
     */
    public List localBendPoints()
    {
        List<TSConstPoint> result = new ArrayList<TSConstPoint>();
        for (TSPNode bend : bends)
        {
            result.add(bend.getLocalCenter());
        }
        return result;
    }

    public int numberOfPathNodes()
    {
        return bends.size();
    }

    public TSPNode getPathNodeAt(int index)
    {
        return bends.get(index);
    }

    public int getPathNodeIndex(TSPNode n)
    {
        return bends.indexOf(n);
    }

    /**
     * Returns the segment at the index (the one ending at the bend of the
     * same index), or null.
     */
    public TSPEdge getPathEdgeAtIndex(int index)
    {
        return index >= 0 && index < segments.size() ? segments.get(index) : null;
    }

    /**
     * Returns the first segment, which starts at the source node.
     */
    public TSPEdge getSourceEdge()
    {
        return segments.get(0);
    }

    /**
     * Returns the last segment, which ends at the target node.
     */
    public TSPEdge getTargetEdge()
    {
        return segments.get(segments.size() - 1);
    }

    /**
     * Returns the first segment that is drawn: segments lying inside the
     * source node are not.
     */
    public TSPEdge getFirstDrawablePEdge()
    {
        TSConstRect end = endBounds(true);
        for (TSPEdge segment : segments)
        {
            if (end == null || !(segment.getTargetNode() instanceof TSPNode)
                || !end.contains(((TSPNode) segment.getTargetNode()).getCenter()))
            {
                return segment;
            }
        }
        return getTargetEdge();
    }

    /**
     * Returns the last segment that is drawn: segments lying inside the
     * target node are not.
     */
    public TSPEdge getLastDrawablePEdge()
    {
        TSConstRect end = endBounds(false);
        for (int i = segments.size() - 1; i >= 0; i--)
        {
            TSPEdge segment = segments.get(i);
            if (end == null || !(segment.getSourceNode() instanceof TSPNode)
                || !end.contains(((TSPNode) segment.getSourceNode()).getCenter()))
            {
                return segment;
            }
        }
        return getSourceEdge();
    }

    /**
     * Returns the last visible bend touching the local rectangle that comes
     * after the given object, top-down; the first one when after is null.
     */
    public TSPNode getLocalLastPathNodeTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        return (TSPNode) TSDGraph.lastTouching(bends, r, after, true);
    }

    // connectors and clippings

    public TSConnector getSourceConnector()
    {
        return sourceConnector;
    }

    public void setSourceConnector(TSConnector c)
    {
        sourceConnector = c;
    }

    public TSConnector getTargetConnector()
    {
        return targetConnector;
    }

    public void setTargetConnector(TSConnector c)
    {
        targetConnector = c;
    }

    public EdgeClippingState getSourceClipping()
    {
        return sourceClipping;
    }

    public void setSourceClipping(EdgeClippingState s)
    {
        sourceClipping.copy(s);
    }

    public EdgeClippingState getTargetClipping()
    {
        return targetClipping;
    }

    public void setTargetClipping(EdgeClippingState s)
    {
        targetClipping.copy(s);
    }

    /**
     * Forgets the source clipping unless it is fixed.
     */
    public void discardCalculatedSourceClipping()
    {
        if (!sourceClipping.isFixed())
        {
            sourceClipping.unset();
        }
    }

    /**
     * Forgets the target clipping unless it is fixed.
     */
    public void discardCalculatedTargetClipping()
    {
        if (!targetClipping.isFixed())
        {
            targetClipping.unset();
        }
    }

    public void discardCalculatedClippings()
    {
        discardCalculatedSourceClipping();
        discardCalculatedTargetClipping();
    }

    /**
     * Returns the world point where the edge leaves its source.
     */
    public TSConstPoint getSourceClippingPoint()
    {
        return endPoint(true);
    }

    /**
     * Returns the world point where the edge reaches its target.
     */
    public TSConstPoint getTargetClippingPoint()
    {
        return endPoint(false);
    }

    // events and state

    /**
     * Fires the event telling that an end node of this edge changed.
     */
    public void fireEndNodeChangedEvent(TSNode oldN, TSNode newN)
    {
        TSGraph graph = getOwnerGraph();
        if (graph != null)
        {
            graph.fireEvent(new TSGraphChangeEvent(END_NODE_CHANGED, new TSGraphChangeEventData(this, oldN, newN)));
        }
    }

    /**
     * Fires the event telling that an end connector of this edge changed.
     */
    public void fireEndConnectorChangedEvent(TSConnector oldC, TSConnector newC)
    {
        TSGraph graph = getOwnerGraph();
        if (graph != null)
        {
            graph.fireEvent(new TSDrawingChangeEvent(END_CONNECTOR_CHANGED,
                new TSDrawingChangeEventData(this, oldC, newC)));
        }
    }

    /**
     * Tells whether this edge stands for edges hidden in collapsed nodes.
     */
    public boolean isMetaEdge()
    {
        return metaEdge;
    }

    /**
     * Marks this edge as a meta edge; the nesting manager does this for the
     * edges it creates.
     */
    public void setMetaEdge(boolean metaEdge)
    {
        this.metaEdge = metaEdge;
    }

    /**
     * Tells whether both ends are owned nodes whose graphs lie in one nesting
     * tree, so that the edge can be drawn between them.
     */
    public boolean isReachable()
    {
        return getSourceNode() != null && getTargetNode() != null && getSourceNode().isOwned()
            && getTargetNode().isOwned() && getOwnerGraphManager() != null
            && getOwnerGraphManager().getCommonOwnerGraph(this) != null;
    }

    protected List<TSConstPoint> localPoints()
    {
        List<TSConstPoint> points = new ArrayList<TSConstPoint>();
        TSConstPoint source = localEndPoint(true);
        TSConstPoint target = localEndPoint(false);
        if (source != null)
        {
            points.add(source);
        }
        for (TSPNode bend : bends)
        {
            points.add(bend.getLocalCenter());
        }
        if (target != null)
        {
            points.add(target);
        }
        return points;
    }

    protected void collectParts(List<TSAbstractGraphObject> into)
    {
        into.addAll(labels);
        into.addAll(bends);
        into.addAll(segments);
    }

    /**
     * Returns the local point where the path meets the given end, or null
     * when that end is not set.
     */
    TSConstPoint localEndPoint(boolean atSource)
    {
        TSConstPoint p = endPoint(atSource);
        return p == null ? null : toLocal(p);
    }

    /**
     * Returns the middle of the path, in local coordinates: labels are placed
     * from there.
     */
    TSConstPoint labelAnchor()
    {
        List<TSConstPoint> points = localPoints();
        if (points.isEmpty())
        {
            return new TSConstPoint(0.0, 0.0);
        }
        double length = 0.0;
        for (int i = 1; i < points.size(); i++)
        {
            length += points.get(i).distance(points.get(i - 1).getX(), points.get(i - 1).getY());
        }
        double half = length / 2.0;
        for (int i = 1; i < points.size(); i++)
        {
            TSConstPoint a = points.get(i - 1);
            TSConstPoint b = points.get(i);
            double d = b.distance(a.getX(), a.getY());
            if (d >= half && d > 0.0)
            {
                double t = half / d;
                return new TSConstPoint(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()));
            }
            half -= d;
        }
        return points.get(0);
    }

    /**
     * Sets the calculated clippings of the ends at the given node or
     * connector from the current geometry; fixed clippings are kept.
     */
    void recomputeClippings(TSDNode node, TSConnector connector)
    {
        if (getSourceNode() == node && sourceConnector == null || connector != null && sourceConnector == connector)
        {
            recomputeClipping(true);
        }
        if (getTargetNode() == node && targetConnector == null || connector != null && targetConnector == connector)
        {
            recomputeClipping(false);
        }
    }

    /**
     * Lets the graph in which this edge is drawn update its bounds.
     */
    void pathChanged()
    {
        TSDGraph graph = getTransformGraph();
        if (graph != null && isOwned() && graph.isBoundsUpdatingEnabled())
        {
            graph.updateBounds();
        }
    }

    private void recomputeClipping(boolean atSource)
    {
        EdgeClippingState clipping = atSource ? sourceClipping : targetClipping;
        TSSolidGeometricObject end = endObject(atSource);
        if (clipping.isFixed() || end == null)
        {
            return;
        }
        clipping.unset();
        TSConstPoint p = endPoint(atSource);
        clipping.assign(p.getX() - end.getCenterX(), p.getY() - end.getCenterY(), false);
    }

    /**
     * Returns the world point where the path meets the given end: the
     * clipping when set, else where the path crosses the end's outline.
     */
    private TSConstPoint endPoint(boolean atSource)
    {
        TSSolidGeometricObject end = endObject(atSource);
        if (end == null)
        {
            return null;
        }
        TSConstRect bounds = end.getBounds();
        EdgeClippingState clipping = atSource ? sourceClipping : targetClipping;
        if (clipping.isSet())
        {
            return clipping.getClippingPoint(bounds);
        }
        TSConstPoint center = end.getCenter();
        TSConstPoint next = nextPoint(atSource);
        if (next == null)
        {
            return center;
        }
        TSConstPoint p = new TSShape(bounds).intersection(center.getX(), center.getY(), next.getX(), next.getY());
        return p == null ? center : p;
    }

    /**
     * Returns the world point the path heads to from the given end: the
     * nearest bend, else the other end's center.
     */
    private TSConstPoint nextPoint(boolean atSource)
    {
        if (!bends.isEmpty())
        {
            return bends.get(atSource ? 0 : bends.size() - 1).getCenter();
        }
        TSSolidGeometricObject other = endObject(!atSource);
        return other == null ? null : other.getCenter();
    }

    private TSSolidGeometricObject endObject(boolean atSource)
    {
        TSConnector connector = atSource ? sourceConnector : targetConnector;
        if (connector != null)
        {
            return connector;
        }
        TSNode node = atSource ? getSourceNode() : getTargetNode();
        return node instanceof TSGNode ? (TSGNode) node : null;
    }

    private TSConstRect endBounds(boolean atSource)
    {
        TSSolidGeometricObject end = endObject(atSource);
        return end == null ? null : end.getBounds();
    }

    private void addBend(TSPEdge e, TSPNode bend)
    {
        int index = segments.indexOf(e);
        TSPEdge out = new TSPEdge();
        out.setSourceNode(bend);
        out.setTargetNode(e.getTargetNode());
        e.setTargetNode(bend);
        segments.add(index + 1, out);
        bends.add(index, bend);
        out.attach(this);
        bend.attachToEdge(this, out);
    }

    private TSDGraphManager manager()
    {
        return (TSDGraphManager) getOwnerGraphManager();
    }
}
