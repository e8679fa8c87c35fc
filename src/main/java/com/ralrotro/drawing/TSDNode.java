package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawing node: geometry, labels and connectors. The original size is the
 * size the node has while collapsed; an expanded node is sized to show its
 * child graph and keeps its original size for when it collapses again.
 */
public class TSDNode extends TSGNode
{
    private static final double DEFAULT_SIZE = 40.0;

    /**
     * Bits of getBounds(int): labels, connectors (with their labels), the
     * node itself.
     */
    private static final int LABEL_BOUNDS = 1;
    private static final int CONNECTOR_BOUNDS = 2;
    private static final int NODE_BOUNDS = 4;

    private double originalWidth = DEFAULT_SIZE;
    private double originalHeight = DEFAULT_SIZE;
    private final List<TSNodeLabel> labels = new ArrayList<TSNodeLabel>();
    private final List<TSConnector> connectors = new ArrayList<TSConnector>();
    private TSExpandedNodeExtension extension;

    public TSDNode()
    {
        assignLocalSize(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /**
     * Copies geometry, original size, labels and connectors (as copies).
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSDNode node = (TSDNode) source;
        originalWidth = node.originalWidth;
        originalHeight = node.originalHeight;
        for (TSNodeLabel label : node.labels)
        {
            insert((TSNodeLabel) label.clone());
        }
        for (TSConnector connector : node.connectors)
        {
            insert((TSConnector) connector.clone());
        }
    }

    /**
     * Creates a label, centered on this node, and inserts it.
     */
    public TSNodeLabel addLabel()
    {
        TSNodeLabel label = manager().newNodeLabel();
        insert(label);
        return label;
    }

    public void insert(TSNodeLabel l)
    {
        if (!labels.contains(l))
        {
            labels.add(l);
        }
        l.attach(this);
    }

    public void remove(TSNodeLabel l)
    {
        if (labels.remove(l))
        {
            l.detach();
        }
    }

    public List labels()
    {
        return new ArrayList<TSNodeLabel>(labels);
    }

    public int numberOfLabels()
    {
        return labels.size();
    }

    /**
     * Creates a connector at this node's center and inserts it.
     */
    public TSConnector addConnector()
    {
        TSConnector connector = manager().newConnector();
        insert(connector);
        return connector;
    }

    public void insert(TSConnector c)
    {
        if (!connectors.contains(c))
        {
            connectors.add(c);
        }
        c.attach(this);
    }

    /**
     * Removes a connector; the edges attached to it are detached from it.
     */
    public void remove(TSConnector c)
    {
        if (!connectors.remove(c))
        {
            return;
        }
        List edges = c.incidentEdges();
        edges.addAll(c.disconnectedEdges());
        for (Object o : edges)
        {
            TSDEdge edge = (TSDEdge) o;
            if (edge.getSourceConnector() == c)
            {
                edge.setSourceConnector(null);
            }
            if (edge.getTargetConnector() == c)
            {
                edge.setTargetConnector(null);
            }
        }
        c.detach();
    }

    public List connectors()
    {
        return new ArrayList<TSConnector>(connectors);
    }

    /**
     * Returns the last visible label touching the given local rectangle that
     * comes after the given object, in top-down order; the first one when
     * after is null.
     */
    public TSLabel getLocalLastLabelTouchingBounds(TSConstRect r, TSGraphObject after)
    {
        return (TSLabel) TSDGraph.lastTouching(labels, r, after, true);
    }

    /**
     * Tells whether the world point lies on the node but not in the area
     * showing the child graph of an expanded node.
     */
    public boolean intersectsNodeFrame(TSConstPoint p)
    {
        if (!getBounds().contains(p))
        {
            return false;
        }
        if (!isExpanded())
        {
            return true;
        }
        TSDGraph child = (TSDGraph) getChildGraph();
        TSGraphTailor tailor = child.getTailor();
        TSConstRect inner = new TSConstRect(getLeft() + tailor.getLeftMargin(), getTop() - tailor.getTopMargin(),
            getRight() - tailor.getRightMargin(), getBottom() + tailor.getBottomMargin());
        return !inner.contains(p);
    }

    /**
     * Returns the world bounds of the parts chosen by the mask: 1 the labels,
     * 2 the connectors and their labels, 4 the node itself.
     */
    public TSConstRect getBounds(int mask)
    {
        List<TSConstRect> parts = new ArrayList<TSConstRect>();
        if ((mask & NODE_BOUNDS) != 0)
        {
            parts.add(getBounds());
        }
        if ((mask & LABEL_BOUNDS) != 0)
        {
            for (TSNodeLabel label : labels)
            {
                parts.add(label.getBounds());
            }
        }
        if ((mask & CONNECTOR_BOUNDS) != 0)
        {
            for (TSConnector connector : connectors)
            {
                parts.add(connector.getBounds());
                for (Object label : connector.labels())
                {
                    parts.add(((TSLabel) label).getBounds());
                }
            }
        }
        if (parts.isEmpty())
        {
            return new TSConstRect(getCenter(), getCenter());
        }
        TSRect result = new TSRect(parts.get(0));
        for (TSConstRect part : parts)
        {
            result.merge(part);
        }
        return result;
    }

    public void setSize(double w, double h)
    {
        setLocalSize(w, h);
    }

    /**
     * Sets the size without any notification.
     */
    public void assignSize(double w, double h)
    {
        assignLocalSize(w, h);
    }

    /**
     * Sets the bounds without any notification.
     */
    public void assignBounds(double left, double bottom, double right, double top)
    {
        assignCenter((left + right) / 2.0, (bottom + top) / 2.0);
        assignLocalSize(right - left, top - bottom);
    }

    /**
     * Sets the bounds without moving the child graph or notifying; the
     * labels follow.
     */
    public void setLocalBoundsInternal(TSConstRect r)
    {
        assignBounds(r.getLeft(), r.getBottom(), r.getRight(), r.getTop());
        ltUpdateBoundsOfLabels();
    }

    /**
     * Returns the size this node may take for the requested one: the
     * absolute values, grown for an expanded node so that it holds its child
     * graph's contents with the original margins.
     */
    public TSSize adjustSize(double w, double h, TSSize result)
    {
        w = Math.abs(w);
        h = Math.abs(h);
        TSConstRect content = childContent();
        if (content != null)
        {
            TSGraphTailor tailor = ((TSDGraph) getChildGraph()).getTailor();
            w = Math.max(w, content.getWidth() + tailor.getOriginalLeftMargin() + tailor.getOriginalRightMargin());
            h = Math.max(h, content.getHeight() + tailor.getOriginalBottomMargin() + tailor.getOriginalTopMargin());
        }
        return new TSSize(w, h);
    }

    /**
     * Returns the bounds this node may take for the requested ones: ordered,
     * and grown for an expanded node so that they hold its child graph's
     * contents with the original margins. The result is stored in the given
     * rectangle when there is one.
     */
    public TSRect adjustBounds(double left, double bottom, double right, double top, TSRect result)
    {
        TSRect bounds = new TSRect(left, top, right, bottom);
        TSConstRect content = childContent();
        if (content != null)
        {
            TSGraphTailor tailor = ((TSDGraph) getChildGraph()).getTailor();
            bounds.merge(new TSConstRect(content.getLeft() - tailor.getOriginalLeftMargin(),
                content.getTop() + tailor.getOriginalTopMargin(),
                content.getRight() + tailor.getOriginalRightMargin(),
                content.getBottom() - tailor.getOriginalBottomMargin()));
        }
        if (result == null)
        {
            return bounds;
        }
        result.setLeft(bounds.getLeft());
        result.setBottom(bounds.getBottom());
        result.setRight(bounds.getRight());
        result.setTop(bounds.getTop());
        return result;
    }

    public double getLocalOriginalWidth()
    {
        return originalWidth;
    }

    public double getLocalOriginalHeight()
    {
        return originalHeight;
    }

    public TSConstSize getLocalOriginalSize()
    {
        return new TSConstSize(originalWidth, originalHeight);
    }

    public void setLocalOriginalWidth(double w)
    {
        originalWidth = w;
    }

    public void setLocalOriginalHeight(double h)
    {
        originalHeight = h;
    }

    public void setLocalOriginalSize(double w, double h)
    {
        originalWidth = w;
        originalHeight = h;
    }

    public void setLocalOriginalSize(TSConstSize s)
    {
        setLocalOriginalSize(s.getWidth(), s.getHeight());
    }

    /**
     * Sets the original size without any notification.
     */
    public void assignOriginalSize(double w, double h)
    {
        setLocalOriginalSize(w, h);
    }

    /**
     * Returns the data kept for this node while expanded.
     */
    public TSExpandedNodeExtension expandedNodeExtension()
    {
        if (extension == null)
        {
            extension = new TSExpandedNodeExtension(this);
        }
        return extension;
    }

    /**
     * Puts the labels of this node and of its connectors back at their
     * offsets from their owners.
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
        for (TSNodeLabel label : labels)
        {
            label.ltShiftBounds();
        }
        for (TSConnector connector : connectors)
        {
            for (Object label : connector.labels())
            {
                ((TSLabel) label).ltShiftBounds();
            }
        }
        if (dropping)
        {
            geometryChanged();
        }
    }

    /**
     * Recomputes the calculated clippings of the edges incident to this node.
     */
    public void recomputeClippingPoints()
    {
        for (TSEdge edge : incidentEdges())
        {
            ((TSDEdge) edge).recomputeClippings(this, null);
        }
    }

    /**
     * Fits the clippings of the incident edges to this node's current shape.
     */
    public void adjustIncidentClippings()
    {
        recomputeClippingPoints();
    }

    /**
     * Returns the meta edges incident to this node.
     */
    public List buildIncidentMetaEdgeList()
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        for (TSEdge edge : incidentEdges())
        {
            if (((TSDEdge) edge).isMetaEdge())
            {
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * Moving an expanded node moves its child graph along; resizing it
     * changes the child graph's margins. Resizing a collapsed node sets its
     * original size. Labels follow in every case.
     */
    protected void changeGeometry(double x, double y, double w, double h)
    {
        double dx = x - getLocalCenterX();
        double dy = y - getLocalCenterY();
        boolean resized = w != getLocalSize().getWidth() || h != getLocalSize().getHeight();
        assignCenter(x, y);
        assignLocalSize(w, h);
        if (isExpanded())
        {
            TSDGraph child = (TSDGraph) getChildGraph();
            if (resized)
            {
                child.fitTo(getLocalBounds());
            }
            else
            {
                child.assignOffset(child.getOffsetX() + dx, child.getOffsetY() + dy);
            }
        }
        else if (resized)
        {
            setLocalOriginalSize(w, h);
        }
        ltUpdateBoundsOfLabels();
        geometryChanged();
    }

    /**
     * Takes the given bounds, in this node's graph coordinates, so as to
     * hold the child graph; the graph above follows.
     */
    void fitToChild(TSConstRect bounds)
    {
        assignBounds(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
        ltUpdateBoundsOfLabels();
        geometryChanged();
    }

    protected void collectParts(List<TSAbstractGraphObject> into)
    {
        into.addAll(labels);
        for (TSConnector connector : connectors)
        {
            into.add(connector);
            connector.collectLabels(into);
        }
    }

    /**
     * Returns the contents of the child graph of an expanded node, in this
     * node's graph coordinates; null when collapsed or empty.
     */
    private TSConstRect childContent()
    {
        if (!isExpanded())
        {
            return null;
        }
        TSDGraph child = (TSDGraph) getChildGraph();
        TSConstRect content = child.contentBounds();
        if (content == null)
        {
            return null;
        }
        return new TSConstRect(content.getLeft() + child.getOffsetX(), content.getTop() + child.getOffsetY(),
            content.getRight() + child.getOffsetX(), content.getBottom() + child.getOffsetY());
    }

    private TSDGraphManager manager()
    {
        return (TSDGraphManager) getOwnerGraphManager();
    }
}
