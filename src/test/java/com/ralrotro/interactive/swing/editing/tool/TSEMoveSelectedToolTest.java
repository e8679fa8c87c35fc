/*
 * Tests that pressing on a selected node with the default tool and dragging moves every selected
 * node by the same offset. Unselected nodes stay in place, and one undo moves the selection back.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEMoveSelectedToolTest
{
    @Test
    void aDragFromASelectedNodeMovesTheSelection()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENode b = c.node(200, -50);
            TSENode still = c.node(350, -50);
            a.setSelected(true);
            b.setSelected(true);

            // Both drags are measured from the press point: going from (200, -50) to (230, -90) is
            // an offset of (30, -40), so a moves from x 50 to x 80 and b from y -50 to y -90.
            c.press(200, -50);
            c.drag(210, -60);
            c.drag(230, -90);
            c.release(230, -90);

            assertEquals(80, a.getCenterX(), 1e-9);
            assertEquals(-90, b.getCenterY(), 1e-9);
            assertEquals(350, still.getCenterX(), 1e-9);
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            c.canvas.getCommandManager().undo();
            assertEquals(50, a.getCenterX(), 1e-9);
        }
    }
}
