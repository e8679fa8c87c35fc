package com.ralrotro.drawing.complexity;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.complexity.TSEHidingManager;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Hides nodes and edges by moving them into the hide graph of their graph,
 * where they are kept until they are unhidden. The edges of a hidden node
 * are hidden with it; an edge stays hidden while one of its nodes is.
 */
public class TSHidingManager extends TSComplexityManager {

    /**
     * The hiding manager of each graph manager.
     */
    private static final Map managers = new WeakHashMap();

    /**
     * Returns the hiding manager of the graph manager, creating it on first
     * use; a TSEGraphManager gets a TSEHidingManager.
     * @param gm the graph manager.
     * @return its hiding manager.
     */
    public static TSHidingManager getManager(TSGraphManager gm) {
        TSHidingManager manager = (TSHidingManager) managers.get(gm);
        if (manager == null) {
            manager = gm instanceof TSEGraphManager ? new TSEHidingManager() : new TSHidingManager();
            managers.put(gm, manager);
        }
        return manager;
    }

    /**
     * Hides the nodes and edges of the graph. The result lists hold the
     * hidden nodes and edges, the edges of the nodes included.
     * @param g the graph of the objects.
     * @param nodes the nodes to hide, or null.
     * @param edges the edges to hide, or null.
     */
    public void hide(TSDGraph g, List nodes, List edges) {
        clearResultLists();
        TSDGraph hideGraph = g.hideGraph();
        if (edges != null) {
            for (Object edge : edges) {
                hideGraph.insert((TSEdge) edge);
                getResultEdgeList().add(edge);
            }
        }
        if (nodes != null) {
            for (Object o : nodes) {
                TSNode node = (TSNode) o;
                List incident = node.buildInOutEdges(0);
                List hidden = new Vector();
                for (Object edge : incident) {
                    if (((TSEdge) edge).getOwnerGraph().isHideGraph()) {
                        hidden.add(edge);
                    }
                }
                hideGraph.insert(node);
                getResultNodeList().add(node);
                for (Object edge : incident) {
                    if (!((TSDEdge) edge).isMetaEdge()) {
                        hideGraph.insert((TSEdge) edge);
                        if (!hidden.contains(edge)) {
                            getResultEdgeList().add(edge);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unhides nodes and edges hidden from the graph. An edge is unhidden
     * only when neither of its nodes is hidden any longer. The result lists
     * hold the unhidden nodes and edges.
     * @param g the graph the objects were hidden from.
     * @param nodes the nodes to unhide, or null.
     * @param edges the edges to unhide, or null.
     * @param withEdges true to unhide the edges of the nodes too.
     */
    public void unhide(TSDGraph g, List nodes, List edges, boolean withEdges) {
        clearResultLists();
        TSDGraph hideGraph = g.hideGraph();
        if (nodes != null) {
            for (Object o : nodes) {
                TSNode node = (TSNode) o;
                List incident = node.buildInOutEdges(0);
                g.insert(node);
                getResultNodeList().add(node);
                for (Object edge : incident) {
                    if (withEdges && !isHidden((TSEdge) edge)) {
                        getResultEdgeList().add(edge);
                    } else {
                        hideGraph.insert((TSEdge) edge);
                    }
                }
            }
        }
        if (edges != null) {
            for (Object o : edges) {
                TSEdge edge = (TSEdge) o;
                if (!isHidden(edge)) {
                    g.getOwnerGraphManager().insert(edge);
                    if (!getResultEdgeList().contains(edge)) {
                        getResultEdgeList().add(edge);
                    }
                }
            }
        }
    }

    /**
     * Tells whether a node of the edge is hidden.
     */
    private static boolean isHidden(TSEdge edge) {
        return edge.getSourceNode().getOwnerGraph().isHideGraph()
            || edge.getTargetNode().getOwnerGraph().isHideGraph();
    }
}
