/*
 * Checks the y-up rectangle rules: corners may be given in either order, top is the larger y, and
 * intersection and containment include the edges. It also checks merging and emptiness, and where
 * a segment crosses a rectangular shape's outline.
 */
package com.ralrotro.drawing.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GeometryTest {

    @Test
    void rectsAreYUpAndIntersectWhenTheyShareAPoint() {
        // corners given as (left, top, right, bottom) or the other way round give the same rect
        TSConstRect r = new TSConstRect(0, 10, 20, 0);
        assertEquals(new TSConstRect(0, 0, 20, 10), r);
        assertEquals(10, r.getTop());
        assertEquals(0, r.getBottom());
        assertEquals(10, r.getHeight());

        assertTrue(r.intersects(new TSConstRect(15, 12, 30, 5)));
        // A zero-size rectangle at the corner (20, 10) shares exactly one point with r, and that
        // is enough to intersect.
        assertTrue(r.intersects(new TSConstRect(20, 10, 20, 10)), "touching corner");
        // Its bottom, 11, is one unit above r's top, 10.
        assertFalse(r.intersects(new TSConstRect(0, 30, 20, 11)), "above");
        assertTrue(r.contains(new TSConstPoint(20, 0)));
        assertFalse(r.contains(new TSConstPoint(5, -1)));

        TSRect u = new TSRect(r);
        u.merge(new TSConstRect(-5, -5, 1, 1));
        // The merge takes the smallest left and bottom and the largest right and top of the two
        // rectangles.
        assertEquals(new TSConstRect(-5, 10, 20, -5), u);
        assertTrue(new TSRect().isEmpty());
        assertFalse(u.isEmpty());
    }

    @Test
    void shapeIntersectionIsWhereASegmentCrossesTheOutline() {
        TSShape s = new TSShape(new TSConstRect(0, 10, 20, 0));
        // The segment starts inside at (10, 5) and leaves through the right side, x 20, at y 5.
        assertEquals(new TSConstPoint(20, 5), s.intersection(10, 5, 40, 5), "leaving");
        // The segment comes down from y 30 and enters through the top side, y 10.
        assertEquals(new TSConstPoint(10, 10), s.intersection(10, 30, 10, 5), "entering");
        // A segment wholly outside the outline gives null.
        assertEquals(null, s.intersection(30, 30, 40, 40));
    }
}
