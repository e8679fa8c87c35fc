/*
 * Resizes a node and a node label through the resize control, driven by a helper in the resize
 * tool's order, and compares the resulting local bounds. Bounds are given as left, top, right,
 * bottom, with y growing upward. The tests cover a corner grapple and a side grapple, dragging a
 * border past the opposite side with and without inversion prevention, the floor set by an
 * expanded node's child graph, and a corner drop that crosses only one side.
 */
package com.ralrotro.interactive.editing.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import org.junit.jupiter.api.Test;

class TSResizeControlTest
{
    private final TSEGraphManager manager = new TSEGraphManager();
    private final TSEGraph graph = (TSEGraph) manager.addGraph();
    /** 60 x 40 around the origin: x -30..30, y -20..20. */
    private final TSDNode node = (TSDNode) graph.addNode();
    private final TSResizeControl control = new TSResizeControl();

    /** Drives the control as the resize tool does: init, start, a drag, a drop. */
    private TSConstRect resize(TSSolidGeometricObject object, int grapple, boolean preventInversion,
        double x, double y)
    {
        control.init(object, grapple);
        control.setPreventResizeInversion(preventInversion);
        control.onStart();
        // A drag halfway to the drop point runs the intermediate step before the final drop.
        control.onDragTo(x / 2, y / 2);
        control.onDropAt(x, y);
        return object.getLocalBounds();
    }

    @Test
    void aNodeAndALabelGrowFromTheDraggedGrappleWhileTheOppositeSidesStayPut()
    {
        // The NE drag to 50,40 moves right from 30 to 50 and top from 20 to 40, while left -30 and
        // bottom -20 stay. That gives 80 by 60, which also becomes the original size.
        assertEquals(new TSConstRect(-30, 40, 50, -20), resize(node, TSResizeControl.GRAPPLE_NE, false, 50, 40));
        assertEquals(new TSConstSize(80, 60), node.getLocalOriginalSize());

        TSENodeLabel label = (TSENodeLabel) node.addLabel();
        TSConstRect before = label.getLocalBounds();
        TSConstRect after = resize(label, TSResizeControl.GRAPPLE_W, false, before.getLeft() - 15, 0);
        assertEquals(new TSConstRect(before.getLeft() - 15, before.getTop(), before.getRight(), before.getBottom()), after);
    }

    @Test
    void draggingPastTheOppositeSideInvertsUnlessPreventedAndAnExpandedNodeKeepsItsContents()
    {
        // the right border dragged to x -50 turns into a left border; the old left side stays
        assertEquals(new TSConstRect(-50, 20, -30, -20), resize(node, TSResizeControl.GRAPPLE_E, false, -50, 0));
        assertEquals(TSResizeControl.MODE_LEFT, control.getResizeMode());
        // The node is back at 60 by 40. With prevention on, the same drag keeps left at -30 and
        // gives a width of 20, the distance the border went past it from -30 to -50.
        node.setLocalBounds(-30, -20, 30, 20);
        // prevented, the node keeps its left side and takes the dragged width
        assertEquals(new TSConstRect(-30, 20, -10, -20), resize(node, TSResizeControl.GRAPPLE_E, true, -50, 0));

        // an expanded node is not made smaller than its child graph with its margins
        TSEGraph child = (TSEGraph) manager.addGraph();
        child.addNode();
        node.setChildGraph(child);
        TSNestingManager.expand(node);
        TSConstRect expanded = node.getLocalBounds();
        // The right border is dragged to one unit right of the left side, which would make the
        // node smaller than its contents, so the bounds stay as expanded.
        TSConstRect shrunk = resize(node, TSResizeControl.GRAPPLE_E, false, expanded.getLeft() + 1, 0);
        assertEquals(expanded, shrunk);
    }

    @Test
    void aCornerDropCrossingOnlyTheBottomStillMovesTheRightBorder()
    {
        control.init(node, TSResizeControl.GRAPPLE_NE);
        control.onStart();
        // There is no drag, only a drop at 50,-50. That point is below the bottom at -20 but right
        // of the left side, so the mode turns to bottom right. Top becomes the old bottom -20,
        // bottom becomes -50 and right becomes 50.
        control.onDropAt(50, -50);
        assertEquals(TSResizeControl.MODE_BOTTOM_RIGHT, control.getResizeMode());
        assertEquals(new TSConstRect(-30, -20, 50, -50), node.getLocalBounds());
    }
}
