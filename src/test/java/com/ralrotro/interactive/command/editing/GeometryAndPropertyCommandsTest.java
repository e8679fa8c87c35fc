/*
 * Runs the move, transfer, resize, reconnect, tag, property, margin and UI commands through a
 * canvas's command manager and checks each one's effect after execute, undo and redo. Most
 * commands are built and run inside Licensed.open, which holds a Mockito static mock of
 * FeatureGate. The tag test shows that building a tag command outside it throws
 * TSLicenseRuntimeException.
 */
package com.ralrotro.interactive.command.editing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.graphicaldrawing.TSESolidObject;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.TSLicenseRuntimeException;
import com.ralrotro.util.TSProperty;
import com.ralrotro.util.preference.TSPreferenceData;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * Moving, transferring, resizing, reconnecting and the setter commands, each
 * run through the canvas's command manager: execute, undo restores, redo
 * reapplies.
 */
class GeometryAndPropertyCommandsTest {

    /**
     * A new instance per test gives each test an empty graph and undo history. The canvas is only
     * used for its command manager.
     */
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    private final TSCommandManager commands =
        new TSSwingCanvas(manager, new TSPreferenceData()).getCommandManager();

    private void cycle(TSCommand command, BooleanSupplier changed) {
        CommandCycle.cycle(commands, command, changed);
    }

    private TSENode node(double x, double y) {
        TSENode node = (TSENode) graph.addNode();
        // This uses setCenter, so the move checks below compare getCenter values.
        node.setCenter(x, y);
        return node;
    }

    @Test
    void moveGroupAndTransferIntoAChildGraph() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            // The same empty list is passed for all four of the other object lists.
            List none = List.of();
            // Dragging from (0, 0) to (30, 10) moves the node by (30, 10), so its center, which
            // started at (0, 0), ends at (30, 10).
            cycle(new TSEMoveGroupCommand(List.of(graph), List.of(n), none, none, none, none,
                    new TSConstPoint(0, 0), new TSConstPoint(30, 10)),
                () -> n.getCenter().equals(new TSConstPoint(30, 10)));

            // An expanded parent at (300, 0) gives the transfer a visible child graph to drop
            // into.
            TSENode parent = node(300, 0);
            TSEGraph child = (TSEGraph) manager.addGraph();
            parent.setChildGraph(child);
            TSNestingManager.expand(parent);
            // The drag runs from n's new center (30, 10) to the parent at (300, 0). The source
            // graphs are passed in a modifiable ArrayList.
            cycle(new TSETransferGroupCommand(new ArrayList(List.of(graph)), List.of(n), none, none, none, none,
                    child, new TSConstPoint(30, 10), new TSConstPoint(300, 0)),
                () -> n.getOwnerGraph() == child);
        }
    }

    @Test
    void resizeNodeLabelAndConnector() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            TSESolidObject[] objects = {n, (TSENodeLabel) ((TSDNode) n).addLabel(),
                (TSEConnector) ((TSDNode) n).addConnector()};
            for (TSESolidObject object : objects) {
                // Every object gets the same 100 x 80 box centred on its local origin: left -50,
                // top 40, right 50, bottom -40.
                TSConstRect bounds = new TSConstRect(-50, 40, 50, -40);
                cycle(new TSEResizeGraphObjectCommand(object, object.getLocalBounds(), bounds),
                    () -> object.getLocalBounds().equals(bounds));
            }
        }
    }

    @Test
    void reconnectEdgeEndToAnotherNodeAndToAConnector() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode a = node(0, 0);
            TSENode b = node(100, 0);
            TSENode c = node(100, 100);
            TSEEdge e = (TSEEdge) manager.addEdge(a, b);
            // the reconnect tool takes the edge out of its graph while the end is dragged
            graph.remove(e);
            // false: the target end moves from b to c.
            cycle(new TSEReconnectEdgeCommand(e, c, null, false, List.of(), List.of()),
                () -> e.getTargetNode() == c);

            TSEConnector connector = (TSEConnector) ((TSDNode) b).addConnector();
            // Removed again before the second drag, as the reconnect tool does.
            graph.remove(e);
            // true: the source end moves from a to the connector on b.
            cycle(new TSEReconnectEdgeCommand(e, b, connector, true, List.of(), List.of()),
                () -> e.getSourceNode() == b && e.getSourceConnector() == connector);
            // After redo, the edge is back among the graph's edges.
            assertTrue(graph.edges().contains(e));
        }
    }

    @Test
    void setTagPropertyMarginsAndUI() {
        TSENode n = node(0, 0);
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSESetTagCommand tag = new TSESetTagCommand(n, "new");
            tag.setOldSize(n.getSize());
            cycle(tag, () -> "new".equals(n.getTag()));
        }
        // Outside the gate, the constructor itself throws.
        assertThrows(TSLicenseRuntimeException.class, () -> new TSESetTagCommand(n, "refused"));

        TSEEdgeUI ui = new TSEEdgeUI();
        cycle(new TSESetPropertyCommand(ui, new TSProperty("lineColor", "#ff0000")),
            () -> "#ff0000".equals(ui.getProperty("lineColor").getValue()));
        // Only the first margin (left) and the fourth (bottom) are checked.
        cycle(new TSESetMarginsCommand(graph, 1, 2, 3, 4),
            () -> graph.getTailor().getLeftMargin() == 1 && graph.getTailor().getBottomMargin() == 4);
        TSENodeUI newUI = new TSENodeUI();
        cycle(new TSEChangeUICommand(n, newUI), () -> n.getNodeUI() == newUI);
    }

    @Test
    void undoOfAChangedUIPutsBackBothClippingsOfASelfLoop() {
        TSENode n = node(0, 0);
        // A self-loop on n, with one path node added on its source edge and one on its target
        // edge.
        TSDEdge loop = (TSDEdge) manager.addEdge(n, n);
        loop.addPathNode(loop.getSourceEdge(), new TSConstPoint(100, 0));
        loop.addPathNode(loop.getTargetEdge(), new TSConstPoint(0, 100));
        // Changing n's UI sets both clippings of the loop, and undo must clear both of them, not
        // just one.
        commands.transmit(new TSEChangeUICommand(n, new TSENodeUI()));
        assertTrue(loop.getSourceClipping().isSet() && loop.getTargetClipping().isSet());
        commands.undo();
        assertFalse(loop.getSourceClipping().isSet() || loop.getTargetClipping().isSet());
    }
}
