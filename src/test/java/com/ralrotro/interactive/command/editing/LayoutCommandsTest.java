/*
 * Runs the layout, routing, labeling and random-layout commands on a small drawing that is rebuilt
 * before each test. Each test checks the result, and most also check that undo and redo restore
 * exact snapshots. executeUndoRedo compares positions snapshots taken before execute, after
 * execute, after undo and after redo. Other tests go through the canvas's command manager or call
 * execute directly. A proxy naming a missing class checks that a failed service leaves the drawing
 * and options as they were.
 */
package com.ralrotro.interactive.command.editing;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEEdgeLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.service.TSServiceException;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceName;
import com.ralrotro.service.client.TSServiceProxy;
import com.ralrotro.util.preference.TSPreferenceData;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The layout commands on a small drawing, with the layout service stand-in
 * behind the proxy: each one changes the drawing, undo puts back the old one
 * exactly and redo the new one.
 */
class LayoutCommandsTest {

    TSEGraphManager graphManager = new TSEGraphManager();
    TSEGraph graph = (TSEGraph) graphManager.addGraph();
    TSSwingCanvas canvas = new TSSwingCanvas(graphManager, new TSPreferenceData());
    /**
     * Names the layout service and the server class the proxy uses for it.
     */
    TSServiceProxy proxy = new TSServiceProxy(
        new TSServiceName("layout", "com.ralrotro.service.layout.server.LayoutServerStandIn"));
    /**
     * Options shared by the test and the commands. Tests set options here and read back what the
     * commands wrote.
     */
    TSServiceInputData inputData = new TSServiceInputData();
    TSENode a, b, c;
    TSEEdge ab, ac;
    TSEEdgeLabel label;

    /**
     * Three overlapping nodes, b left of a and c right of it; edge a-b has a
     * far bend and a label away from the edge.
     */
    @BeforeEach
    void drawing() {
        // Gives the canvas the 400 x 300 viewport that the global layout takes its aspect ratio
        // from.
        canvas.setSize(400, 300);
        // All nodes are 40 x 30: a spans x -20..20, b spans x -40..0 and c spans x 0..40, and
        // their y ranges also meet, so b and c each overlap a.
        a = node(0, 0);
        b = node(-20, 10);
        c = node(20, -10);
        ab = (TSEEdge) graph.addEdge(a, b);
        ac = (TSEEdge) graph.addEdge(a, c);
        // A bend at (500, 500), far outside the nodes.
        ab.addLocalPathNode(ab.getTargetEdge(), new TSConstPoint(500, 500));
        label = (TSEEdgeLabel) ab.addLabel();
        label.setLocalCenter(200, -200);
    }

    @Test
    void globalLayoutSeparatesNodesAndRoutesEdgesAmongThem() {
        inputData.setOption(graph, "interactive:all:graph:disconnectedAspectRatio", 1);

        executeUndoRedo(new TSEGlobalLayoutCommand(canvas, proxy, inputData), () -> {
            assertFalse(overlap(a, b) || overlap(a, c) || overlap(b, c));
            // The box from the lowest left to the highest right of b and c. Every bend of ab must
            // fall inside it.
            TSConstRect nodes = new TSConstRect(
                new TSConstPoint(Math.min(b.getLocalLeft(), c.getLocalLeft()), Math.min(b.getLocalBottom(), c.getLocalBottom())),
                new TSConstPoint(Math.max(b.getLocalRight(), c.getLocalRight()), Math.max(b.getLocalTop(), c.getLocalTop())));
            for (Object bend : ab.localBendPoints()) {
                assertTrue(nodes.contains((TSConstPoint) bend));
            }
        });
        // the aspect ratio of the components follows the 400 x 300 viewport
        assertEquals(400 / 300.0, inputData.getValue(graph, "layout:all:graph:componentAspectRatio"));
    }

    @Test
    void globalLayoutMakesRoomForAnExpandedNodeAsItsChildGraphIsLaidOut() {
        // An expanded node at (60, 0), linked to c, whose two nested nodes start out overlapping.
        TSENode team = expanded(60, 0);
        graph.addEdge(c, team);
        List<?> members = team.getChildGraph().nodes();

        canvas.getCommandManager().transmit(new TSEGlobalLayoutCommand(canvas, proxy, inputData));

        // One transmit lays out both levels: the nested nodes end up apart, and no top-level node
        // covers the expanded one.
        assertFalse(overlap((TSENode) members.get(0), (TSENode) members.get(1)));
        for (TSENode n : List.of(a, b, c)) {
            assertFalse(overlap(n, team));
        }
    }

    @Test
    void incrementalLayoutKeepsTheOrderOfTheDrawing() {
        // b is already left of a and c right of it, so the incremental layout must keep that
        // left-to-right order.
        b.setLocalCenter(-200, 0);
        c.setLocalCenter(200, 0);
        // the label follows its edge, as after a move
        ab.ltUpdateBoundsOfLabels();

        executeUndoRedo(new TSEIncrementalLayoutCommand(canvas, proxy, inputData),
            () -> assertTrue(b.getLocalRight() < a.getLocalLeft() && a.getLocalRight() < c.getLocalLeft()));
    }

    @Test
    void routingStraightensEdgesAndLabelingPutsLabelsInPlace() {
        executeUndoRedo(new TSERoutingCommand(canvas, proxy, inputData),
            () -> assertTrue(ab.localBendPoints().isEmpty()));
        // Routing leaves no edge list behind in the shared options.
        assertNull(inputData.getValue(graphManager, "routing:all:graphManager:edgeList"));

        executeUndoRedo(new TSELabelingCommand(canvas, proxy, inputData), () -> {
            // Labeling brings the label's offset from its edge back to zero.
            assertEquals(0, label.getLocalOffset().getWidth(), 1e-9);
            assertEquals(0, label.getLocalOffset().getHeight(), 1e-9);
        });
    }

    @Test
    void undoAndRedoOfRoutingPutBackAnExpandedNodeExactly() {
        TSENode team = expanded(300, 0);
        TSEEdge inner = (TSEEdge) team.getChildGraph().edges().get(0);
        // A bend inside the expanded node, so routing has something to change inside it.
        inner.addLocalPathNode(inner.getTargetEdge(), new TSConstPoint(30, 60));
        TSCommandManager commands = canvas.getCommandManager();
        // The node's bounds must come back exactly after undo and return to the routed value after
        // redo.
        TSConstRect before = team.getBounds();

        commands.transmit(new TSERoutingCommand(canvas, proxy, inputData));
        TSConstRect after = team.getBounds();
        commands.undo();
        assertEquals(before, team.getBounds());
        commands.redo();
        assertEquals(after, team.getBounds());
    }

    @Test
    void randomLayoutStaysInTheDrawingAndTheCanvasFitsAroundIt() {
        // The graph's bounds before layout. The random positions must keep every node center
        // inside them.
        TSConstRect drawing = graph.getLocalBounds();

        executeUndoRedo(new TSERandomLayoutCommand(canvas), () -> {
            for (TSENode n : List.of(a, b, c)) {
                assertTrue(drawing.contains(n.getLocalCenter()));
            }
            // The canvas is fitted so its world bounds enclose the whole graph.
            TSConstRect view = canvas.getTransform().getWorldBounds();
            TSConstRect bounds = graph.getBounds();
            assertTrue(view.getLeft() <= bounds.getLeft() && bounds.getRight() <= view.getRight()
                && view.getBottom() <= bounds.getBottom() && bounds.getTop() <= view.getTop());
        });
    }

    @Test
    void singleGraphLayoutChangesItsGraphAlone() {
        TSEGraph child = (TSEGraph) expanded(300, 0).getChildGraph();
        TSENode x = (TSENode) child.nodes().get(0);
        TSENode y = (TSENode) child.nodes().get(1);
        List<Object> main = positions();
        List<Object> nested = List.of(x.getLocalCenter(), y.getLocalCenter());

        // Executed directly, not through the command manager. Only child is laid out, and the
        // top-level positions stay as they were.
        TSCommand command = new TSELayoutCommand(child, canvas, proxy, inputData);
        command.execute();
        assertFalse(overlap(x, y));
        assertEquals(main, positions());
        command.undo();
        assertEquals(nested, List.of(x.getLocalCenter(), y.getLocalCenter()));
    }

    @Test
    void failedServicePutsBackTheLayoutStyleAndLeavesTheDrawing() {
        inputData.setOption(graph, "layout:all:graph:layoutStyle", 3);
        // A proxy naming a class that does not exist, so the service call fails.
        TSServiceProxy broken = new TSServiceProxy(new TSServiceName("layout", "no.such.Service"));
        List<Object> before = positions();

        // The command is built with 5 while the option holds 3. After the failure the option reads
        // 3 again and no position has changed.
        RuntimeException e = assertThrows(RuntimeException.class,
            () -> new TSELayoutCommand(canvas, broken, inputData, 5).execute());

        assertInstanceOf(TSServiceException.class, e.getCause());
        assertEquals(3, inputData.getValue(graph, "layout:all:graph:layoutStyle"));
        assertEquals(before, positions());
    }

    /**
     * Executes the command and checks the result, then checks that undo puts
     * back the old positions exactly and redo the new ones.
     */
    void executeUndoRedo(TSCommand command, Runnable check) {
        List<Object> before = positions();
        // Called directly on the command rather than through a command manager.
        command.execute();
        check.run();
        List<Object> after = positions();
        // Rejects a command that changed none of the tracked values, so the undo and redo checks
        // cannot pass trivially.
        assertNotEquals(before, after);

        command.undo();
        assertEquals(before, positions());
        command.redo();
        assertEquals(after, positions());
    }

    List<Object> positions() {
        // Centers, bend lists and the label center. Lists compare element by element, so any moved
        // point or bend shows up as a difference.
        return List.of(a.getLocalCenter(), b.getLocalCenter(), c.getLocalCenter(),
            ab.localBendPoints(), ac.localBendPoints(), label.getLocalCenter());
    }

    TSENode node(double x, double y) {
        TSENode node = (TSENode) graph.addNode();
        // A fixed size makes the overlaps in the starting drawing certain.
        node.setLocalSize(40, 30);
        node.setLocalCenter(x, y);
        return node;
    }

    /**
     * An expanded node whose child graph holds two overlapping nodes and an
     * edge between them.
     */
    TSENode expanded(double x, double y) {
        TSENode parent = node(x, y);
        TSEGraph child = (TSEGraph) graphManager.addGraph();
        parent.setChildGraph(child);
        TSENode m = (TSENode) child.addNode();
        TSENode n = (TSENode) child.addNode();
        // n is moved to (10, 5), while m stays where addNode put it.
        n.setLocalCenter(10, 5);
        child.addEdge(m, n);
        TSNestingManager.expand(parent);
        return parent;
    }

    /**
     * Compares local bounds. Every caller passes two nodes of the same graph.
     */
    static boolean overlap(TSENode m, TSENode n) {
        return m.getLocalBounds().intersects(n.getLocalBounds());
    }
}
