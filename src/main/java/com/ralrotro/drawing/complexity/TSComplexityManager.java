package com.ralrotro.drawing.complexity;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;

import java.util.List;
import java.util.Vector;

/**
 * The base of the managers that reduce the complexity of a drawing by
 * nesting, folding or hiding. Each operation puts the nodes and edges it
 * changed in the result lists, which it empties first.
 * <p>
 * After each operation the meta edges are brought up to date: an intergraph
 * edge that is not viewable because an end lies in a collapsed node is shown
 * by a meta edge between the nearest viewable nodes holding its ends. Meta
 * edges are compressed: one meta edge stands for all such edges between the
 * same two nodes.
 */
public class TSComplexityManager {

    /**
     * The nodes changed by the last operation.
     */
    private final List resultNodes = new Vector();

    /**
     * The edges changed by the last operation.
     */
    private final List resultEdges = new Vector();

    /**
     * Empties both result lists.
     */
    public void clearResultLists() {
        resultNodes.clear();
        resultEdges.clear();
    }

    /**
     * Returns the edges changed by the last operation.
     * @return the list of result edges.
     */
    public List getResultEdgeList() {
        return resultEdges;
    }

    /**
     * Returns the nodes changed by the last operation.
     * @return the list of result nodes.
     */
    public List getResultNodeList() {
        return resultNodes;
    }

    /**
     * Inserts the meta edges that are missing and removes those that stand
     * for no edge any longer. Meta edges that are hidden count as present.
     * @param gm the graph manager whose meta edges are updated.
     */
    static void updateMetaEdges(TSDGraphManager gm) {
        List wanted = new Vector();
        for (Object o : gm.intergraphEdges()) {
            TSDEdge edge = (TSDEdge) o;
            if (!edge.isMetaEdge() && !edge.isViewable()) {
                TSNode source = viewableHolder(edge.getSourceNode());
                TSNode target = viewableHolder(edge.getTargetNode());
                if (source != null && target != null && source != target
                        && findPair(wanted, source, target) == null) {
                    wanted.add(new TSNode[] {source, target});
                }
            }
        }
        List graphs = gm.graphs(true);
        if (gm.queryIntergraph() != null) {
            graphs.add(gm.queryIntergraph());
        }
        for (Object g : graphs) {
            for (Object o : ((TSGraph) g).edges()) {
                TSDEdge edge = (TSDEdge) o;
                if (edge.isMetaEdge()) {
                    Object pair = findPair(wanted, edge.getSourceNode(), edge.getTargetNode());
                    if (pair != null) {
                        wanted.remove(pair);
                    } else {
                        gm.remove(edge);
                    }
                }
            }
        }
        for (Object o : wanted) {
            TSNode[] pair = (TSNode[]) o;
            ((TSDEdge) gm.addEdge(pair[0], pair[1])).setMetaEdge(true);
        }
    }

    /**
     * Returns the node itself if it is viewable, else the nearest viewable
     * node whose child graph holds it, or null.
     */
    private static TSNode viewableHolder(TSNode node) {
        while (node != null && !node.isViewable()) {
            TSGraphMember parent = node.getOwnerGraph().getParent();
            node = parent instanceof TSNode ? (TSNode) parent : null;
        }
        return node;
    }

    /**
     * Returns the pair of the list that joins the two nodes, in either
     * direction, or null.
     */
    private static Object findPair(List pairs, TSNode a, TSNode b) {
        for (Object o : pairs) {
            TSNode[] pair = (TSNode[]) o;
            if (pair[0] == a && pair[1] == b || pair[0] == b && pair[1] == a) {
                return pair;
            }
        }
        return null;
    }
}
