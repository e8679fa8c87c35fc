/*
 * Tests that a press on an edge with the default tool, followed by a drag, adds one bend at the
 * release point rather than at the drag point. It also checks that control goes back to the
 * default tool and that one undo removes the bend.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSECreatePNodeToolTest
{
    @Test
    void aDragFromAnEdgeAddsAnUndoableBendWhereTheMouseIsReleased()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSDEdge edge = (TSDEdge) ((TSGraph) c.graph).addEdge(c.node(50, -50), c.node(250, -50));

            // The point (150, -50) lies on the straight edge between the two node centres; no tool
            // is switched, so the default tool takes up the gesture.
            c.press(150, -50);
            c.drag(150, -100);
            c.release(160, -120);

            assertEquals(List.of(new TSConstPoint(160, -120)), edge.bendPoints());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            c.canvas.getCommandManager().undo();
            assertEquals(List.of(), edge.bendPoints());
        }
    }
}
