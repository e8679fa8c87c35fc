/*
 * The tests build a graph manager with one graph, record every node's bounds in an AdjustmentInput
 * as the drawing before a change, then move or resize some nodes and run a DiagramAdjuster with a
 * mode and a list of given nodes. Afterwards they check their own overlap test, node order, label
 * offsets or exact centers. recordBounds has to run before the change, or the input would hold the
 * changed drawing as the earlier one. Each test shares the fields below, except the one that
 * builds fresh managers.
 */
package com.ralrotro.algorithm.diagramming.adjustment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstRect;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DiagramAdjusterTest {

    /**
     * The gap set on the input and also used by overlap, so both measure with one value.
     */
    static final double SPACING = 5.0;

    final TSDGraphManager manager = new TSDGraphManager();
    final TSDGraph graph = (TSDGraph) manager.addGraph();
    final AdjustmentInput input = new AdjustmentInput();

    DiagramAdjusterTest() {
        input.setGraphManager(manager);
        input.setSpacing(SPACING);
    }

    TSDNode node(TSDGraph g, double centerX, double centerY, double width, double height) {
        TSDNode n = (TSDNode) g.addNode();
        // Bounds come from the center and size, e.g. center (60, 0) and 40 x 20 give left 40,
        // bottom -10, right 80, top 10.
        n.setLocalBounds(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        return n;
    }

    /** A row of 40 x 20 nodes, 20 apart, recorded in the input as the drawing before the change. */
    List<TSDNode> row(TSDGraph g, int count) {
        List<TSDNode> nodes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // With width 40 and centers 60 apart, neighbouring edges are 20 apart: node 0 spans
            // -20..20, node 1 spans 40..80.
            nodes.add(node(g, i * 60, 0, 40, 20));
        }
        recordBounds(g);
        return nodes;
    }

    void recordBounds(TSDGraph g) {
        for (Object n : g.nodes()) {
            input.putNodeBounds((TSDNode) n, ((TSDNode) n).getLocalBounds());
        }
    }

    void run(int mode, List<TSDNode> given) {
        // Mode and given nodes go on the shared input; each run uses a new adjuster.
        input.setMode(mode);
        input.setNodes(given);
        DiagramAdjuster adjuster = new DiagramAdjuster();
        adjuster.setInput(input);
        adjuster.run();
    }

    /** The overlap test of the spacers: closer than the spacing on both sides. */
    static boolean overlap(TSGNode a, TSGNode b) {
        // Each rectangle is widened by SPACING on every side, and the test is strict: edges
        // exactly 10 apart give r + 5 < r + 5, false, so they count as apart; the row's 20 gap
        // gives 35 < 25, false.
        return a.getLocalLeft() - SPACING < b.getLocalRight() + SPACING
            && b.getLocalLeft() - SPACING < a.getLocalRight() + SPACING
            && a.getLocalBottom() - SPACING < b.getLocalTop() + SPACING
            && b.getLocalBottom() - SPACING < a.getLocalTop() + SPACING;
    }

    static void assertNoOverlaps(TSDGraph g) {
        List<?> nodes = g.nodes();
        for (int i = 0; i < nodes.size(); i++) {
            for (int j = i + 1; j < nodes.size(); j++) {
                // Each pair is compared once; the message names the indices in the graph's node
                // order.
                assertFalse(overlap((TSGNode) nodes.get(i), (TSGNode) nodes.get(j)), "nodes " + i + " and " + j);
            }
        }
    }

    @ParameterizedTest(name = "mode {0}, {1} nodes")
    @CsvSource({"0, 3", "1, 3", "2, 3", "3, 3", "5, 3", "0, 12", "1, 12", "2, 12", "3, 12", "5, 12"})
    void adjustingRemovesTheOverlapsThatAChangeMade(int mode, int count) {
        List<TSDNode> nodes = row(graph, count);
        TSNodeLabel label = nodes.get(1).addLabel();
        label.setOffset("north", 2);
        // The label's height above its node, compared after the run to show the label moved with
        // the node.
        double labelAbove = label.getLocalCenterY() - nodes.get(1).getLocalCenterY();
        // every other node grows and slides onto its right neighbour
        for (int i = 0; i < count; i += 2) {
            TSDNode n = nodes.get(i);
            // Node 0 goes from -20..20 to 15..65, wider and 10 taller, so it covers node 1 at
            // 40..80.
            n.setLocalBounds(n.getLocalLeft() + 35, n.getLocalBottom() - 5, n.getLocalRight() + 45, n.getLocalTop() + 5);
        }

        run(mode, new ArrayList<>(nodes));

        assertNoOverlaps(graph);
        assertEquals(nodes.get(1).getLocalCenterX(), label.getLocalCenterX(), 1e-9, "the label follows its node");
        assertEquals(labelAbove, label.getLocalCenterY() - nodes.get(1).getLocalCenterY(), 1e-9);
    }

    @ParameterizedTest(name = "{0} nodes")
    @CsvSource({"5", "11"})
    void modeOneKeepsTheOrderWhenEveryGivenNodeGrows(int count) {
        List<TSDNode> nodes = row(graph, count);
        for (TSDNode n : nodes) {
            // Each node becomes 80 x 60; node 0 spans -40..40 and node 1 spans 20..100, so every
            // neighbour pair overlaps by 20.
            n.setLocalBounds(n.getLocalLeft() - 20, n.getLocalBottom() - 20, n.getLocalRight() + 20, n.getLocalTop() + 20);
        }

        run(1, new ArrayList<>(nodes));

        assertNoOverlaps(graph);
        for (int i = 1; i < count; i++) {
            assertTrue(nodes.get(i - 1).getLocalCenterX() < nodes.get(i).getLocalCenterX(), "order at " + i);
        }
    }

    @Test
    void modeFourLeavesTheDrawingUnchanged() {
        List<TSDNode> nodes = row(graph, 3);
        // Node 0 now spans 30..80, on top of node 1, yet mode 4 is expected to move nothing.
        nodes.get(0).setLocalBounds(30, -10, 80, 10);
        List<TSConstRect> before = new ArrayList<>();
        for (TSDNode n : nodes) {
            before.add(n.getLocalBounds());
        }

        // The bounds taken before the run are compared with equals after it.
        run(4, new ArrayList<>(nodes));

        for (int i = 0; i < nodes.size(); i++) {
            assertEquals(before.get(i), nodes.get(i).getLocalBounds());
        }
    }

    /**
     * Two nodes that already overlapped before the change: the mode's predicate decides whether
     * they are separated, by which of them are given.
     */
    @ParameterizedTest(name = "mode {0}, given {1}: separated {2}")
    @CsvSource({"0, A, false", "1, A, false", "2, A, true", "3, A, true",
        "2, AB, true", "3, AB, false", "5, AB, false"})
    void theModeDecidesWhichOldOverlapsGo(int mode, String given, boolean separated) {
        TSDNode a = node(graph, 0, 0, 40, 20);
        // a spans -20..20 and b spans 10..50, so they already overlap when recorded; only the mode
        // and the given list change the outcome.
        TSDNode b = node(graph, 30, 0, 40, 20);
        recordBounds(graph);

        run(mode, given.equals("A") ? List.of(a) : List.of(a, b));

        assertEquals(separated, !overlap(a, b));
    }

    @Test
    void inASmallSetTwoGivenNodesAreSeparatedOnlyOnceOneOfThemIsAdjusted() {
        // mode 0: the first pivot leaves its given neighbour, the second one moves the first away
        List<TSDNode> nodes = row(graph, 2);
        // Node 0 moves to 20..60 onto node 1 at 40..80; the expected result is node 1 kept at 60
        // and node 0 at center 10, spanning -10..30, whose 10 gap to node 1 just clears overlap.
        nodes.get(0).setLocalBounds(20, -10, 60, 10);

        run(0, new ArrayList<>(nodes));

        assertEquals(60, nodes.get(1).getLocalCenterX(), 1e-9);
        assertEquals(10, nodes.get(0).getLocalCenterX(), 1e-9);
    }

    @Test
    void overTenGivenNodesTheWholeGraphIsSpaced() {
        // mode 1 keeps every pair apart that was apart before; two nodes that are not given and
        // were moved onto each other are separated only when the graph is adjusted as a whole
        for (int count : new int[] {10, 11}) {
            TSDGraphManager m = new TSDGraphManager();
            TSDGraph g = (TSDGraph) m.addGraph();
            // Each round builds its own manager and sets it on the shared input.
            input.setGraphManager(m);
            List<TSDNode> nodes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                nodes.add(node(g, i * 60, 0, 40, 20));
            }
            TSDNode c = node(g, 0, 200, 40, 20);
            TSDNode d = node(g, 60, 200, 40, 20);
            recordBounds(g);
            // c spans -20..20 and d now spans 0..40, overlapping c; neither is given.
            d.setLocalCenter(20, 200);

            run(1, nodes);

            // With 10 given nodes c and d stay on each other; with 11 they are separated.
            assertEquals(count > 10, !overlap(c, d), count + " given nodes");
        }
    }

    @ParameterizedTest(name = "{0} unchanged given nodes besides")
    @CsvSource({"0", "10"})
    void aGrownNodeDoesNotOverlapItsOldNeighboursMoreThanBefore(int unchanged) {
        // mode 1: b overlapped a before, so it is not separated, but it is shifted as far as a grew
        TSDNode a = node(graph, 0, 0, 40, 20);
        TSDNode b = node(graph, 30, 0, 40, 20);
        TSDNode far = node(graph, 200, 100, 40, 20);
        List<TSDNode> given = new ArrayList<>(List.of(a));
        for (int i = 0; i < unchanged; i++) {
            // Extra given nodes far below at y -500, unchanged, which make the given set larger
            // than 10.
            given.add(node(graph, i * 60, -500, 40, 20));
        }
        recordBounds(graph);
        // a's right edge moves from 20 to 50, a growth of 30; b is expected to go from 30 to 60
        // and far from 200 to 230, the same 30.
        a.setLocalBounds(-20, -10, 50, 10);

        run(1, given);

        assertEquals(60, b.getLocalCenterX(), 1e-9);
        assertEquals(230, far.getLocalCenterX(), 1e-9, "what lies beyond moves along");
        assertEquals(0, b.getLocalCenterY(), 1e-9);
    }

    @Test
    void aNestedGraphIsAdjustedBeforeTheGraphAroundIt() {
        TSDNode expanded = node(graph, 0, 0, 40, 20);
        TSDGraph child = (TSDGraph) manager.addGraph();
        expanded.setChildGraph(child);
        TSDNode inner1 = node(child, 0, 0, 40, 20);
        TSDNode inner2 = node(child, 60, 0, 40, 20);
        TSNestingManager.expand(expanded);
        // The node above sits with its center 30 over the expanded node's top.
        TSDNode above = node(graph, expanded.getLocalCenterX(), expanded.getLocalTop() + 30, 40, 20);
        recordBounds(graph);
        recordBounds(child);
        // the second inner node grows upward onto the first one, and the expanded node with it
        // onto the node above
        inner2.setLocalBounds(10, -10, 50, 50);
        // The expanded node already grows with its child graph here, before the run.
        assertTrue(overlap(expanded, above));

        run(0, List.of(inner2));

        assertFalse(overlap(inner1, inner2));
        assertNoOverlaps(graph);
        // The expanded node's top must stay at or above inner2's top after both graphs are
        // adjusted.
        assertTrue(expanded.getTop() >= inner2.getTop(), "the expanded node holds its graph");
    }
}
