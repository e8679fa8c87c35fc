/*
 * Tests the default select tool. Clicks replace the selection, a press with Shift held adds to it,
 * and a click on empty space clears it. With the editing tools unregistered, a drag from a node
 * selects it without moving it. With the editing tools registered, dragging a node onto an
 * expanded node moves it into that node's child graph, and undo moves it back.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSESelectToolTest
{
    @Test
    void aClickSelectsShiftAddsAndEmptySpaceClears()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENode b = c.node(200, -50);

            c.click(50, -50);
            // A plain click on b replaces the selection rather than adding to it.
            c.click(200, -50);
            assertFalse(a.isSelected());
            assertTrue(b.isSelected());

            // The press alone, with Shift held, is enough to add a to the selection; no release is
            // sent.
            c.mouse(MouseEvent.MOUSE_PRESSED, 50, -50, Canvas.LEFT | InputEvent.SHIFT_DOWN_MASK, 1);
            assertTrue(a.isSelected() && b.isSelected());

            // The point (300, -200) hits neither node, so the selection is cleared.
            c.click(300, -200);
            assertFalse(a.isSelected() || b.isSelected());
        }
    }

    @Test
    void withoutTheEditingToolsADragOnlySelects()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            // With the editing tools unregistered the drag stays with the default tool, so a is
            // selected but keeps x 50.
            TSEditingToolHelper.unregisterAll(c.tools);
            TSENode a = c.node(50, -50);

            c.press(50, -50);
            c.drag(100, -100);
            c.release(100, -100);

            assertTrue(a.isSelected());
            assertEquals(50, a.getCenterX(), 1e-9);
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
        }
    }

    @Test
    void aDragOfTheSelectionIntoAnExpandedNodeTransfersIt()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENode parent = c.node(300, -150);
            TSEGraph child = (TSEGraph) c.manager.addGraph();
            parent.setChildGraph(child);
            TSNestingManager.expand(parent);

            // Node a was never selected beforehand; the press on it selects it before the drag.
            c.press(50, -50);
            c.drag(100, -80);
            c.release(300, -150);

            // The release at the parent's centre moved a from the top graph into the child graph,
            // and undo moves it back.
            assertSame(child, a.getOwnerGraph());
            c.canvas.getCommandManager().undo();
            assertSame(c.graph, a.getOwnerGraph());
        }
    }
}
