/*
 * Tests behaviour that the input tools share. Points snap to the canvas grid unless Alt is held.
 * finalizeTool gives the input back to the default tool. Six tools refuse to become active when
 * they are given nothing, or only part of their parent and start point.
 */
package com.ralrotro.interactive.swing.editing.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralrotro.canvas.TSGrid;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.testsupport.Licensed;
import com.ralrotro.util.FeatureGate;
import com.ralrotro.util.TSRuntimeException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TSEWindowInputToolTest
{
    @Test
    void pointsSnapToTheGridUnlessAltIsHeld()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            // A grid of 10 rounds the click at (103, -98) to the grid point (100, -100).
            c.canvas.setGrid(new TSGrid(10));
            c.tools.switchTool(TSEditingToolHelper.getCreateNodeTool(c.tools));

            c.click(103, -98);
            // Alt is held on both the press and the release, which the helper's click cannot send,
            // so the second node stays at (203, -98).
            c.mouse(MouseEvent.MOUSE_PRESSED, 203, -98, Canvas.LEFT | InputEvent.ALT_DOWN_MASK, 1);
            c.mouse(MouseEvent.MOUSE_RELEASED, 203, -98, InputEvent.ALT_DOWN_MASK, 1);

            TSGraph graph = c.graph;
            assertEquals(new TSConstPoint(100, -100), ((TSENode) graph.nodes().get(0)).getCenter());
            assertEquals(new TSConstPoint(203, -98), ((TSENode) graph.nodes().get(1)).getCenter());
        }
    }

    @Test
    void aFinishedToolHandsTheInputBackToTheDefaultTool()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSECreateNodeTool tool = TSEditingToolHelper.getCreateNodeTool(c.tools);
            c.tools.switchTool(tool);

            // finalizeTool is called directly, with no mouse input, so the switch back comes from
            // the tool itself.
            tool.finalizeTool();

            assertSame(c.tools.getDefaultTool(), c.tools.getActiveTool());
        }
    }

    @Test
    void childToolsNeedTheirParentAndStartPointBeforeActivation()
    {
        try (MockedStatic<FeatureGate> g = Licensed.open())
        {
            Canvas c = new Canvas();
            TSEMoveSelectedTool move = TSEditingToolHelper.getMoveSelectedTool(c.tools);
            TSEResizeGraphObjectTool resize = TSEditingToolHelper.getResizeGraphObjectTool(c.tools);
            TSESelectTool parent = (TSESelectTool) c.tools.getDefaultTool();

            // With neither a parent nor a start point, the move tool refuses to become active.
            assertThrows(TSRuntimeException.class, () -> c.tools.setActiveTool(move));
            move.setParentTool(parent);
            // A parent alone is not enough.
            assertThrows(TSRuntimeException.class, () -> c.tools.setActiveTool(move));
            resize.setStartPoint(new TSConstPoint(0, 0));
            // A start point alone is not enough either, as the resize tool shows.
            assertThrows(TSRuntimeException.class, () -> c.tools.setActiveTool(resize));
            // The remaining three tools throw when they are made active with nothing set.
            assertThrows(TSRuntimeException.class,
                () -> c.tools.setActiveTool(TSEditingToolHelper.getCreatePNodeTool(c.tools)));
            assertThrows(TSRuntimeException.class,
                () -> c.tools.setActiveTool(TSEditingToolHelper.getEditTextTool(c.tools)));
            assertThrows(TSRuntimeException.class,
                () -> c.tools.setActiveTool(TSEditingToolHelper.getReconnectEdgeTool(c.tools)));
        }
    }
}
