/*
 * A stand-in for the layout server, which can't be had here. It computes the
 * output of the layout service from the input graph: global and incremental
 * layout are handed on to ELK layered, routing makes edges straight and
 * labeling puts labels at their default places.
 */
package com.ralrotro.service.layout.server;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import org.eclipse.elk.alg.layered.LayeredLayoutProvider;
import org.eclipse.elk.alg.layered.options.CrossingMinimizationStrategy;
import org.eclipse.elk.alg.layered.options.CycleBreakingStrategy;
import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.alg.layered.options.LayeringStrategy;
import org.eclipse.elk.core.data.LayoutMetaDataService;
import org.eclipse.elk.core.math.ElkPadding;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.util.BasicProgressMonitor;
import org.eclipse.elk.graph.ElkBendPoint;
import org.eclipse.elk.graph.ElkEdge;
import org.eclipse.elk.graph.ElkEdgeSection;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.util.ElkGraphUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the layout server. It works on the graph manager of the option
 * <code>all:all:none:graphManager</code>, on its main display graph and the
 * graphs nested in it, and answers the operation of the option
 * <code>all:all:none:operation</code>:
 * <ul>
 * <li>1000, layout: each graph is laid out by ELK layered, keeping the center
 * of its nodes where it was, the most deeply nested first: an expanded node
 * takes the size of its child graph as laid out, with the graph's margins.
 * With <code>layout:all:graphManager:incrementalLayout</code>
 * set, ELK's interactive strategies keep the order of the present drawing;
 * <code>layout:all:graph:componentAspectRatio</code> becomes ELK's aspect
 * ratio. Intergraph edges become straight.</li>
 * <li>1001, routing: the edges of <code>routing:all:graphManager:edgeList</code>,
 * or all edges, become straight.</li>
 * <li>1002, labeling: each label goes to its default place, the center of its
 * node or connector or the middle of its edge.</li>
 * </ul>
 * The output uses the names read by
 * {@link com.ralrotro.service.layout.client.TSApplyLayoutResults}.
 */
public class LayoutServerStandIn implements BiConsumer<TSServiceInputData, TSServiceOutputData> {

    static {
        // ELK copies its option values with the help of its meta data, which
        // has to be registered once.
        LayoutMetaDataService.getInstance().registerLayoutMetaDataProviders(new LayeredMetaDataProvider());
    }

    public void accept(TSServiceInputData in, TSServiceOutputData out) {
        TSDGraphManager graphManager = (TSDGraphManager) in.getValue(null, "all:all:none:graphManager");
        int operation = ((Number) in.getValue(null, "all:all:none:operation")).intValue();

        // a single-graph operation works on its graph alone, else on the
        // main display graph and the graphs nested in it
        TSDGraph singleGraph = (TSDGraph) in.getValue(null, "all:all:none:graph");
        List graphs = new ArrayList();
        graphs.add(singleGraph != null ? singleGraph : graphManager.getMainDisplayGraph());
        if (singleGraph == null) {
            TSNestingManager.buildAllNestedGraphList(graphManager.getMainDisplayGraph(), graphs, false);
        }

        if (operation == 1000) {
            boolean incremental = Boolean.TRUE.equals(
                in.getValue(graphManager, "layout:all:graphManager:incrementalLayout"));
            Map sizes = new HashMap();

            Collections.reverse(graphs);
            for (Iterator it = graphs.iterator(); it.hasNext();) {
                layOut((TSDGraph) it.next(), incremental, sizes, in, out);
            }
            if (singleGraph == null) {
                straighten(graphManager.intergraphEdges(), out);
            }
        } else if (operation == 1001) {
            List edges = (List) in.getValue(graphManager, "routing:all:graphManager:edgeList");

            if (edges == null) {
                edges = new ArrayList();
                for (Iterator it = graphs.iterator(); it.hasNext();) {
                    edges.addAll(((TSDGraph) it.next()).edges());
                }
                if (singleGraph == null) {
                    edges.addAll(graphManager.intergraphEdges());
                }
            }
            straighten(edges, out);
        } else if (operation == 1002) {
            for (Iterator it = graphs.iterator(); it.hasNext();) {
                placeLabels((TSDGraph) it.next(), out);
            }
        } else {
            throw new IllegalArgumentException("Unknown layout operation " + operation);
        }
    }


    /**
     * Lays out one graph with ELK layered. ELK's y axis points down, so y is
     * negated on the way in and out. An expanded node takes its size from
     * the map, where the size of this graph, if nested, is put.
     */
    private void layOut(TSDGraph graph, boolean incremental, Map sizes, TSServiceInputData in,
        TSServiceOutputData out) {
        if (graph.numberOfNodes() == 0) {
            return;
        }

        ElkNode root = ElkGraphUtil.createGraph();
        if (incremental) {
            root.setProperty(LayeredOptions.CYCLE_BREAKING_STRATEGY, CycleBreakingStrategy.INTERACTIVE);
            root.setProperty(LayeredOptions.LAYERING_STRATEGY, LayeringStrategy.INTERACTIVE);
            root.setProperty(LayeredOptions.CROSSING_MINIMIZATION_STRATEGY,
                CrossingMinimizationStrategy.INTERACTIVE);
        }
        Object aspectRatio = in.getValue(graph, "layout:all:graph:componentAspectRatio");
        if (aspectRatio instanceof Number) {
            root.setProperty(CoreOptions.ASPECT_RATIO, ((Number) aspectRatio).doubleValue());
        }

        Map elkNodes = new HashMap();
        double left = Double.POSITIVE_INFINITY;
        double right = Double.NEGATIVE_INFINITY;
        double bottom = Double.POSITIVE_INFINITY;
        double top = Double.NEGATIVE_INFINITY;

        for (Iterator it = graph.nodes().iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();
            TSConstRect bounds = node.getLocalBounds();
            TSConstSize size = (TSConstSize) sizes.get(node);

            if (size != null) {
                bounds = new TSConstRect(bounds.getCenterX() - size.getWidth() / 2,
                    bounds.getCenterY() + size.getHeight() / 2, bounds.getCenterX() + size.getWidth() / 2,
                    bounds.getCenterY() - size.getHeight() / 2);
            }

            ElkNode elkNode = ElkGraphUtil.createNode(root);
            elkNode.setDimensions(bounds.getWidth(), bounds.getHeight());
            elkNode.setLocation(bounds.getLeft(), -bounds.getTop());
            elkNodes.put(node, elkNode);

            left = Math.min(left, bounds.getLeft());
            right = Math.max(right, bounds.getRight());
            bottom = Math.min(bottom, bounds.getBottom());
            top = Math.max(top, bounds.getTop());
        }

        Map elkEdges = new HashMap();
        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            ElkNode source = (ElkNode) elkNodes.get(edge.getSourceNode());
            ElkNode target = (ElkNode) elkNodes.get(edge.getTargetNode());

            if (source != null && target != null) {
                elkEdges.put(edge, ElkGraphUtil.createSimpleEdge(source, target));
            }
        }

        new LayeredLayoutProvider().layout(root, new BasicProgressMonitor());

        // The center of the new drawing goes where the center of the nodes was.
        double dx = (left + right) / 2 - root.getWidth() / 2;
        double dy = (bottom + top) / 2 + root.getHeight() / 2;

        // The new drawing, without ELK's padding: the nodes, with their labels
        // and connectors moved along.
        ElkPadding padding = root.getProperty(CoreOptions.PADDING);
        TSRect drawing = new TSRect(dx + padding.getLeft(), dy - padding.getTop(),
            dx + root.getWidth() - padding.getRight(), dy - root.getHeight() + padding.getBottom());

        for (Iterator it = elkNodes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            TSDNode node = (TSDNode) entry.getKey();
            ElkNode elkNode = (ElkNode) entry.getValue();
            TSConstPoint center = new TSConstPoint(
                dx + elkNode.getX() + elkNode.getWidth() / 2,
                dy - elkNode.getY() - elkNode.getHeight() / 2);

            out.setOption(node, "layout:all:node:center", center);

            // From world coordinates to those of the graph, at the new center.
            TSConstRect parts = node.getBounds(3);
            double x = center.getX() - node.getCenterX();
            double y = center.getY() - node.getCenterY();
            drawing.merge(new TSConstRect(parts.getLeft() + x, parts.getTop() + y, parts.getRight() + x,
                parts.getBottom() + y));
        }

        // The expanded node showing this graph takes the size of the new
        // drawing with the graph's margins.
        TSDNode parent = TSNestingManager.nestedWithinNode(graph);
        if (parent != null) {
            TSGraphTailor margins = graph.getTailor();

            sizes.put(parent, new TSConstSize(drawing.getWidth() + margins.getLeftMargin() + margins.getRightMargin(),
                drawing.getHeight() + margins.getBottomMargin() + margins.getTopMargin()));
        }

        for (Iterator it = elkEdges.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List bends = new ArrayList();

            for (ElkEdgeSection section : ((ElkEdge) entry.getValue()).getSections()) {
                for (ElkBendPoint point : section.getBendPoints()) {
                    bends.add(new TSConstPoint(dx + point.getX(), dy - point.getY()));
                }
            }
            out.setOption(entry.getKey(), "layout:all:edge:bendPoints", bends);
        }
    }


    /**
     * Gives each edge a route without bends.
     */
    private void straighten(List edges, TSServiceOutputData out) {
        for (Iterator it = edges.iterator(); it.hasNext();) {
            out.setOption(it.next(), "layout:all:edge:bendPoints", new ArrayList());
        }
    }


    /**
     * Puts the labels of a graph at their default places.
     */
    private void placeLabels(TSDGraph graph, TSServiceOutputData out) {
        for (Iterator it = graph.nodes().iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();

            for (Iterator l = node.labels().iterator(); l.hasNext();) {
                out.setOption(l.next(), "layout:all:label:center", node.getLocalCenter());
            }

            for (Iterator c = node.connectors().iterator(); c.hasNext();) {
                TSConnector connector = (TSConnector) c.next();

                for (Iterator l = connector.labels().iterator(); l.hasNext();) {
                    out.setOption(l.next(), "layout:all:label:center", connector.getLocalCenter());
                }
            }
        }

        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            TSConstPoint middle = middle(edge);

            for (Iterator l = edge.labels().iterator(); l.hasNext();) {
                TSLabel label = (TSLabel) l.next();

                // From world to the label's local coordinates.
                out.setOption(label, "layout:all:label:center", new TSConstPoint(
                    middle.getX() - (label.getCenterX() - label.getLocalCenterX()),
                    middle.getY() - (label.getCenterY() - label.getLocalCenterY())));
            }
        }
    }


    /**
     * Returns the world point halfway along the path of an edge.
     */
    private TSConstPoint middle(TSDEdge edge) {
        List points = new ArrayList();
        points.add(edge.getSourceClippingPoint());
        points.addAll(edge.bendPoints());
        points.add(edge.getTargetClippingPoint());

        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += length(points, i);
        }

        double half = length / 2;

        for (int i = 1; i < points.size(); i++) {
            TSConstPoint a = (TSConstPoint) points.get(i - 1);
            TSConstPoint b = (TSConstPoint) points.get(i);
            double d = length(points, i);

            if (d >= half && d > 0) {
                double t = half / d;
                return new TSConstPoint(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()));
            }
            half -= d;
        }

        return (TSConstPoint) points.get(0);
    }


    /**
     * Returns the length of the segment of a path that ends at the given
     * point.
     */
    private double length(List points, int i) {
        TSConstPoint a = (TSConstPoint) points.get(i - 1);

        return ((TSConstPoint) points.get(i)).distance(a.getX(), a.getY());
    }
}
