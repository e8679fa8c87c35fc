/*
 * Checks two rules that the nesting and hiding commands depend on. Intergraph edges running into a
 * collapsed node's child graph are represented by one shared meta edge ending on the collapsed
 * node, and that meta edge is removed again on expanding. An edge unhidden while one of its end
 * nodes is still hidden stays in the hide graph, and it comes back with that node. updateMetaEdges
 * performs the check-then-update sequence that the commands use.
 */
package com.ralrotro.drawing.complexity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The rules the complexity commands rest on.
 */
class ComplexityManagersTest {

    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();

    @Test
    void intergraphEdgesIntoACollapsedNodeShareOneMetaEdgeOnIt() {
        TSENode outer = (TSENode) graph.addNode();
        TSENode parent = (TSENode) graph.addNode();
        TSEGraph child = (TSEGraph) manager.addGraph();
        parent.setChildGraph(child);
        // Both edges run from the top graph into the child graph, so each of them is an intergraph
        // edge.
        TSDEdge first = (TSDEdge) manager.addEdge(outer, child.addNode());
        TSDEdge second = (TSDEdge) manager.addEdge(outer, child.addNode());
        TSNestingManager.expand(parent);
        updateMetaEdges();
        // While the parent is expanded, the edge's ends are visible and no meta edge stands in for
        // it.
        assertNull(manager.getMetaEdge(first));
        TSNestingManager.collapse(parent);
        List created = updateMetaEdges();
        TSDEdge meta = (TSDEdge) manager.getMetaEdge(first);
        // The two edges produce exactly one new meta edge, which runs from outer to the collapsed
        // parent.
        assertEquals(List.of(meta), created);
        assertTrue(meta.isMetaEdge());
        assertSame(outer, meta.getSourceNode());
        assertSame(parent, meta.getTargetNode());
        assertSame(meta, manager.getMetaEdge(second));
        TSNestingManager.expand(parent);
        updateMetaEdges();
        // Expanding again takes the meta edge out of its graph.
        assertFalse(meta.isOwned());
    }

    /**
     * Brings the meta edges up to date as the commands do.
     * @return the meta edges created.
     */
    private List updateMetaEdges() {
        List inserted = new ArrayList();
        List removed = new ArrayList();
        // checkMetaEdges fills the two lists, and they are then passed to updateMetaEdges.
        // inserted is also given as the third argument, and the caller reads it afterwards as the
        // meta edges created.
        manager.checkMetaEdges(inserted, removed);
        manager.updateMetaEdges(inserted, removed, inserted);
        return inserted;
    }

    @Test
    void anEdgeStaysHiddenWhileItsNodeIs() {
        TSENode a = (TSENode) graph.addNode();
        TSDEdge ab = (TSDEdge) manager.addEdge(a, graph.addNode());
        TSHidingManager hiding = TSHidingManager.getManager(manager);
        hiding.hide(graph, Collections.singletonList(a), null);
        List edges = Collections.singletonList(ab);
        // Unhiding only the edge while a stays hidden leaves it in the hide graph, and the result
        // list reports nothing.
        hiding.unhide(graph, null, edges, true);
        assertTrue(ab.getOwnerGraph().isHideGraph());
        assertTrue(hiding.getResultEdgeList().isEmpty());
        // Unhiding a brings its edge back into the graph, and the edge is reported in the result
        // list.
        hiding.unhide(graph, Collections.singletonList(a), null, true);
        assertSame(graph, ab.getOwnerGraph());
        assertSame(ab, hiding.getResultEdgeList().get(0));
    }
}
