/*
 * Checks nested drawing graphs. A child graph of an expanded node maps its local coordinates into
 * the enclosing graph through its own transform. Bounds follow the contents up to the top graph,
 * unless bounds updating is switched off until updateBounds. Hit queries take world coordinates,
 * search one graph's nodes from the last added backwards, and report intergraph edges through the
 * graph that draws them. expandedParent builds the shared fixture, and innerNode fetches its one
 * nested node.
 */
package com.ralrotro.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSPoint;
import org.junit.jupiter.api.Test;

class TSDGraphTest
{
    private final TSDGraphManager manager = new TSDGraphManager();
    private final TSDGraph top = (TSDGraph) manager.addGraph();

    /**
     * Builds an expanded node at (100, 100) whose child graph is translated
     * by (100, 100) and holds one 40 x 40 node at local (5, -5).
     */
    private TSDNode expandedParent()
    {
        TSDNode parent = (TSDNode) top.addNode();
        parent.setLocalCenter(100, 100);
        TSDGraph child = (TSDGraph) manager.addGraph();
        parent.setChildGraph(child);
        parent.setExpanded(true);
        // The offsets shift every local point of the child graph by (100, 100), and the changed
        // transform is applied through updateTransform.
        TSExpTransform t = child.getTransform();
        t.setOffsetX(100);
        t.setOffsetY(100);
        child.updateTransform(t);
        TSDNode inner = (TSDNode) child.addNode();
        inner.setLocalCenter(5, -5);
        return parent;
    }

    private static TSDNode innerNode(TSDNode parent)
    {
        return (TSDNode) parent.getChildGraph().nodes().get(0);
    }

    @Test
    void nestedNodeIsPlacedInsideItsExpandedParent()
    {
        TSDNode parent = expandedParent();
        TSDNode inner = innerNode(parent);
        TSDGraph child = (TSDGraph) parent.getChildGraph();

        // Local (5, -5) plus the offset (100, 100) gives world (105, 95), and the inverse
        // transform maps it back.
        assertEquals(new TSConstPoint(105, 95), inner.getCenter());
        TSPoint p = new TSPoint(105, 95);
        child.inverseExpandedTransformPoint(p);
        assertEquals(new TSConstPoint(5, -5), p);

        // moving the expanded node carries its child graph along
        parent.setLocalCenter(parent.getLocalCenterX() + 10, parent.getLocalCenterY() - 20);
        assertEquals(new TSConstPoint(5, -5), inner.getLocalCenter());
        // The parent moved by (10, -20), so the inner node's world center goes from (105, 95) to
        // (115, 75).
        assertEquals(new TSConstPoint(115, 75), inner.getCenter());
    }

    @Test
    void boundsFollowTheContentsUpToTheTopGraph()
    {
        TSDNode parent = expandedParent();
        TSDNode inner = innerNode(parent);

        // child contents (-15, -25)..(25, 15) plus margins of 10, translated by (100, 100)
        assertEquals(new TSConstRect(75, 125, 135, 65), parent.getLocalBounds());
        // The top graph's bounds are the parent's bounds grown by 10 on every side.
        assertEquals(new TSConstRect(65, 135, 145, 55), top.getLocalBounds());

        inner.setLocalCenter(25, -5);
        // Moving the inner node 20 to the right shifts the parent's bounds and the top graph's
        // bounds 20 to the right, with no change in y.
        assertEquals(new TSConstRect(95, 125, 155, 65), parent.getLocalBounds());
        assertEquals(new TSConstRect(85, 135, 165, 55), top.getLocalBounds());

        // with updating off nothing follows until updateBounds
        manager.setBoundsUpdatingEnabled(false);
        inner.setLocalCenter(5, -5);
        // The old bounds stay until updateBounds recomputes them.
        assertEquals(new TSConstRect(95, 125, 155, 65), parent.getLocalBounds());
        manager.updateBounds();
        assertEquals(new TSConstRect(75, 125, 135, 65), parent.getLocalBounds());
    }

    @Test
    void hitQueriesSearchTopDownInWorldCoordinates()
    {
        TSDNode parent = expandedParent();
        TSDNode inner = innerNode(parent);
        TSDGraph child = (TSDGraph) parent.getChildGraph();
        TSDNode below = (TSDNode) top.addNode();
        TSDNode above = (TSDNode) top.addNode();
        below.setLocalCenter(300, 0);
        above.setLocalCenter(310, 0);
        // The zero-size rectangle at (305, 0) lies inside both nodes, whose centers are only 10
        // apart.
        TSConstRect both = new TSConstRect(305, 0, 305, 0);

        // The search starts from the last node added. A second argument resumes the search just
        // before that node, and null is returned when no earlier node matches.
        assertSame(above, top.getLastNodeTouchingBounds(both, null));
        assertSame(below, top.getLastNodeTouchingBounds(both, above));
        assertNull(top.getLastNodeTouchingBounds(both, below));

        TSConstRect atInner = new TSConstRect(105, 95, 105, 95);
        // The top graph's query reports only its own node, the parent, even though the point lies
        // on the nested node.
        assertSame(parent, top.getLastNodeTouchingBounds(atInner, null));
        // The same world rectangle, queried on the child graph, finds the inner node, so queries
        // take world coordinates and not local ones.
        assertSame(inner, child.getLastNodeTouchingBounds(atInner, null));

        // an edge from the top graph into the child graph is drawn in the top graph
        TSDEdge edge = (TSDEdge) manager.addEdge(above, inner);
        assertSame(top, edge.getTransformGraph());
        // The line between the centers (310, 0) and (105, 95) passes through y ≈ 51 at x = 200,
        // inside this rectangle.
        assertSame(edge, top.getLastIntergraphEdgeTouchingBounds(new TSConstRect(195, 56, 205, 46), null));
    }
}
