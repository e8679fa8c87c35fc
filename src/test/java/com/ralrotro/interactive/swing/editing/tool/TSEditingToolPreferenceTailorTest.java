package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEditingToolPreferenceTailorTest
{
    /** Drags the upper right grapple of a 60 x 40 node at (100, -100) past its left side. */
    private double leftAfterDraggingPastTheLeftSide(boolean allowInversion)
    {
        Canvas c = new Canvas();
        TSEditingToolPreferenceTailor tailor = new TSEditingToolPreferenceTailor(c.preferences);
        if (allowInversion)
        {
            tailor.setResizeInversionAllowed(true);
        }
        TSENode node = c.node(100, -100);
        c.click(100, -100);
        c.press(130, -80);
        c.drag(50, -80);
        c.release(20, -80);
        return node.getLeft();
    }

    @Test
    void resizingInvertsANodeOnlyWhenInversionIsAllowed()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            assertEquals(70, leftAfterDraggingPastTheLeftSide(false), 1e-9);
            assertEquals(20, leftAfterDraggingPastTheLeftSide(true), 1e-9);
        }
    }

    @Test
    void theReconnectToolLetsGoOfAnEdgeEndBeyondTheSensitivity()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            ((TSGraph) c.graph).addEdge(c.node(50, -50), c.node(250, -50));

            // the edge ends at x 220; hovering there hands over to the reconnect tool
            c.move(215, -50);
            assertInstanceOf(TSEReconnectEdgeTool.class, c.tools.getActiveTool());
            c.move(205, -50);
            assertInstanceOf(TSESelectTool.class, c.tools.getActiveTool(), "15 is beyond the default 10");

            new TSEditingToolPreferenceTailor(c.preferences).setReconnectEdgeSensitivity(20);
            c.move(205, -50);
            assertInstanceOf(TSEReconnectEdgeTool.class, c.tools.getActiveTool());
            c.move(202, -50);
            assertInstanceOf(TSEReconnectEdgeTool.class, c.tools.getActiveTool());
        }
    }

    @Test
    void hiddenLabelsAreDrawnWhileDraggingOnlyWhenAskedFor()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENodeLabel hidden = (TSENodeLabel) ((TSDNode) c.node(100, -100)).addLabel();
            hidden.setVisible(false);
            c.press(100, -100);
            c.drag(120, -110);

            c.paint();
            assertFalse(c.drawnLabels.contains(hidden));
            new TSEditingToolPreferenceTailor(c.preferences).setDrawInvisibleObjectsOnDragging(true);
            c.paint();
            assertTrue(c.drawnLabels.contains(hidden));
        }
    }
}
