/*
 * Works through the Canvas helper under the licence mock. The default tool is used for the hit
 * tests, and the node creation tool for the drag tests, where the press places a node that the
 * drag then carries.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSENodeLabel;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * What the window tools rest on: hit testing, scrolling while dragging out of view, and the
 * repaint of the dirty region.
 */
class TSEWindowToolTest
{
    @Test
    void theTopmostObjectIsFoundAndEdgesWithinHalfTheHitTolerance()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSENode a = c.node(50, -50);
            TSENodeLabel label = (TSENodeLabel) ((TSDNode) a).addLabel();
            label.setText("x");
            TSEEdge edge = (TSEEdge) ((TSGraph) c.graph).addEdge(a, c.node(250, -50));
            // No tool was switched, so the active tool is the default one.
            TSEWindowTool tool = (TSEWindowTool) c.tools.getActiveTool();

            // At the label's centre the label is returned rather than the node under it.
            assertSame(label, tool.getObjectAt(label.getCenter()));
            // (25, -35) lies inside the node's bounds, which run from 20 to 80 and from -70 to -30
            // for a 60 x 40 node at (50, -50).
            assertSame(a, tool.getObjectAt(new TSConstPoint(25, -35)));
            // the hit tolerance is 6
            assertSame(edge, tool.getObjectAt(new TSConstPoint(150, -53)));
            // The edge runs along y -50, so -53 is 3 units away, exactly half the tolerance, while
            // -54 is 4 units away and misses.
            assertNull(tool.getObjectAt(new TSConstPoint(150, -54)));
        }
    }

    @Test
    void draggingOutOfViewScrollsAndTheTimerKeepsScrolling() throws Exception
    {
        // on the event thread, so the timer's own ticks wait until the test is done
        SwingUtilities.invokeAndWait(() ->
        {
            // The licence mock is opened inside the lambda because a Mockito static mock only acts
            // on the thread that opened it.
            try (MockedStatic<FeatureGate> g = Licensed.open())
            {
                Canvas c = new Canvas();
                TSECreateNodeTool tool = TSEditingToolHelper.getCreateNodeTool(c.tools);
                c.tools.switchTool(tool);

                c.press(100, -100);
                c.drag(450, -100);
                // 50 pixels right of the view scroll by the minimum step of 10
                assertEquals(10, c.canvas.getTransform().getWorldBounds().getLeft(), 1e-9);
                assertTrue(tool.timer.isRunning());

                // One timer tick is run by hand, with the timer as its source; it scrolls one more
                // step of 10, moving the left edge from 10 to 20.
                new TimerMouseEventDispatcher(tool).actionPerformed(
                    new ActionEvent(tool.timer, ActionEvent.ACTION_PERFORMED, null));
                assertEquals(20, c.canvas.getTransform().getWorldBounds().getLeft(), 1e-9);

                c.release(300, -100);
                // Releasing inside the view stops the timer.
                assertFalse(tool.timer.isRunning());
            }
        });
    }

    @Test
    void aDragRepaintsTheRegionOfTheOldAndTheNewPosition()
    {
        // RepaintManager is shared by all Swing components, so the old one is kept here and put
        // back in finally.
        RepaintManager previous = RepaintManager.currentManager(null);
        List<Rectangle> repainted = new ArrayList<>();
        RepaintManager.setCurrentManager(new RepaintManager()
        {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
            {
                // Records each dirty rectangle instead of scheduling a paint, since super is not
                // called.
                repainted.add(new Rectangle(x, y, w, h));
            }
        });

        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSECreateNodeTool tool = TSEditingToolHelper.getCreateNodeTool(c.tools);
            c.tools.switchTool(tool);
            // The press places a 60 x 40 node at (100, -100); clearing the list afterwards keeps
            // only what the drag repaints.
            c.press(100, -100);
            repainted.clear();

            c.drag(150, -100);

            // the 60 x 40 node moved from device (70, 80) to (120, 80)
            assertEquals(1, repainted.size());
            // The old device box spans x 70 to 130 and the new one x 120 to 180, both at y 80 to
            // 120, so their union is (70, 80, 110, 40).
            assertTrue(repainted.get(0).contains(new Rectangle(70, 80, 110, 40)));
            // The tool's dirty region is cleared once it has been passed on for repainting.
            assertNull(tool.getDirtyRegion());
        }
        finally
        {
            RepaintManager.setCurrentManager(previous);
        }
    }
}
