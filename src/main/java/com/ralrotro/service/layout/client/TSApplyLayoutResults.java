package com.ralrotro.service.layout.client;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Moves positions between a drawing and layout output data. The output data
 * holds, in the coordinates of the graph owning each object, the center of a
 * node (<code>layout:all:node:center</code>), the bend points of an edge
 * (<code>layout:all:edge:bendPoints</code>, a list of points from source to
 * target) and the center of a label (<code>layout:all:label:center</code>).
 * The positions of a drawing recorded in this form and applied later put the
 * drawing back exactly as it was: the undo and redo of the layout commands
 * rest on this.
 */
public class TSApplyLayoutResults {

    /**
     * Creates an applier.
     */
    public TSApplyLayoutResults() {
    }


    /**
     * Applies output data to the graph manager named by the input option
     * <code>all:all:none:graphManager</code>, graph by graph, the most deeply
     * nested first, and the intergraph edges last. In each graph nodes are
     * moved first, then the bends of the edges, then the labels; then its
     * bounds are updated, so that an expanded node fits its child graph before
     * it is placed. Nodes and bends without a value keep their positions;
     * labels without one keep their offsets from their owners.
     *
     * @param in  the input data of the operation.
     * @param out the output data to apply.
     */
    public void apply(TSServiceInputData in, TSServiceOutputData out) {
        TSEGraphManager graphManager = (TSEGraphManager) in.getValue(null, "all:all:none:graphManager");
        for (TSDGraph graph : graphManager.graphsInnermostFirst()) {
            apply(graph.nodes(), graph.edges(), out);
            graph.updateBounds();
        }
        apply(new ArrayList(), graphManager.intergraphEdges(), out);

        graphManager.updateBounds();
    }


    /**
     * Moves the given nodes, the bends of the given edges and their labels.
     */
    private static void apply(List nodes, List edges, TSServiceOutputData out) {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();
            TSConstPoint center = (TSConstPoint) out.getValue(node, "layout:all:node:center");

            if (center != null) {
                node.setLocalCenter(center);
            }
        }

        for (Iterator it = edges.iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            List bends = (List) out.getValue(edge, "layout:all:edge:bendPoints");

            if (bends != null) {
                setBends(edge, bends);
            }
            // Labels without a value of their own keep their offset from the edge.
            edge.ltUpdateBoundsOfLabels();
        }

        for (Iterator it = labels(nodes, edges).iterator(); it.hasNext();) {
            TSLabel label = (TSLabel) it.next();
            TSConstPoint center = (TSConstPoint) out.getValue(label, "layout:all:label:center");

            if (center != null) {
                label.setLocalCenter(center);
            }
        }
    }


    /**
     * Records the positions of the nodes, bends and labels of one graph.
     *
     * @param g the graph.
     * @return the positions as output data.
     */
    public TSServiceOutputData generateOutputData(TSEGraph g) {
        TSServiceOutputData out = new TSServiceOutputData();
        record(g.nodes(), g.edges(), true, out);

        return out;
    }


    /**
     * Records the positions in every graph of a graph manager that the
     * operation of the input data can change: labeling (operation 1002) moves
     * only labels, so only labels are recorded for it.
     *
     * @param gm the graph manager.
     * @param in the input data of the operation.
     * @return the positions as output data.
     */
    public TSServiceOutputData generateOutputData(TSEGraphManager gm, TSServiceInputData in) {
        Object operation = in.getValue(null, "all:all:none:operation");
        boolean labelsOnly = operation instanceof Number && ((Number) operation).intValue() == 1002;

        TSServiceOutputData out = new TSServiceOutputData();
        record(nodes(gm), edges(gm), !labelsOnly, out);

        return out;
    }


    /**
     * Records the positions of the given nodes and edges and of their labels.
     */
    private static void record(List nodes, List edges, boolean withGeometry, TSServiceOutputData out) {
        if (withGeometry) {
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                TSDNode node = (TSDNode) it.next();
                out.setOption(node, "layout:all:node:center", new TSConstPoint(node.getLocalCenter()));
            }

            for (Iterator it = edges.iterator(); it.hasNext();) {
                TSDEdge edge = (TSDEdge) it.next();
                List bends = new ArrayList();

                for (Iterator b = edge.pathNodes().iterator(); b.hasNext();) {
                    bends.add(new TSConstPoint(((TSPNode) b.next()).getLocalCenter()));
                }
                out.setOption(edge, "layout:all:edge:bendPoints", bends);
            }
        }

        for (Iterator it = labels(nodes, edges).iterator(); it.hasNext();) {
            TSLabel label = (TSLabel) it.next();
            out.setOption(label, "layout:all:label:center", new TSConstPoint(label.getLocalCenter()));
        }
    }


    /**
     * Moves the bends of an edge to the given points, reusing its path nodes
     * in order, discarding those left over and adding the missing ones at the
     * target end.
     */
    private static void setBends(TSDEdge edge, List points) {
        Iterator p = points.iterator();

        for (Iterator it = new ArrayList(edge.pathNodes()).iterator(); it.hasNext();) {
            TSPNode pathNode = (TSPNode) it.next();

            if (p.hasNext()) {
                pathNode.setLocalCenter((TSConstPoint) p.next());
            } else {
                edge.discard(pathNode);
            }
        }

        while (p.hasNext()) {
            edge.addLocalPathNode(edge.getTargetEdge(), (TSConstPoint) p.next());
        }
    }


    /**
     * Returns the nodes of every graph of a graph manager.
     */
    static List nodes(TSGraphManager graphManager) {
        List nodes = new ArrayList();

        for (Iterator it = graphManager.graphs().iterator(); it.hasNext();) {
            nodes.addAll(((TSGraph) it.next()).nodes());
        }

        return nodes;
    }


    /**
     * Returns the edges of every graph of a graph manager and its intergraph
     * edges.
     */
    static List edges(TSGraphManager graphManager) {
        List edges = new ArrayList();

        for (Iterator it = graphManager.graphs().iterator(); it.hasNext();) {
            edges.addAll(((TSGraph) it.next()).edges());
        }
        edges.addAll(graphManager.intergraphEdges());

        return edges;
    }


    /**
     * Returns the labels of the given nodes, of their connectors and of the
     * given edges.
     */
    private static List labels(List nodes, List edges) {
        List labels = new ArrayList();

        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();
            labels.addAll(node.labels());

            for (Iterator c = node.connectors().iterator(); c.hasNext();) {
                labels.addAll(((TSConnector) c.next()).labels());
            }
        }

        for (Iterator it = edges.iterator(); it.hasNext();) {
            labels.addAll(((TSDEdge) it.next()).labels());
        }

        return labels;
    }
}
