/*
 * Runs the expand, collapse, fold, unfold, hide, unhide and view-graph commands through the
 * canvas's command manager on small nested drawings, and checks the drawing after execute, undo
 * and redo. Nodes are built with node and parent. Most tests hand cycle a condition that must hold
 * after execute and redo and fail after undo. Several commands run inside Licensed.open, which
 * holds a Mockito static mock of FeatureGate for the try block.
 */
package com.ralrotro.interactive.command.editing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.complexity.event.TSComplexityChangeEvent;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.complexity.TSENestingManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.TSProperty;
import com.ralrotro.util.preference.TSPreferenceData;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.mockito.MockedStatic;

/**
 * The complexity jobs, each run through the canvas's command manager:
 * execute, undo restores, redo reapplies.
 */
class ComplexityCommandsTest {

    /**
     * JUnit makes a new instance per test, so every test starts with a fresh graph manager holding
     * one top-level graph and an empty undo history.
     */
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    private final TSPreferenceData preferences = new TSPreferenceData();
    private final TSSwingCanvas canvas = new TSSwingCanvas(manager, preferences);
    private final TSCommandManager commands = canvas.getCommandManager();

    /** Transmits the command, undoes and redoes it, checking the change each time. */
    private void cycle(TSCommand command, BooleanSupplier changed) {
        // The condition must be true after transmit, false after undo and true again after redo.
        CommandCycle.cycle(commands, command, changed);
    }

    private TSENode node(TSEGraph g, double x, double y) {
        TSENode node = (TSENode) g.addNode();
        node.setLocalCenter(x, y);
        return node;
    }

    /** A node at (0, 0) whose collapsed child graph holds a node at (0, 0). */
    private TSENode parent() {
        // Nothing expands the parent here, so its child graph starts collapsed.
        TSENode parent = node(graph, 0, 0);
        TSEGraph child = (TSEGraph) manager.addGraph();
        parent.setChildGraph(child);
        node(child, 0, 0);
        return parent;
    }

    @Test
    void expandAndCollapse() {
        TSENode parent = parent();
        TSENode inner = (TSENode) parent.getChildGraph().nodes().get(0);
        // An edge from a top-level node at (300, 0) into the nested node, so collapsing must show
        // it through a meta edge.
        TSEEdge into = (TSEEdge) manager.addEdge(node(graph, 300, 0), inner);
        ((TSENestingManager) manager.getNestingManager()).getCurrentMetaEdgeUI()
            .setProperty(new TSProperty("lineColor", "#FF0000"));
        // The expand runs with the gate mocked. The collapse below runs outside it and looks for
        // the red lineColor set just above on its meta edge.
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            cycle(new TSEExpandCommand(canvas, parent), () -> parent.isExpanded() && inner.isViewable());
        }
        // the edge into the collapsed node is shown by a meta edge with the current meta edge UI
        cycle(new TSECollapseCommand(canvas, parent), () -> !parent.isExpanded() && !inner.isViewable()
            && "#FF0000".equals(((TSEEdge) manager.getMetaEdge(into)).getUI().getProperty("lineColor").getValue()));
    }

    @Test
    void undoOfCollapseAndExpandLeavesTheSkippedNodeAsItWas() {
        // team is expanded before the commands and archive stays collapsed. So collapse has
        // nothing to do for archive and expand nothing for team, and undo must leave each skipped
        // node as it was.
        TSENode team = parent();
        TSENode archive = parent();
        TSNestingManager.expand(team);
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            commands.transmit(new TSECollapseCommand(canvas, new Vector(List.of(team, archive))));
            commands.undo();
            assertFalse(archive.isExpanded());
            commands.transmit(new TSEExpandCommand(canvas, new Vector(List.of(team, archive))));
            commands.undo();
            assertTrue(team.isExpanded());
        }
    }

    @Test
    void anEmptyNodeListChangesNothing() {
        TSENode parent = parent();
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            // An empty list and a null list both leave the node alone and add nothing to the undo
            // history.
            commands.transmit(new TSECollapseCommand(canvas, new Vector()));
            commands.transmit(new TSEExpandCommand(canvas, (List) null));
        }
        assertFalse(parent.isExpanded() || commands.canUndo());
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void foldAndUnfold() {
        // a and b start selected, so the fold takes them and the edge ab. c stays, and bc then
        // crosses from the fold graph to c.
        TSENode a = node(graph, 0, 0);
        TSENode b = node(graph, 100, 0);
        TSENode c = node(graph, 200, 0);
        TSEEdge ab = (TSEEdge) manager.addEdge(a, b);
        TSEEdge bc = (TSEEdge) manager.addEdge(b, c);
        a.setSelected(true);
        b.setSelected(true);
        TSEFoldCommand fold = new TSEFoldCommand(canvas, graph, false);
        // After the fold, the top graph holds only the folder node and c.
        cycle(fold, () -> a.getOwnerGraph() == fold.getFoldGraph() && ab.getOwnerGraph() == fold.getFoldGraph()
            && bc.isIntergraphEdge() && graph.nodes().size() == 2);
        TSENode folder = fold.getFolderNode();
        // The folder sits halfway between a at x 0 and b at x 100.
        assertEquals(50, folder.getLocalCenterX());
        // bc now crosses graphs, so a meta edge from the folder to c draws it.
        TSDEdge meta = (TSDEdge) manager.getMetaEdge(bc);
        assertSame(folder, meta.getSourceNode());
        assertSame(c, meta.getTargetNode());
        assertTrue(folder.isSelected());
        TSEUnfoldCommand unfold = new TSEUnfoldCommand(canvas, graph, false);
        // Unfolding removes the folder from its graph and the meta edge with it.
        cycle(unfold, () -> a.getOwnerGraph() == graph && ab.getOwnerGraph() == graph
            && !folder.isOwned() && manager.getMetaEdge(bc) == null);
        // the redo's result nodes replace the first run's, so undo folds each node once
        commands.undo();
        // This undoes the unfold after the cycle's redo. The node list and the folder's child
        // graph each hold a and b exactly once.
        assertEquals(List.of(a, b), unfold.getNodeList());
        assertEquals(List.of(a, b), folder.getChildGraph().nodes());
    }

    @Test
    void unfoldOfANodeThatIsNotAFolderChangesNothing() {
        TSENode start = node(graph, 0, 0);
        // start has no child graph and the second command has no node at all, so neither command
        // changes the graph, even across undo and redo.
        commands.transmit(new TSEUnfoldCommand(canvas, start));
        commands.transmit(new TSEUnfoldCommand(canvas, (TSENode) null));
        commands.undo();
        commands.redo();
        assertSame(graph, start.getOwnerGraph());
        assertEquals(1, graph.nodes().size());
    }

    @Test
    void aListenerVetoesFoldingOneNode() {
        TSENode a = node(graph, 0, 0);
        TSENode b = node(graph, 100, 0);
        a.setSelected(true);
        b.setSelected(true);
        int[] asked = {0};
        // The listener returns false only for the first vetoable complexity change it sees. That
        // node, a, is refused, and every later event goes through.
        manager.getEventManager().addListener((e, vetoable) ->
            !(vetoable && e instanceof TSComplexityChangeEvent && asked[0]++ == 0));
        TSEFoldCommand fold = new TSEFoldCommand(canvas, graph, false);
        commands.transmit(fold);
        assertSame(graph, a.getOwnerGraph());
        assertSame(fold.getFoldGraph(), b.getOwnerGraph());
        // Undo returns only the node that was actually folded.
        commands.undo();
        assertSame(graph, b.getOwnerGraph());
    }

    @Test
    void hideAndUnhide() {
        TSENode a = node(graph, 0, 0);
        TSENode b = node(graph, 100, 0);
        TSEEdge ab = (TSEEdge) manager.addEdge(a, b);
        Vector nodes = new Vector();
        nodes.add(a);
        // Hiding a also takes ab out of the graph's edges and leaves a single node in the graph.
        cycle(new TSEHideCommand(canvas, nodes, null), () -> !a.isViewable() && !graph.edges().contains(ab)
            && graph.nodes().size() == 1);
        // Unhiding the graph brings back both a and its edge.
        cycle(new TSEUnhideCommand(canvas, graph, false), () -> a.isViewable() && graph.edges().contains(ab));
    }

    @Test
    void aHiddenEdgeIsNotViewable() {
        TSEEdge ab = (TSEEdge) manager.addEdge(node(graph, 0, 0), node(graph, 100, 0));
        commands.transmit(new TSEHideCommand(canvas, null, new Vector(List.of(ab))));
        assertFalse(ab.isViewable());
    }

    @Test
    void viewChildParentAndRootGraph() {
        TSEGraph child = (TSEGraph) parent().getChildGraph();
        cycle(new TSEViewChildGraphCommand(canvas, child.getParent()), () -> manager.getMainDisplayGraph() == child);
        cycle(new TSEViewParentGraphCommand(canvas, child), () -> manager.getMainDisplayGraph() == graph);
        // Undo puts child back on display, so the root-graph command has a nested graph to climb
        // from.
        commands.undo();
        cycle(new TSEViewRootGraphCommand(canvas, child), () -> manager.getMainDisplayGraph() == graph);
    }

    @Test
    void redoOfViewParentGraphShowsTheParentsView() {
        // With a 400 x 300 canvas and the parent at (1000, 1000), the world bounds after returning
        // to the parent are recorded and must match exactly after undo and redo.
        canvas.setBounds(0, 0, 400, 300);
        TSENode parent = parent();
        parent.setLocalCenter(1000, 1000);
        commands.transmit(new TSEViewChildGraphCommand(canvas, parent));
        commands.transmit(new TSEViewParentGraphCommand(canvas, (TSEGraph) parent.getChildGraph()));
        TSConstRect view = canvas.getTransform().getWorldBounds();
        commands.undo();
        commands.redo();
        assertEquals(view, canvas.getTransform().getWorldBounds());
    }

    @Test
    void aViewedChildGraphIsPaintedWhereTheCanvasIsFitted() {
        canvas.setBounds(0, 0, 400, 300);
        TSENode parent = parent();
        parent.setLocalCenter(1000, 1000);
        TSENode inner = (TSENode) parent.getChildGraph().nodes().get(0);
        // Once the parent is expanded, composing the child graph's local-to-main transform with
        // the canvas transform maps the inner node to device pixels, which must fall inside the
        // 400 x 300 canvas.
        TSNestingManager.expand(parent);
        commands.transmit(new TSEViewChildGraphCommand(canvas, parent));
        TSTransform t = TSTransform.compose(canvas.getTransform(),
            ((TSEGraph) parent.getChildGraph()).getLocalToMainDisplayGraphTransform());
        assertTrue(canvas.getBounds().contains(t.xToDevice(inner.getLocalCenterX()), t.yToDevice(inner.getLocalCenterY())));
    }

    @Test
    void geometricAdjustmentMovesTheNodesAnExpandedNodeCovers() {
        // With geometric adjustment on, a node that the expanded parent would cover is pushed
        // aside.
        new TSEditingCommandPreferenceTailor(preferences).setApplyGeometricAdjustment(true);
        TSENode parent = parent();
        // A second nested node at x 100 widens the expanded parent over the neighbour placed at
        // (100, 0).
        node((TSEGraph) parent.getChildGraph(), 100, 0);
        TSENode neighbour = node(graph, 100, 0);
        TSConstPoint before = neighbour.getLocalCenter();
        try (MockedStatic<FeatureGate> gate = Licensed.open()) {
            cycle(new TSEExpandCommand(canvas, parent), () -> !neighbour.getLocalCenter().equals(before)
                && !neighbour.getBounds().intersects(parent.getBounds()));
        }
    }
}
