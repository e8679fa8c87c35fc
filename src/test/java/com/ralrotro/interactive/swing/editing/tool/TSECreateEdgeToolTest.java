/*
 * Exercises the edge creation tool through the shared Canvas helper. A press on one node and a
 * release on another makes a plain edge. Releases and clicks on empty space along the way become
 * bend points, in the order they were made. A gesture that ends on empty space leaves both the
 * graph and the undo history untouched. Each test keeps the licence mock open for its whole body,
 * because the helper registers the editing tools.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSECreateEdgeToolTest
{
    @Test
    void aDragFromOneNodeToAnotherAddsAnUndoableEdge()
    {
        // Closing the static mock at the end of the block keeps it from leaking into other tests.
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENode b = c.node(250, -50);
            c.tools.switchTool(TSEditingToolHelper.getCreateEdgeTool(c.tools));

            c.press(50, -50);
            // The drag point at (150, -60) does not become a bend, as the empty bend list below
            // shows.
            c.drag(150, -60);
            c.release(250, -50);

            TSEdge edge = (TSEdge) ((TSGraph) c.graph).edges().get(0);
            assertSame(a, edge.getSourceNode());
            assertSame(b, edge.getTargetNode());
            assertEquals(List.of(), ((TSDEdge) edge).bendPoints());
            // A single undo removes the whole edge, so the gesture went through the canvas's
            // command manager.
            c.canvas.getCommandManager().undo();
            assertEquals(0, ((TSGraph) c.graph).numberOfEdges());
        }
    }

    @Test
    void pointsClickedOnTheWayBecomeBends()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            c.node(50, -50);
            c.node(250, -50);
            c.tools.switchTool(TSEditingToolHelper.getCreateEdgeTool(c.tools));

            c.press(50, -50);
            c.drag(100, -150);
            // Releasing on empty space at (100, -150) adds the first bend, and the edge stays open
            // for more points.
            c.release(100, -150);
            c.move(200, -150);
            c.click(200, -150);
            // A press on the target node ends the edge, and the bends keep the order in which they
            // were placed.
            c.press(250, -50);

            List<?> bends = ((TSDEdge) ((TSGraph) c.graph).edges().get(0)).bendPoints();
            assertEquals(List.of(new TSConstPoint(100, -150), new TSConstPoint(200, -150)), bends);
        }
    }

    @Test
    void aReleaseOnEmptySpaceAddsNoEdge()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            c.node(50, -50);
            c.tools.switchTool(TSEditingToolHelper.getCreateEdgeTool(c.tools));

            c.click(50, -50);
            c.press(50, -50);
            c.drag(150, -150);
            c.release(150, -150);

            // Neither the click on the node nor the drag out to empty space added an edge; canUndo
            // being false shows that no command was run either.
            assertEquals(0, ((TSGraph) c.graph).numberOfEdges());
            assertFalse(c.canvas.getCommandManager().canUndo());
        }
    }
}
