package com.ralrotro.service.layout.client;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The snapshots that the undo and redo of the layout commands apply.
 */
class TSApplyLayoutResultsTest {

    TSEGraphManager graphManager = new TSEGraphManager();
    TSEGraph graph = (TSEGraph) graphManager.addGraph();
    TSENode a = node(graph, 0, 0);
    TSENode b = node(graph, 100, 0);
    TSEEdge edge = (TSEEdge) graph.addEdge(a, b);
    TSEEdgeLabel label = (TSEEdgeLabel) edge.addLabel();
    TSServiceInputData inputData = new TSServiceInputData();
    TSApplyLayoutResults applier = new TSApplyLayoutResults();

    @Test
    void snapshotPutsBackPositionsExactlyWhateverTheBendsBecame() {
        edge.addLocalPathNode(edge.getTargetEdge(), new TSConstPoint(50, 40));
        inputData.setOption(null, "all:all:none:graphManager", graphManager);
        List<Object> before = positions();
        TSServiceOutputData snapshot = applier.generateOutputData(graphManager, inputData);

        // one bend more
        a.setLocalCenter(-33.3, 7.1);
        edge.addLocalPathNode(edge.getTargetEdge(), new TSConstPoint(1, 2));
        label.setLocalCenter(9, 9);
        applier.apply(inputData, snapshot);
        assertEquals(before, positions());

        // no bend left
        edge.discardAllPathNodes();
        applier.apply(inputData, snapshot);
        assertEquals(before, positions());
    }

    @Test
    void snapshotCoversItsGraphOrTheWholeManagerAndOnlyLabelsForLabeling() {
        TSENode other = node((TSEGraph) graphManager.addGraph(), 0, 0);

        TSServiceOutputData single = applier.generateOutputData(graph);
        assertNotNull(single.getValue(a, "layout:all:node:center"));
        assertNull(single.getValue(other, "layout:all:node:center"));

        TSServiceOutputData whole = applier.generateOutputData(graphManager, inputData);
        assertNotNull(whole.getValue(other, "layout:all:node:center"));

        inputData.setOption(null, "all:all:none:operation", 1002);
        TSServiceOutputData labels = applier.generateOutputData(graphManager, inputData);
        assertNull(labels.getValue(a, "layout:all:node:center"));
        assertNull(labels.getValue(edge, "layout:all:edge:bendPoints"));
        assertNotNull(labels.getValue(label, "layout:all:label:center"));
    }

    List<Object> positions() {
        return List.of(a.getLocalCenter(), b.getLocalCenter(), edge.localBendPoints(), label.getLocalCenter());
    }

    static TSENode node(TSEGraph graph, double x, double y) {
        TSENode node = (TSENode) graph.addNode();
        node.setLocalSize(40, 30);
        node.setLocalCenter(x, y);
        return node;
    }
}
