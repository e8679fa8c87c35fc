/*
 * Hit-tests a prepared scene through the hit testing of a canvas built on the scene's manager. The
 * scene has nodes, a connector, a bent edge with a label, and an expanded node c whose child graph
 * holds d. The points used are fixed by that scene's layout. Shallow searches stop at objects of
 * the given graph, deep ones also look inside expanded nodes, and grapples show up only once
 * objects are selected.
 */
package com.ralrotro.interactive.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.canvas.swing.Scene;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.util.preference.TSPreferenceData;

import org.junit.jupiter.api.Test;

class TSEHitTestingTest
{
    private final Scene scene = new Scene();
    private final TSSwingCanvas canvas = new TSSwingCanvas(scene.manager, new TSPreferenceData());
    private final TSHitTesting hit = canvas.getHitTesting();

    TSEHitTestingTest()
    {
        canvas.setSize(400, 300);
    }

    private Object objectAt(double x, double y, boolean deep)
    {
        return hit.getGraphObjectAt(new TSConstPoint(x, y), scene.graph, deep);
    }

    @Test
    void theTopmostObjectUnderThePointIsFound()
    {
        // Each point names the one object expected there; a point on empty space gives null.
        assertSame(scene.label, objectAt(300, -60, false));
        assertSame(scene.b, objectAt(298, -45, false));
        assertSame(scene.connector, objectAt(90, -60, false));
        assertSame(scene.edge, objectAt(121, -110, false));
        assertSame(scene.edgeLabel, objectAt(180, -130, false));
        assertSame(scene.bend, objectAt(180, -160, false));
        assertNull(objectAt(200, -250, false));

        assertSame(scene.connector, hit.getConnectorAt(new TSConstPoint(90, -60), scene.graph, false));
        // The connector is hit at 90,-60 but not 30 units to its left.
        assertNull(hit.getConnectorAt(new TSConstPoint(60, -60), scene.graph, false));
        assertSame(scene.edge, hit.getEdgeAt(new TSConstPoint(121, -110), scene.graph, false));
        // Path edges are returned by index: the second one at 240,-110, and the first as the
        // closest to a point far above the edge.
        assertSame(((TSDEdge) scene.edge).pathEdges().get(1),
            hit.getPathEdgeAt(new TSConstPoint(240, -110), scene.graph, false));
        assertSame(((TSDEdge) scene.edge).pathEdges().get(0),
            hit.getClosestPathEdge(new TSConstPoint(0, -300), scene.edge));
    }

    @Test
    void deepSearchesGoIntoExpandedNodes()
    {
        TSConstPoint inD = new TSConstPoint(300, -220);

        assertSame(scene.c, objectAt(300, -220, false));
        // Shallow search stops at c, the expanded node, while deep search finds d inside its child
        // graph.
        assertSame(scene.d, objectAt(300, -220, true));
        assertSame(scene.c, hit.getNodeAt(inD, scene.graph, false));
        assertSame(scene.d, hit.getNodeAt(inD, scene.graph, true));
        assertSame(scene.child, hit.getGraphAt(inD, scene.graph));
        // Outside any nested graph the root graph is reported.
        assertSame(scene.graph, hit.getGraphAt(new TSConstPoint(200, -250), scene.graph));
        // inside the expanded node only its frame counts for it: with a second node in the
        // child graph, 40 right of d, the gap between them is no hit
        TSENode e = (TSENode) scene.child.addNode();
        e.setSize(20, 20);
        e.setLocalCenter(40, 0);
        assertNull(objectAt(320, -220, true));
        assertSame(scene.c, objectAt(283, -220, true));

        // the child graph follows its node
        scene.c.setLocalCenter(scene.c.getLocalCenterX() - 100, -220);
        // Moving c 100 to the left carries d with it, so d is now found at 200,-220 and its old
        // spot is empty.
        assertSame(scene.d, objectAt(200, -220, true));
        assertNull(objectAt(300, -220, true));
    }

    @Test
    void grapplesOfSelectedObjectsAreFound()
    {
        TSConstPoint aCorner = new TSConstPoint(30, -40);
        TSConstPoint dCorner = new TSConstPoint(290, -210);

        // No grapple is reported at a's corner while nothing is selected.
        assertEquals(0, hit.getGrappleAt(aCorner, scene.graph, false));
        scene.a.setSelected(true);
        scene.d.setSelected(true);

        assertNotEquals(0, hit.getGrappleAt(aCorner, scene.graph, false));
        assertSame(scene.a, hit.getOwnerOfGrappleAt(aCorner, scene.graph, false));
        // A point away from the corner gives no grapple even with a selected.
        assertEquals(0, hit.getGrappleAt(new TSConstPoint(60, -60), scene.graph, false));
        // a grapple in a nested graph needs a deep search
        assertNull(hit.getOwnerOfGrappleAt(dCorner, scene.graph, false));
        assertSame(scene.d, hit.getOwnerOfGrappleAt(dCorner, scene.graph, true));
    }
}
