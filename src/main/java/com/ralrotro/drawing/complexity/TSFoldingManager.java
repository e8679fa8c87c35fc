package com.ralrotro.drawing.complexity;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.complexity.TSEFoldingManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Folds nodes into the child graph of a folder node and unfolds them again.
 * The edges among the folded nodes go with them; their edges to other nodes
 * become intergraph edges, shown by meta edges on the folder.
 */
public class TSFoldingManager extends TSComplexityManager {

    /**
     * The folding manager of each graph manager.
     */
    private static final Map managers = new WeakHashMap();

    /**
     * The nodes that nodes were folded into.
     */
    private final Set folders = Collections.newSetFromMap(new WeakHashMap());

    /**
     * Returns the folding manager of the graph manager, creating it on first
     * use; a TSEGraphManager gets a TSEFoldingManager.
     * @param gm the graph manager.
     * @return its folding manager.
     */
    public static TSFoldingManager getManager(TSGraphManager gm) {
        TSFoldingManager manager = (TSFoldingManager) managers.get(gm);
        if (manager == null) {
            manager = gm instanceof TSEGraphManager ? new TSEFoldingManager() : new TSFoldingManager();
            managers.put(gm, manager);
        }
        return manager;
    }

    /**
     * Tells whether nodes were folded into the given node.
     */
    public boolean isFolder(TSDNode node) {
        return folders.contains(node);
    }

    /**
     * Moves the nodes, which share one graph, into the fold graph and makes
     * it the child graph of the folder. The result lists hold the nodes and
     * their edges.
     * @param folder the folder node, in the graph of the nodes.
     * @param foldGraph the graph to fold into; inserted in the graph
     * manager if it is not owned.
     * @param nodes the nodes to fold.
     * @param center true to center the folder on the nodes.
     * @return true if any node was folded.
     */
    public boolean fold(TSDNode folder, TSDGraph foldGraph, List nodes, boolean center) {
        clearResultLists();
        TSDGraphManager gm = (TSDGraphManager) folder.getOwnerGraphManager();
        folders.add(folder);
        folder.setChildGraph(foldGraph);
        if (!foldGraph.isOwned()) {
            gm.insert(foldGraph);
        }
        TSRect bounds = null;
        for (Object o : nodes) {
            TSDNode node = (TSDNode) o;
            foldGraph.insert(node);
            getResultNodeList().add(node);
            if (bounds == null) {
                bounds = new TSRect(node.getLocalBounds());
            } else {
                bounds.merge(node.getLocalBounds());
            }
        }
        addIncidentEdges(nodes);
        if (center && bounds != null) {
            folder.setLocalCenter(bounds.getCenterX(), bounds.getCenterY());
        }
        return !nodes.isEmpty();
    }

    /**
     * Moves the nodes of the folder's child graph into the folder's graph.
     * The folder keeps its child graph, now empty. The result lists hold the
     * nodes and their edges.
     * @param folder the folder node.
     * @param center true to center the nodes on the folder.
     */
    public void unfold(TSDNode folder, boolean center) {
        clearResultLists();
        TSDGraph graph = (TSDGraph) folder.getOwnerGraph();
        TSDGraph foldGraph = (TSDGraph) folder.getChildGraph();
        List nodes = foldGraph.nodes();
        double dx = 0.0;
        double dy = 0.0;
        if (center && !nodes.isEmpty()) {
            TSRect bounds = new TSRect(((TSDNode) nodes.get(0)).getLocalBounds());
            for (Object o : nodes) {
                bounds.merge(((TSDNode) o).getLocalBounds());
            }
            dx = folder.getLocalCenterX() - bounds.getCenterX();
            dy = folder.getLocalCenterY() - bounds.getCenterY();
        }
        for (Object o : nodes) {
            TSDNode node = (TSDNode) o;
            graph.insert(node);
            node.setLocalCenter(node.getLocalCenterX() + dx, node.getLocalCenterY() + dy);
            getResultNodeList().add(node);
        }
        addIncidentEdges(nodes);
    }

    /**
     * Adds the edges of the nodes, meta edges left out, to the result edges.
     */
    private void addIncidentEdges(List nodes) {
        for (Object o : nodes) {
            for (Object edge : ((TSNode) o).buildInOutEdges(2)) {
                if (!getResultEdgeList().contains(edge) && !((TSDEdge) edge).isMetaEdge()) {
                    getResultEdgeList().add(edge);
                }
            }
        }
    }
}
