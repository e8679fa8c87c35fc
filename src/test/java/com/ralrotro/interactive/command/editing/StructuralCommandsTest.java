/*
 * Gives each test a fresh graph, canvas and command manager, builds targets by hand through the
 * graph or manager, and then drives add, delete, insert and clear commands through the cycle
 * helper. Each cycle ends with the command redone, so a later step starts from the changed
 * drawing. Every test but the last opens the licensing gate in a try block. The last test leaves
 * the gate closed to show that commands are refused and that nothing reaches the history.
 */
package com.ralrotro.interactive.command.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSEConnector;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEPNode;
import com.ralrotro.graphicaldrawing.ui.TSEConnectorUI;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSELabelUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.editing.TSEEdgeCreator;
import com.ralrotro.interactive.editing.TSENodeCreator;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.TSLicenseRuntimeException;
import com.ralrotro.util.TSRuntimeException;
import com.ralrotro.util.preference.TSPreferenceData;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The structural editing jobs, each run through the canvas's command
 * manager: execute, undo restores, redo reapplies.
 */
class StructuralCommandsTest {

    /**
     * JUnit builds a new test instance for each method, so these fields give every test an empty
     * manager with one root graph. The canvas is built on that manager and supplies the command
     * manager that the tests undo and redo on.
     */
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    private final TSSwingCanvas canvas = new TSSwingCanvas(manager, new TSPreferenceData());
    private final TSCommandManager commands = canvas.getCommandManager();
    /**
     * One UI object of each kind is passed to every command below that takes one.
     */
    private final TSENodeUI nodeUI = new TSENodeUI();
    private final TSEEdgeUI edgeUI = new TSEEdgeUI();
    private final TSELabelUI labelUI = new TSELabelUI();

    /** Transmits the command, undoes and redoes it, checking the change each time. */
    private void cycle(TSCommand command, BooleanSupplier changed) {
        CommandCycle.cycle(commands, command, changed);
    }

    /**
     * Adds the node straight to the root graph outside any command, so it is not in the undo
     * history.
     */
    private TSENode node(double x, double y) {
        TSENode node = (TSENode) graph.addNode();
        node.setCenter(x, y);
        return node;
    }

    /**
     * Adds the edge through the manager, outside any command.
     */
    private TSEEdge edge(TSENode source, TSENode target) {
        return (TSEEdge) manager.addEdge(source, target);
    }

    @Test
    void addNodeByDefaultByTypeAndByCreator() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            List<TSEGraph> created = new ArrayList<>();
            // Records each graph it is asked to add a node to. The check below shows it is called
            // only once across execute, undo and redo, so the creator-built command reuses its
            // node instead of asking the creator again.
            TSENodeCreator creator = new TSENodeCreator() {
                public TSENode addNode(TSEGraph g) {
                    created.add(g);
                    return super.addNode(g);
                }
            };
            // One command for each constructor form: plain, with the extra int argument 3, and
            // with a creator.
            TSEAddNodeCommand[] adds = {
                new TSEAddNodeCommand(graph, 10, 20, nodeUI),
                new TSEAddNodeCommand(3, graph, 30, 20, nodeUI),
                new TSEAddNodeCommand(creator, graph, 50, 20, nodeUI)};
            for (TSEAddNodeCommand add : adds) {
                cycle(add, () -> graph.contains(add.getNode()));
            }
            assertEquals(List.of(graph), created);
            // The creator-built node still gets the center passed to the command.
            assertEquals(50, adds[2].getNode().getCenterX());
            // The node ends up holding a UI object other than the one passed in.
            assertNotSame(nodeUI, adds[2].getNode().getUI());
            // The node command refuses a null UI at construction, before anything is added.
            assertThrows(TSRuntimeException.class, () -> new TSEAddNodeCommand(graph, 0, 0, null));
        }
    }

    @Test
    void addEdgeWithCreatorInGraphAndBetweenGraphs() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode a = node(0, 0);
            TSENode b = node(100, 0);
            TSEGraph child = (TSEGraph) manager.addGraph();
            // a's child graph holds inner, so an edge from b to inner crosses graphs.
            a.setChildGraph(child);
            TSENode inner = (TSENode) child.addNode();
            TSEEdgeCreator creator = new TSEEdgeCreator();

            // The single point given becomes the edge's only bend.
            TSEAddEdgeCommand plain = new TSEAddEdgeCommand(creator, a, b,
                List.of(new TSConstPoint(50, 40)), edgeUI);
            cycle(plain, () -> graph.edges().contains(plain.getEdge()));
            assertEquals(1, ((TSDEdge) plain.getEdge()).numberOfPathNodes());

            TSEAddEdgeCommand between = new TSEAddEdgeCommand(creator, b, inner, edgeUI);
            // An edge between graphs goes to the manager's intergraph list, not to either graph's
            // edges, and the command reports the intergraph as its graph.
            cycle(between, () -> manager.intergraphEdges().contains(between.getEdge()));
            assertSame(manager.intergraph(), between.getGraph());
            assertSame(inner, between.getEdge().getTargetNode());
            // A command built with null for both of its last two arguments is refused.
            assertThrows(TSRuntimeException.class, () -> new TSEAddEdgeCommand(a, b, null, null));
        }
    }

    @Test
    void addAndDeleteLabelsAndConnectors() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            TSEEdge e = edge(n, node(100, 0));

            // Each label is added and then deleted by its own command, and each is cycled. The
            // delete command takes the very label object that the add cycle left in place.
            TSEAddNodeLabelCommand nodeLabel = new TSEAddNodeLabelCommand(n, 0, 30, "N", labelUI);
            cycle(nodeLabel, () -> ((TSDNode) n).numberOfLabels() == 1);
            cycle(new TSEDeleteNodeLabelCommand(nodeLabel.getNodeLabel()), () -> ((TSDNode) n).numberOfLabels() == 0);

            TSEAddEdgeLabelCommand edgeLabel = new TSEAddEdgeLabelCommand(e, 50, 10, "E", labelUI);
            cycle(edgeLabel, () -> ((TSDEdge) e).numberOfLabels() == 1);
            cycle(new TSEDeleteEdgeLabelCommand(edgeLabel.getEdgeLabel()), () -> ((TSDEdge) e).numberOfLabels() == 0);

            TSEAddConnectorCommand connector = new TSEAddConnectorCommand(n, 4, 4, 0, 0, 0.5, 0, new TSEConnectorUI());
            cycle(connector, () -> ((TSDNode) n).connectors().size() == 1);
            // The connector label commands take the connector made by the add command, so they can
            // only be built after that add has run.
            TSConnector c = connector.getConnector();
            TSEAddConnectorLabelCommand connectorLabel = new TSEAddConnectorLabelCommand((TSEConnector) c, 10, 0, "C", labelUI);
            cycle(connectorLabel, () -> c.labels().size() == 1);
            cycle(new TSEDeleteConnectorLabelCommand(connectorLabel.getConnectorLabel()), () -> c.labels().isEmpty());
            cycle(new TSEDeleteConnectorCommand((TSEConnector) c), () -> ((TSDNode) n).connectors().isEmpty());
        }
    }

    @Test
    void anAddedEdgeLabelSitsAtTheGivenPoint() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSEEdge e = edge(node(0, 0), node(100, 0));
            TSEAddEdgeLabelCommand add = new TSEAddEdgeLabelCommand(e, 20, 30, "E", labelUI);
            // The center is checked in every phase, so undo followed by redo must put the label
            // back at 20,30.
            cycle(add, () -> ((TSDEdge) e).numberOfLabels() == 1
                && add.getEdgeLabel().getCenter().equals(new TSConstPoint(20, 30)));
        }
    }

    @Test
    void addAndDeleteBend() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSDEdge e = (TSDEdge) edge(node(0, 0), node(100, 0));
            // The bend lands at the given 50,30, off the straight line between the nodes at y 0.
            TSEAddPNodeCommand add = new TSEAddPNodeCommand(graph, 50, 30, e.getSourceEdge());
            cycle(add, () -> e.numberOfPathNodes() == 1);
            assertEquals(new TSConstPoint(50, 30), add.getPathNode().getCenter());
            // The delete takes the edge's only path node, found by index after the add cycle has
            // redone it.
            cycle(new TSEDeletePNodeCommand((TSEPNode) e.getPathNodeAt(0)), () -> e.numberOfPathNodes() == 0);
        }
    }

    @Test
    void cleanupDisposesNothingStillOnTheDrawing() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            TSDEdge e = (TSDEdge) edge(n, node(100, 0));
            TSEAddConnectorCommand connector = new TSEAddConnectorCommand(n, 4, 4, 0, 0, 0.5, 0, new TSEConnectorUI());
            // undoCleanup right after execution, and doCleanup right after an undo, are each
            // called while their object is still on the drawing, so none of them may discard it.
            commands.transmit(connector);
            connector.undoCleanup();
            TSEAddPNodeCommand add = new TSEAddPNodeCommand(graph, 50, 30, e.getSourceEdge());
            commands.transmit(add);
            add.undoCleanup();
            TSEDeletePNodeCommand delete = new TSEDeletePNodeCommand(add.getPathNode());
            commands.transmit(delete);
            commands.undo();
            delete.doCleanup();
            assertFalse(connector.getConnector().isDiscarded());
            assertFalse(add.getPathNode().isDiscarded());
            // The bend restored by undo is the original object, back at index 0 on the edge.
            assertSame(add.getPathNode(), e.getPathNodeAt(0));
        }
    }

    @Test
    void addAndDeleteChildGraph() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            TSEAddChildGraphCommand add = new TSEAddChildGraphCommand(n);
            cycle(add, () -> n.getChildGraph() != null);
            assertSame(add.getChildGraph(), n.getChildGraph());
            cycle(new TSEDeleteChildGraphCommand(n), () -> n.getChildGraph() == null);
        }
    }

    @Test
    void deleteNodeTakesItsEdgesAndDeleteEdge() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode a = node(0, 0);
            TSENode b = node(100, 0);
            TSEEdge ab = edge(a, b);
            TSEEdge ba = edge(b, a);
            // ba goes first on its own, so the node delete only has to take ab with it.
            cycle(new TSEDeleteEdgeCommand(ba), () -> !graph.edges().contains(ba));
            // Deleting a also removes ab, the remaining edge at a, and leaves only b.
            cycle(new TSEDeleteNodeCommand(a), () -> graph.nodes().equals(List.of(b)) && graph.edges().isEmpty());
            // This undo reverses only the node delete. The edge delete is still in effect after
            // its cycle, so only ab returns.
            commands.undo();
            assertEquals(List.of(ab), graph.edges());
        }
    }

    @Test
    void insertRemovedNodeAndEdgeBack() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode n = node(0, 0);
            // n is removed outside any command, so the insert command is what puts it back.
            graph.remove(n);
            cycle(new TSEInsertNodeCommand(graph, n), () -> graph.contains(n));
            TSEEdge e = edge(n, node(100, 0));
            graph.remove(e);
            cycle(new TSEInsertEdgeCommand(e), () -> graph.edges().contains(e));
        }
    }

    @Test
    void clearAllEmptiesTheManagerAndUndoBringsEverythingBack() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            TSENode a = node(0, 0);
            TSENode b = node(100, 0);
            edge(a, b);
            // The child graph holds one node under a, so the clear must also drop a nested graph
            // and its undo must reattach it.
            TSEGraph child = (TSEGraph) manager.addGraph();
            a.setChildGraph(child);
            child.addNode();
            // After clearing, the root graph has no nodes and is the manager's only graph.
            cycle(new TSEClearAllCommand(canvas),
                () -> graph.nodes().isEmpty() && manager.graphs().equals(List.of(graph)));
            commands.undo();
            assertEquals(2, graph.numberOfNodes());
            assertEquals(1, graph.numberOfEdges());
            assertSame(child, a.getChildGraph());
            assertEquals(1, child.numberOfNodes());
        }
    }

    @Test
    void vetoedAddStaysOutOfTheHistory() {
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            // The listener returns false for each vetoable event and true for the rest. Here that
            // vetoes the add, which leaves the graph empty and nothing to undo.
            manager.getEventManager().addListener((event, vetoable) -> !vetoable);
            TSEAddNodeCommand add = new TSEAddNodeCommand(graph, 0, 0, nodeUI);
            commands.transmit(add);
            assertTrue(graph.nodes().isEmpty());
            assertFalse(commands.canUndo());
        }
    }

    @Test
    void unlicensedCommandIsRefused() {
        // With the licensing gate not opened, building a command throws, so nothing can be
        // transmitted.
        assertThrows(TSLicenseRuntimeException.class, () -> new TSEAddNodeCommand(graph, 0, 0, nodeUI));
        assertThrows(TSLicenseRuntimeException.class, () -> new TSEClearAllCommand(canvas));
        assertFalse(commands.canUndo());
    }
}
