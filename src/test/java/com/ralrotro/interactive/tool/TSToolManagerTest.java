package com.ralrotro.interactive.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.editing.tool.Canvas;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolHelper;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.preference.TSPreferenceData;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSToolManagerTest
{
    private final TSSwingCanvas canvas = new TSSwingCanvas(new TSEGraphManager(), new TSPreferenceData());
    private final TSToolManager tools = canvas.getToolManager();

    /** Counts how often it is activated and reset. */
    static class CountingTool extends TSTool
    {
        int activations;
        int resets;

        protected void activate()
        {
            activations++;
        }

        public void resetTool()
        {
            resets++;
        }
    }

    @Test
    void toolsAreFoundByTheNameTheyAreRegisteredUnder()
    {
        CountingTool first = new CountingTool();
        CountingTool second = new CountingTool();
        tools.register("A", first);
        tools.register("A", second);
        assertSame(second, tools.getTool("A"));
        tools.unregister("A");
        tools.unregister("unknown");
        assertNull(tools.getTool("A"));
    }

    @Test
    void theDefaultSelectToolIsActiveUntilAnotherToolIsAndIsAttachedToTheCanvas()
    {
        TSTool active = tools.getActiveTool();
        assertInstanceOf(TSESelectTool.class, active);
        assertSame(tools.getDefaultTool(), active);
        assertSame(canvas, ((TSEWindowTool) active).getSwingCanvas());

        CountingTool tool = new CountingTool();
        tools.setActiveTool(tool);
        tools.setActiveTool(null);
        assertSame(tools.getDefaultTool(), tools.getActiveTool());
    }

    @Test
    void switchingActivatesAndResetsTheToolOnlyIfItIsNotActiveYet()
    {
        CountingTool tool = new CountingTool();
        tools.switchTool(tool);
        tools.switchTool(tool);
        assertEquals(1, tool.activations);
        assertEquals(1, tool.resets);
        assertSame(tool, tools.getActiveTool());
    }

    @Test
    void aSwitchInTheMiddleOfAGestureLeavesTheDrawingAndTheViewAsTheyWere() throws Exception
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode target = c.node(250, -50);
            TSEdge edge = ((TSGraph) c.graph).addEdge(c.node(50, -50), target);
            TSTool select = c.tools.getDefaultTool();

            // the reconnect tool takes the edge out of its graph for the gesture
            c.press(223, -50);
            c.drag(150, -150);
            c.release(150, -150);
            c.tools.switchTool(select);
            assertTrue(((TSGraph) c.graph).edges().contains(edge));
            assertSame(target, edge.getTargetNode());
            assertFalse(c.canvas.getCommandManager().canUndo());

            // out of the canvas, the create edge tool's timer scrolls the view
            c.tools.switchTool(TSEditingToolHelper.getCreateEdgeTool(c.tools));
            c.press(50, -50);
            c.drag(450, -50);
            c.mouse(MouseEvent.MOUSE_EXITED, 450, -50, Canvas.LEFT, 0);
            c.tools.switchTool(select);
            double left = c.canvas.getTransform().getWorldBounds().getLeft();
            Thread.sleep(300);
            assertEquals(left, c.canvas.getTransform().getWorldBounds().getLeft());
        }
    }
}
