/*
 * Checks how the base graph keeps ownership. Removing a node leaves its remaining edges
 * disconnected, listed by both the graph and the surviving node, and inserting the node again
 * reconnects them. An edge whose ends lie in different graphs is owned by the manager's
 * intergraph, which exists only after such an edge is added. That edge moves between the
 * intergraph and a graph as its end nodes move.
 */
package com.ralrotro.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class TSGraphTest
{
    private final TSGraphManager manager = new TSGraphManager();

    @Test
    void removedNodeTakesItsEdgesAlongAndBringsThemBack()
    {
        TSGraph graph = manager.addGraph();
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        TSNode c = graph.addNode();
        TSEdge ab = manager.addEdge(a, b);
        TSEdge cb = manager.addEdge(c, b);

        // cb is deleted on its own first, as a delete edge command would
        graph.remove(cb);
        // A removed node is no longer owned, but it still names the graph it came from.
        graph.remove(b);

        assertFalse(b.isOwned());
        assertSame(graph, b.getOwnerGraph());
        assertFalse(ab.isOwned());
        // ab keeps its place in the graph's and in a's disconnected lists, so it is not in a's out
        // edges while b is gone.
        assertEquals(List.of(ab), graph.disconnectedEdges());
        assertEquals(List.of(ab), a.disconnectedEdges());
        assertTrue(a.outEdges().isEmpty());

        // Reinserting b reconnects ab on both ends and empties the disconnected list.
        graph.insert(b);

        assertTrue(ab.isOwned());
        assertEquals(List.of(ab), a.outEdges());
        assertEquals(List.of(ab), b.inEdges());
        assertEquals(0, graph.numberOfDisconnectedEdges());
        // the edge removed by itself stays out
        assertFalse(cb.isOwned());
        // cb was removed before b, so it was never disconnected with b and is not brought back.
        assertEquals(List.of(ab), graph.edges());
    }

    @Test
    void edgeGoesToTheIntergraphWhileItsEndsLieInDifferentGraphs()
    {
        TSGraph g1 = manager.addGraph();
        TSGraph g2 = manager.addGraph();
        TSNode a = g1.addNode();
        TSNode b = g2.addNode();
        // No intergraph exists until an edge crosses graphs.
        assertNull(manager.queryIntergraph());

        TSEdge e = manager.addEdge(a, b);

        assertTrue(e.isIntergraphEdge());
        assertSame(manager.queryIntergraph(), e.getOwner());
        assertEquals(List.of(e), manager.intergraphEdges());
        // An intergraph edge is not listed among a's out edges; it is found through
        // buildIncidentIntergraphEdgeList.
        assertTrue(a.outEdges().isEmpty());
        assertEquals(List.of(e), a.buildIncidentIntergraphEdgeList(true, false, true, false));

        // moving an end into the other graph brings the edge into that graph
        g1.remove(a);
        g2.insert(a);
        // With both ends in g2, the edge is owned by g2 and leaves the intergraph.
        assertSame(g2, e.getOwner());
        assertTrue(manager.intergraphEdges().isEmpty());
        assertEquals(List.of(e), a.outEdges());

        // and moving it back sends the edge to the intergraph again
        g2.remove(a);
        g1.insert(a);
        assertTrue(e.isIntergraphEdge());
        // With the ends apart again, the edge goes back to the intergraph and g2 keeps no edges.
        assertTrue(g2.edges().isEmpty());
    }
}
