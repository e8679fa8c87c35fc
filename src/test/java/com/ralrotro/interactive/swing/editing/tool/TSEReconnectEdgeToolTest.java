/*
 * Tests edge reconnection started from the default tool. Pressing near an edge's end and dragging
 * it onto another node moves that end. A drop on empty space adds a bend, and the end stays loose
 * until a click on a node. A right-button press before any drag leaves the edge alone. The tool's
 * argument checks reject null points and null edges, a zero distance and a NaN distance.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEReconnectEdgeToolTest
{
    @Test
    void draggingAnEdgeEndOntoAnotherNodeReconnectsIt()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENode b = c.node(250, -50);
            TSENode other = c.node(250, -200);
            // The edge runs from a to b, so dragging its end near b changes the target, not the
            // source.
            TSEdge edge = ((TSGraph) c.graph).addEdge(a, b);

            // the edge ends on the left side of b, at x 220
            c.press(223, -50);
            // The press at x 223 is 3 units from that end, which is enough to pick the end up; the
            // drag passes (240, -120) and the release lands on the centre of other.
            c.drag(240, -120);
            c.release(250, -200);

            assertSame(other, edge.getTargetNode());
            assertSame(a, edge.getSourceNode());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
            c.canvas.getCommandManager().undo();
            assertSame(b, edge.getTargetNode());
        }
    }

    @Test
    void aDropOnEmptySpaceAddsABendAsTheCreateEdgeToolDoes()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSEdge edge = ((TSGraph) c.graph).addEdge(c.node(50, -50), c.node(250, -50));
            TSENode other = c.node(250, -200);

            // This is the same press, 3 units from the end at b; the release at (150, -150) is on
            // empty space, so it adds a bend and leaves the end loose until the click on other.
            c.press(223, -50);
            c.drag(150, -150);
            c.release(150, -150);
            c.click(250, -200);

            assertSame(other, edge.getTargetNode());
            assertEquals(List.of(new TSConstPoint(150, -150)), ((TSDEdge) edge).bendPoints());
        }
    }

    @Test
    void aRightClickAfterAnEdgeWasFoundButBeforeReconnectingLeavesTheEdgeAsItIs()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSEdge edge = ((TSGraph) c.graph).addEdge(c.node(50, -50), c.node(250, -50));
            // A move with no button is enough for the default tool to hand over to the reconnect
            // tool near an edge end, as the next assertion checks.
            c.move(223, -50);
            TSEReconnectEdgeTool tool = TSEditingToolHelper.getReconnectEdgeTool(c.tools);
            assertSame(tool, c.tools.getActiveTool());
            assertTrue(tool.possibleSourceAt(new TSConstPoint(223, -50)));

            // This raw event skips the helper's coordinate mapping: device point (223, 50) is
            // world point (223, -50), because device y runs down while world y runs from 0 to
            // -300. Button 3 is the right button.
            c.canvas.dispatchEvent(new MouseEvent(c.canvas, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON3_DOWN_MASK,
                223, 50, 1, false, MouseEvent.BUTTON3));

            // The edge list is unchanged, so the right-button press neither reconnected nor
            // removed the edge.
            assertEquals(List.of(edge), c.graph.edges());
            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
        }
    }

    @Test
    void missingPointsEdgesAndNonPositiveSensitivitiesAreRejected()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSEReconnectEdgeTool tool = TSEditingToolHelper.getReconnectEdgeTool(c.tools);
            // The tool is only fetched here and never made active, so it is given the canvas by
            // hand before its methods run.
            tool.setSwingCanvas(c.canvas);

            assertThrows(IllegalArgumentException.class, () -> tool.addBendPoint(null));
            assertThrows(IllegalArgumentException.class, () -> tool.distanceFromEndPoint(null, new TSConstPoint(0, 0)));
            assertThrows(IllegalArgumentException.class, () -> tool.setMaxDistanceFromNode(0));
            assertThrows(IllegalArgumentException.class, () -> tool.setMaxDistanceFromNode(Double.NaN));
        }
    }
}
