/*
 * Tests that a click with the node creation tool adds a node centred on the click point, and that
 * one undo removes it again.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSECreateNodeToolTest
{
    @Test
    void aClickAddsAnUndoableNodeThere()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            c.tools.switchTool(TSEditingToolHelper.getCreateNodeTool(c.tools));

            c.click(100, -80);

            // The graph starts empty, so the new node is at index 0.
            TSENode node = (TSENode) ((TSGraph) c.graph).nodes().get(0);
            assertEquals(100, node.getCenterX(), 1e-9);
            assertEquals(-80, node.getCenterY(), 1e-9);
            // Undo through the canvas's command manager removes the node, which shows that the
            // creation went through that manager.
            c.canvas.getCommandManager().undo();
            assertEquals(0, ((TSGraph) c.graph).numberOfNodes());
        }
    }
}
