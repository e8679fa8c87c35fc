package com.ralrotro.interactive;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.ui.TSERectangularUI;
import com.ralrotro.graphicaldrawing.ui.ar;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Finds the graph object, label, connector, path edge or grapple under a point. Points are in
 * world coordinates of the main display graph; each graph is searched in its own local
 * coordinates, from the topmost (last drawn) object down. With <code>deep</code> set, the search
 * goes on into the nested graphs of expanded nodes.
 * <p>
 * Subclasses give the canvas transform, which the grapples are tested in, and the hit tolerance.
 */
public abstract class TSHitTesting
{
    /**
     * Returns the transform between world and device coordinates of the canvas.
     */
    protected abstract TSTransform getTransform();

    /**
     * Returns the width, in world units, of the square around the point in which edges are hit.
     */
    protected abstract double getHitTolerance();

    /**
     * Returns the topmost visible node at <code>p</code> in <code>g</code>. With
     * <code>deep</code> set, a hit on an expanded node gives the node found in its nested graph;
     * when nothing nested is hit, the expanded node is returned only if <code>p</code> lies on
     * its frame.
     *
     * @return the node, or <code>null</code> if none is hit.
     */
    public TSENode getNodeAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSENode node = getTopNodeAt(p, g);

        if (deep && node != null && ((TSDNode) node).isExpanded())
        {
            TSENode nested = getNodeAt(p, (TSEGraph) TSNestingManager.getNestedGraph(node), true);

            if (nested != null)
            {
                return nested;
            }
            if (!((TSDNode) node).intersectsNodeFrame(p))
            {
                return null;
            }
        }

        return node;
    }

    /**
     * Returns the topmost visible connector at <code>p</code> in <code>g</code>, or with
     * <code>deep</code> set also in the nested graphs of expanded nodes.
     *
     * @return the connector, or <code>null</code> if none is hit.
     */
    public TSEConnector getConnectorAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSRect r = localPointRect(p, g);
        List nodes = g.nodes();

        for (ListIterator itNodes = nodes.listIterator(nodes.size()); itNodes.hasPrevious();)
        {
            TSENode node = (TSENode) itNodes.previous();
            List connectors = ((TSDNode) node).connectors();

            for (ListIterator it = connectors.listIterator(connectors.size()); it.hasPrevious();)
            {
                TSEConnector c = (TSEConnector) it.previous();

                if (c.isVisible() && c.locallyIntersects(r))
                {
                    return c;
                }
            }

            if (deep && isExpandedAt(node, r))
            {
                TSEConnector c = getConnectorAt(p, (TSEGraph) TSNestingManager.getNestedGraph(node), true);

                if (c != null)
                {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Returns the topmost visible edge within half the hit tolerance of <code>p</code>: first
     * the intergraph edges drawn in <code>g</code>, then the edges of <code>g</code>, then, with
     * <code>deep</code> set, the edges in the nested graphs of expanded nodes.
     *
     * @return the edge, or <code>null</code> if none is hit.
     */
    public TSEEdge getEdgeAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSRect square = toleranceSquare(p);
        toLocal(square, g);
        List edges = new ArrayList(g.edges());
        edges.addAll(intergraphEdgesIn(g));

        for (ListIterator it = edges.listIterator(edges.size()); it.hasPrevious();)
        {
            TSEEdge e = (TSEEdge) it.previous();

            if (e.isVisible() && e.locallyIntersects(square))
            {
                return e;
            }
        }

        if (deep)
        {
            TSENode node = getTopNodeAt(p, g);

            if (node != null && ((TSDNode) node).isExpanded())
            {
                return getEdgeAt(p, (TSEGraph) TSNestingManager.getNestedGraph(node), true);
            }
        }

        return null;
    }

    /**
     * Returns the path edge (the segment between two bends or ends) of the edge at
     * <code>p</code> that lies within half the hit tolerance of <code>p</code>.
     *
     * @return the path edge, or <code>null</code> if no edge is hit.
     * @see #getEdgeAt(TSConstPoint, TSEGraph, boolean)
     */
    public TSPEdge getPathEdgeAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSEEdge edge = getEdgeAt(p, g, deep);

        if (edge == null)
        {
            return null;
        }

        TSRect square = toleranceSquare(p);
        toLocal(square, edge.getTransformGraph());
        List pathEdges = ((TSDEdge) edge).pathEdges();

        for (ListIterator it = pathEdges.listIterator(pathEdges.size()); it.hasPrevious();)
        {
            TSPEdge pathEdge = (TSPEdge) it.previous();

            if (pathEdge.locallyIntersects(square))
            {
                return pathEdge;
            }
        }

        return null;
    }

    /**
     * Returns the path edge of <code>e</code> whose segment is nearest to <code>p</code>,
     * however far away it is.
     *
     * @return the nearest path edge.
     */
    public TSPEdge getClosestPathEdge(TSConstPoint p, TSEEdge e)
    {
        List points = new ArrayList();
        points.add(((TSDEdge) e).getSourceClippingPoint());
        points.addAll(((TSDEdge) e).bendPoints());
        points.add(((TSDEdge) e).getTargetClippingPoint());

        List pathEdges = ((TSDEdge) e).pathEdges();
        TSPEdge closest = null;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < pathEdges.size(); i++)
        {
            double d = distanceToSegment(p, (TSConstPoint) points.get(i), (TSConstPoint) points.get(i + 1));

            if (d < minDistance)
            {
                minDistance = d;
                closest = (TSPEdge) pathEdges.get(i);
            }
        }

        return closest;
    }

    /**
     * Returns the innermost graph at <code>p</code>: the nested graph of the topmost expanded
     * node under <code>p</code>, searched again in turn, or <code>g</code> itself.
     */
    public TSEGraph getGraphAt(TSConstPoint p, TSEGraph g)
    {
        TSENode node = getTopNodeAt(p, g);

        if (node != null && ((TSDNode) node).isExpanded())
        {
            return getGraphAt(p, (TSEGraph) TSNestingManager.getNestedGraph(node));
        }

        return g;
    }

    /**
     * Returns the topmost graph object at <code>p</code>. The intergraph edges drawn in
     * <code>g</code> are searched first, then the edges of <code>g</code>, then its nodes. For
     * each edge, its labels come before its path nodes, which come before the edge itself; for
     * each node, the labels of its connectors come before its own labels, which come before its
     * connectors and the node itself. With <code>deep</code> set, a hit on an expanded node is
     * searched on in its nested graph; when nothing nested is hit, the node counts only if
     * <code>p</code> lies on its frame.
     *
     * @return the object, or <code>null</code> if none is hit.
     */
    public TSEObject getGraphObjectAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSRect pointRect = localPointRect(p, g);
        TSRect square = toleranceSquare(p);
        toLocal(square, g);
        TSEObject result = getEdgeObjectAt(intergraphEdgesIn(g), pointRect, square);

        if (result == null)
        {
            result = getEdgeObjectAt(g.edges(), pointRect, square);
        }

        if (result != null)
        {
            return result;
        }

        List nodes = g.nodes();

        for (ListIterator itNodes = nodes.listIterator(nodes.size()); itNodes.hasPrevious();)
        {
            TSENode node = (TSENode) itNodes.previous();
            List connectors = ((TSDNode) node).connectors();
            TSEConnector connector = null;

            for (ListIterator it = connectors.listIterator(connectors.size()); it.hasPrevious();)
            {
                TSEConnector c = (TSEConnector) it.previous();

                if (result == null)
                {
                    result = (TSEObject) c.getLocalLastLabelTouchingBounds(pointRect, null);
                }
                if (connector == null && c.isVisible() && c.locallyIntersects(pointRect))
                {
                    connector = c;
                }
            }

            if (result == null)
            {
                result = (TSEObject) ((TSDNode) node).getLocalLastLabelTouchingBounds(pointRect, null);
            }
            if (result == null)
            {
                result = connector;
            }
            if (result != null)
            {
                return result;
            }

            if (node.isVisible() && node.locallyIntersects(pointRect))
            {
                if (deep && ((TSDNode) node).isExpanded())
                {
                    TSEObject nested = getGraphObjectAt(p, (TSEGraph) TSNestingManager.getNestedGraph(node), true);

                    if (nested != null)
                    {
                        return nested;
                    }
                    if (!((TSDNode) node).intersectsNodeFrame(p))
                    {
                        return null;
                    }
                }

                return node;
            }
        }

        return null;
    }

    /**
     * Returns the grapple (resize handle) of a selected object at <code>p</code>, or
     * <code>0</code> if no grapple is hit. Selected nodes are tested first, then free edge
     * labels, node labels, connector labels and free path nodes. Without <code>deep</code> only
     * objects drawn in <code>g</code> count.
     */
    public int getGrappleAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSEGraphManager gm = (TSEGraphManager) g.getOwnerGraphManager();
        Rectangle r = devicePointRect(p);

        for (Object o : selectedSolidObjects(gm))
        {
            int grapple = getGrapple((TSESolidObject) o, r, g, deep);

            if (grapple != 0)
            {
                return grapple;
            }
        }

        return 0;
    }

    /**
     * Returns the selected object whose grapple is at <code>p</code>, searched in the same
     * order as {@link #getGrappleAt(TSConstPoint, TSEGraph, boolean)}.
     *
     * @return the owner of the grapple, or <code>null</code> if no grapple is hit.
     */
    public TSESolidObject getOwnerOfGrappleAt(TSConstPoint p, TSEGraph g, boolean deep)
    {
        TSEGraphManager gm = (TSEGraphManager) g.getOwnerGraphManager();
        Rectangle r = devicePointRect(p);

        for (Object o : selectedSolidObjects(gm))
        {
            if (getGrapple((TSESolidObject) o, r, g, deep) != 0)
            {
                return (TSESolidObject) o;
            }
        }

        return null;
    }

    /**
     * Searches a list of edges, from its end, for a label, a drawable path node or an edge at
     * the point. The point rectangle and the tolerance square are in local coordinates of the
     * graph the edges are drawn in.
     */
    private TSEObject getEdgeObjectAt(List edges, TSRect pointRect, TSRect square)
    {
        TSEObject pathNode = null;
        TSEEdge edge = null;

        for (ListIterator it = edges.listIterator(edges.size()); it.hasPrevious();)
        {
            TSEEdge e = (TSEEdge) it.previous();
            TSEObject label = (TSEObject) ((TSDEdge) e).getLocalLastLabelTouchingBounds(pointRect, null);

            if (label != null)
            {
                return label;
            }

            if (pathNode == null)
            {
                Object pn = ((TSDEdge) e).getLocalLastPathNodeTouchingBounds(pointRect, null);

                // a path node counts only between two drawable path edges
                if (pn != null)
                {
                    int first = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getFirstDrawablePEdge());
                    int last = ((TSDEdge) e).pathEdges().indexOf(((TSDEdge) e).getLastDrawablePEdge());
                    int index = ((TSDEdge) e).pathNodes().indexOf(pn);

                    if (index >= first && index < last)
                    {
                        pathNode = (TSEObject) pn;
                    }
                }
            }

            if (edge == null && e.isVisible() && e.locallyIntersects(square))
            {
                edge = e;
            }
        }

        return pathNode != null ? pathNode : edge;
    }

    /**
     * Returns the topmost visible node of <code>g</code> at <code>p</code>, without descending.
     */
    private TSENode getTopNodeAt(TSConstPoint p, TSEGraph g)
    {
        TSRect r = localPointRect(p, g);
        List nodes = g.nodes();

        for (ListIterator it = nodes.listIterator(nodes.size()); it.hasPrevious();)
        {
            TSENode node = (TSENode) it.previous();

            if (node.isVisible() && node.locallyIntersects(r))
            {
                return node;
            }
        }

        return null;
    }

    private boolean isExpandedAt(TSENode node, TSRect localRect)
    {
        return node.isVisible() && ((TSDNode) node).isExpanded() && node.locallyIntersects(localRect);
    }

    /**
     * Returns the viewable intergraph edges drawn in <code>g</code>.
     */
    private List intergraphEdgesIn(TSEGraph g)
    {
        List result = new ArrayList();

        if (g.getOwnerGraphManager().queryIntergraph() != null)
        {
            for (Object o : g.getOwnerGraphManager().intergraphEdges())
            {
                if (((TSEEdge) o).getTransformGraph() == g && ((TSEEdge) o).isViewable())
                {
                    result.add(o);
                }
            }
        }

        return result;
    }

    /**
     * Returns the selected nodes, free edge labels, node labels, connector labels and free path
     * nodes, in the order their grapples are tested.
     */
    private List selectedSolidObjects(TSEGraphManager gm)
    {
        List result = new ArrayList();

        if (gm.hasSelectedNodes())
        {
            result.addAll(gm.selectedNodes());
        }
        if (gm.hasSelectedEdgeLabels(true))
        {
            result.addAll(gm.selectedEdgeLabels(true));
        }
        if (gm.hasSelectedNodeLabels())
        {
            result.addAll(gm.selectedNodeLabels());
        }
        if (gm.hasSelectedConnectorLabels())
        {
            result.addAll(gm.selectedConnectorLabels());
        }
        if (gm.hasSelectedPathNodes(true))
        {
            result.addAll(gm.selectedPathNodes(true));
        }

        return result;
    }

    /**
     * Returns the grapple of <code>o</code> touching the device rectangle, or <code>0</code>.
     * Objects without a transform to the main display graph, and without <code>deep</code>
     * objects not drawn in <code>g</code>, have none.
     */
    private int getGrapple(TSESolidObject o, Rectangle r, TSEGraph g, boolean deep)
    {
        TSDGraph transformGraph = ((TSGeometricObject) o).getTransformGraph();

        if (transformGraph == null || (!deep && transformGraph != g))
        {
            return 0;
        }

        TSExpTransform lt = transformGraph.getLocalToMainDisplayGraphTransform();

        if (lt == null)
        {
            return 0;
        }

        TSExpTransform t = TSTransform.compose(getTransform(), lt);
        TSEObjectUI ui = o.getUI();

        if (ui instanceof ar)
        {
            return ((ar) ui).getGrappleTouchingBounds(r, t);
        }

        return ((TSERectangularUI) ui).getGrappleTouchingBounds(r, t);
    }

    /**
     * Returns the zero-size rectangle at <code>p</code> in local coordinates of <code>g</code>.
     */
    private TSRect localPointRect(TSConstPoint p, TSEGraph g)
    {
        TSRect r = new TSRect(p.getX(), p.getY(), p.getX(), p.getY());
        toLocal(r, g);

        return r;
    }

    /**
     * Converts the rectangle in place from main display graph coordinates into local
     * coordinates of <code>g</code>, the way the canvas draws <code>g</code>.
     */
    private void toLocal(TSRect r, TSDGraph g)
    {
        g.getLocalToMainDisplayGraphTransform().inverseTransformRect(r);
    }

    /**
     * Returns the square around <code>p</code>, as wide as the hit tolerance, in world
     * coordinates.
     */
    private TSRect toleranceSquare(TSConstPoint p)
    {
        double half = getHitTolerance() / 2;

        return new TSRect(p.getX() - half, p.getY() - half, p.getX() + half, p.getY() + half);
    }

    /**
     * Returns the one-pixel device rectangle at <code>p</code>.
     */
    private Rectangle devicePointRect(TSConstPoint p)
    {
        TSTransform t = getTransform();

        return new Rectangle(t.xToDevice(p.getX()), t.yToDevice(p.getY()), 1, 1);
    }

    private static double distanceToSegment(TSConstPoint p, TSConstPoint a, TSConstPoint b)
    {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSquared = dx * dx + dy * dy;
        double s = 0;

        if (lengthSquared > 0)
        {
            s = ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSquared;
            s = Math.max(0, Math.min(1, s));
        }

        return p.distance(a.getX() + s * dx, a.getY() + s * dy);
    }
}
