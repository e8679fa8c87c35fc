package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import java.util.ArrayList;
import java.util.List;

/**
 * A connector of a node: a small rectangle where edges may attach. Its
 * center lies at a proportional offset (a fraction of the node's size) plus
 * a constant offset from the node's center. It holds connector labels.
 */
public class TSConnector extends TSAbstractGraphObject implements TSSolidGeometricObject
{
    private static final double DEFAULT_SIZE = 8.0;

    /**
     * Mask bits of buildIncidentEdges: only viewable edges, only visible ones.
     */
    private static final int VIEWABLE = 16;
    private static final int VISIBLE = 64;

    private double proportionalX;
    private double proportionalY;
    private double constantX;
    private double constantY;
    private double width = DEFAULT_SIZE;
    private double height = DEFAULT_SIZE;
    private final List<TSConnectorLabel> labels = new ArrayList<TSConnectorLabel>();

    protected TSAbstractGraphObject newInstance()
    {
        TSDGraphManager manager = (TSDGraphManager) getOwnerGraphManager();
        return manager != null ? manager.newConnector() : super.newInstance();
    }

    /**
     * Copies offsets, size and labels (as copies).
     */
    protected void copy(TSAbstractGraphObject source)
    {
        super.copy(source);
        TSConnector connector = (TSConnector) source;
        proportionalX = connector.proportionalX;
        proportionalY = connector.proportionalY;
        constantX = connector.constantX;
        constantY = connector.constantY;
        width = connector.width;
        height = connector.height;
        for (TSConnectorLabel label : connector.labels)
        {
            insert((TSConnectorLabel) label.clone());
        }
    }

    /**
     * Creates a label centered on this connector and inserts it.
     */
    public TSConnectorLabel addLabel()
    {
        TSConnectorLabel label = ((TSDGraphManager) getOwnerGraphManager()).newConnectorLabel();
        insert(label);
        return label;
    }

    public void insert(TSConnectorLabel l)
    {
        if (!labels.contains(l))
        {
            labels.add(l);
        }
        l.attach(this);
    }

    public void remove(TSConnectorLabel l)
    {
        if (labels.remove(l))
        {
            l.detach();
        }
    }

    public List labels()
    {
        return new ArrayList<TSConnectorLabel>(labels);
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
     * Returns the owned edges of the owner node attached to this connector.
     */
    public List incidentEdges()
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        TSDNode node = getNode();
        if (node != null)
        {
            List edges = node.buildInOutEdges(2);
            for (Object o : edges)
            {
                if (isAttached((TSDEdge) o))
                {
                    result.add((TSEdge) o);
                }
            }
        }
        return result;
    }

    /**
     * Returns the disconnected edges of the owner node attached to this
     * connector.
     */
    public List disconnectedEdges()
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        TSDNode node = getNode();
        if (node != null)
        {
            for (Object o : node.disconnectedEdges())
            {
                if (isAttached((TSDEdge) o))
                {
                    result.add((TSEdge) o);
                }
            }
        }
        return result;
    }

    /**
     * Returns the attached edges; mask bit 16 keeps only viewable ones, 64
     * only visible ones.
     */
    public List buildIncidentEdges(int mask)
    {
        List<TSEdge> result = new ArrayList<TSEdge>();
        for (Object o : incidentEdges())
        {
            TSEdge e = (TSEdge) o;
            if (((mask & VIEWABLE) == 0 || e.isViewable()) && ((mask & VISIBLE) == 0 || e.isVisible()))
            {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Fits the clippings of the attached edges to this connector.
     */
    public void adjustIncidentClippings()
    {
        for (Object o : incidentEdges())
        {
            ((TSDEdge) o).recomputeClippings(null, this);
        }
    }

    public void setLocalConstantXOffset(double x)
    {
        constantX = x;
        moved();
    }

    public void setLocalConstantYOffset(double y)
    {
        constantY = y;
        moved();
    }

    /**
     * Sets the x offset as a fraction of the node's width.
     */
    public void setProportionalXOffset(double x)
    {
        proportionalX = x;
        moved();
    }

    /**
     * Sets the y offset as a fraction of the node's height.
     */
    public void setProportionalYOffset(double y)
    {
        proportionalY = y;
        moved();
    }

    public double getLocalCenterX()
    {
        TSDNode node = getNode();
        return node == null ? constantX
            : node.getLocalCenterX() + proportionalX * node.getLocalSize().getWidth() + constantX;
    }

    public double getLocalCenterY()
    {
        TSDNode node = getNode();
        return node == null ? constantY
            : node.getLocalCenterY() + proportionalY * node.getLocalSize().getHeight() + constantY;
    }

    public TSConstSize getLocalSize()
    {
        return new TSConstSize(width, height);
    }

    /**
     * A connector is drawn in its node's transform graph.
     */
    public TSDGraph getTransformGraph()
    {
        TSDNode node = getNode();
        return node == null ? null : node.getTransformGraph();
    }

    /**
     * Moves the connector by changing its constant offset, without any
     * notification.
     */
    public void assignCenter(double x, double y)
    {
        constantX += x - getLocalCenterX();
        constantY += y - getLocalCenterY();
    }

    public void setLocalCenter(double x, double y)
    {
        assignCenter(x, y);
        moved();
    }

    public void setLocalSize(double w, double h)
    {
        width = w;
        height = h;
        moved();
    }

    public void setLocalBounds(double left, double bottom, double right, double top)
    {
        width = right - left;
        height = top - bottom;
        setLocalCenter((left + right) / 2.0, (bottom + top) / 2.0);
    }

    void attach(TSDNode node)
    {
        setOwner(node, true);
    }

    void detach()
    {
        setOwned(false);
    }

    void collectLabels(List<TSAbstractGraphObject> into)
    {
        into.addAll(labels);
    }

    private TSDNode getNode()
    {
        return (TSDNode) getOwner();
    }

    private boolean isAttached(TSDEdge edge)
    {
        return edge.getSourceConnector() == this || edge.getTargetConnector() == this;
    }

    /**
     * The labels follow the connector, and the graph's bounds follow when
     * they update automatically.
     */
    private void moved()
    {
        for (TSConnectorLabel label : labels)
        {
            label.ltShiftBounds();
        }
        TSDGraph graph = getTransformGraph();
        if (graph != null && isOwned() && graph.isBoundsUpdatingEnabled())
        {
            graph.updateBounds();
        }
    }
}
