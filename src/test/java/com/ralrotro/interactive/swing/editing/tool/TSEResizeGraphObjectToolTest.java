/*
 * Tests that dragging a grapple of a selected node with the default tool resizes the node and
 * returns to the default tool, and that one undo brings back the old bounds.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEResizeGraphObjectToolTest
{
    @Test
    void draggingTheGrappleOfASelectedNodeResizesIt()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            // 60 x 40, so its upper right corner is at (130, -80)
            TSENode node = c.node(100, -100);
            // The click selects the node, which gives it the grapples that the next press needs.
            c.click(100, -100);

            c.press(130, -80);
            c.drag(150, -60);
            // Only the upper right corner follows the release at (160, -50); the left edge at 70
            // and the bottom at -120 stay where they are, so the node grows from 60 x 40 to 90 x
            // 70.
            c.release(160, -50);

            // The rectangle's arguments read left, bottom, right, top.
            assertEquals(new TSConstRect(70, -120, 160, -50), node.getBounds());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            c.canvas.getCommandManager().undo();
            assertEquals(new TSConstRect(70, -120, 130, -80), node.getBounds());
        }
    }
}
