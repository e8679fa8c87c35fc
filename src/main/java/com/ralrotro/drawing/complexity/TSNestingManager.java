package com.ralrotro.drawing.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graph.TSGraphMember;

import java.util.List;
import java.util.Vector;

/**
 * Nests child graphs in their parent nodes. An expanded node shows its
 * child graph inside itself: that graph is nested. A collapsed node hides
 * it, and the intergraph edges that lead into it are shown as meta edges on
 * the node.
 */
public class TSNestingManager extends TSComplexityManager {

    /**
     * Adds the graphs nested directly in the nodes of the given graph to the
     * list.
     * @param g the graph whose nested graphs are listed.
     * @param result the list the graphs are added to.
     * @param withHidden true to include the graphs nested in the hidden
     * nodes of the graph.
     */
    public static void buildNestedGraphList(TSDGraph g, List result, boolean withHidden) {
        List nodes = g.nodes();
        if (withHidden && g.hideGraph() != null) {
            nodes.addAll(g.hideGraph().nodes());
        }
        for (Object node : nodes) {
            if (((TSDNode) node).isExpanded()) {
                result.add(((TSDNode) node).getChildGraph());
            }
        }
    }

    /**
     * Adds the graphs nested in the given graph at any depth to the list,
     * each graph before the graphs nested in it.
     * @param g the graph whose nested graphs are listed.
     * @param result the list the graphs are added to.
     * @param withHidden true to include the graphs nested in hidden nodes.
     */
    public static void buildAllNestedGraphList(TSDGraph g, List result, boolean withHidden) {
        List nested = new Vector();
        buildNestedGraphList(g, nested, withHidden);
        for (Object graph : nested) {
            result.add(graph);
            buildAllNestedGraphList((TSDGraph) graph, result, withHidden);
        }
    }

    /**
     * Returns the given graph and all graphs nested in it.
     * @param g the outermost graph.
     * @return the list of the graph and its nested graphs.
     */
    public static List getNestedGraphsWithin(TSDGraph g) {
        List result = new Vector();
        result.add(g);
        buildAllNestedGraphList(g, result, false);
        return result;
    }

    /**
     * Tells whether the graph is shown nested in an expanded node.
     * @param g the graph.
     * @return true if the parent of the graph is an expanded node.
     */
    public static boolean isNested(TSDGraph g) {
        return nestedWithinNode(g) != null;
    }

    /**
     * Returns the expanded node the graph is nested in.
     * @param g the graph.
     * @return the node, or null if the graph is not nested.
     */
    public static TSDNode nestedWithinNode(TSDGraph g) {
        TSGraphMember parent = g.getParent();
        if (parent instanceof TSDNode && parent.isExpanded()) {
            return (TSDNode) parent;
        }
        return null;
    }

    /**
     * Returns the graph holding the expanded node the graph is nested in.
     * @param g the graph.
     * @return the graph, or null if the graph is not nested.
     */
    public static TSDGraph nestedWithinGraph(TSDGraph g) {
        TSDNode node = nestedWithinNode(g);
        return node == null ? null : (TSDGraph) node.getOwnerGraph();
    }

    /**
     * Returns the graph nested in the node.
     * @param n the node.
     * @return the child graph of the node if it is expanded, else null.
     */
    public static TSDGraph getNestedGraph(TSDNode n) {
        return n.isExpanded() ? (TSDGraph) n.getChildGraph() : null;
    }

    /**
     * Returns the transform that centers the child graph of the node on the
     * node.
     * @param n a node with a child graph.
     * @return the transform from the child graph into the node's graph.
     */
    public static TSExpTransform fitToNestedGraph(TSDNode n) {
        TSDGraph child = (TSDGraph) n.getChildGraph();
        TSConstRect bounds = child.getLocalBounds();
        TSExpTransform transform = child.getTransform();
        transform.setOffsetX(n.getLocalCenterX() - bounds.getCenterX());
        transform.setOffsetY(n.getLocalCenterY() - bounds.getCenterY());
        return transform;
    }

    /**
     * Expands the node: its child graph is centered on it and the node takes
     * the bounds of the child graph. The meta edges are brought up to date.
     * @param n a collapsed node with a child graph.
     */
    public static void expand(TSDNode n) {
        TSDGraph child = (TSDGraph) n.getChildGraph();
        child.updateBounds();
        child.updateTransform(fitToNestedGraph(n));
        n.setExpanded(true);
        child.updateBounds();
    }

    /**
     * Collapses the node: it hides its child graph and takes its original
     * size again. The meta edges are brought up to date.
     * @param n an expanded node.
     */
    public static void collapse(TSDNode n) {
        n.setExpanded(false);
        n.setLocalSize(n.getLocalOriginalWidth(), n.getLocalOriginalHeight());
    }
}
