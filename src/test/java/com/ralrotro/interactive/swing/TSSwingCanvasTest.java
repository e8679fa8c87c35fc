/*
 * Drives a TSSwingCanvas built on a Scene's graph manager with hand-made AWT events. It checks
 * that mouse and key events reach whichever tool the tool manager holds as active, in the order
 * sent, and that this tool paints on top of the graph. It also checks that the default window tool
 * scrolls the view when asked to show a point outside it. JUnit makes a fresh instance for each
 * test method, so every test starts with a new scene and canvas.
 */
package com.ralrotro.interactive.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrotro.canvas.swing.Scene;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TSSwingCanvasTest
{
    private final Scene scene = new Scene();
    /**
     * Field initializers run in order, so scene already exists when the canvas reads its manager.
     */
    private final TSSwingCanvas canvas = new TSSwingCanvas(scene.manager, new TSPreferenceData());

    /**
     * A tool that records the events it gets and paints a red square in the upper left corner.
     */
    private static class Recorder extends TSEWindowTool
    {
        /**
         * Holds event IDs in arrival order; only presses, drags and key presses are overridden, so
         * other kinds of event are not recorded.
         */
        final List<Integer> events = new ArrayList<>();

        public void onMousePressed(MouseEvent e)
        {
            events.add(e.getID());
        }

        public void onMouseDragged(MouseEvent e)
        {
            events.add(e.getID());
        }

        public void onKeyPressed(KeyEvent e)
        {
            events.add(e.getID());
        }

        public void paint(TSEGraphics g)
        {
            g.setColor(Color.red);
            g.fillRect(0, 0, 10, 10);
        }
    }

    TSSwingCanvasTest()
    {
        // A new component is 0 by 0, so the size is set before any test sends events or reads the
        // view bounds.
        canvas.setSize(400, 300);
    }

    @Test
    void theActiveToolGetsTheEventsAndPaintsOverTheGraph()
    {
        Recorder tool = new Recorder();
        canvas.getToolManager().setActiveTool(tool);

        // The press carries a click count of 1 and the drag a count of 0, as real AWT events do.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L,
            InputEvent.BUTTON1_DOWN_MASK, 50, 50, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0L,
            InputEvent.BUTTON1_DOWN_MASK, 60, 50, 0, false, MouseEvent.BUTTON1));
        // headless, no component has the keyboard focus, so the key goes straight to the canvas
        canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a'));

        // The list shows that the tool got each event once, in the order it was dispatched.
        assertEquals(List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, KeyEvent.KEY_PRESSED), tool.events);
        // The square covers pixels 0 to 9 on both axes, so (5, 5) lies inside it; the mask drops
        // the alpha byte that getRGB returns, so the check passes only if the tool's red stays on
        // top of whatever the graph drew there.
        assertEquals(0xFF0000, Scene.paint(canvas).getRGB(5, 5) & 0xFFFFFF);
    }

    @Test
    void aToolScrollsTowardsAPointOutOfView()
    {
        // No tool was set here, so the active tool is the manager's default one, which this cast
        // expects to be a window tool.
        TSEWindowTool tool = (TSEWindowTool) canvas.getToolManager().getActiveTool();

        // 100 pixels left of the view and 100 below it scroll by a fifth of that
        assertTrue(tool.updateVisibleArea(new TSConstPoint(-100, -400), false));

        // The world bounds are read after the call, so they show the scrolled view, with the left
        // and top edges both moved from 0 to -20.
        TSConstRect view = canvas.getTransform().getWorldBounds();
        assertEquals(-20, view.getLeft(), 1e-9);
        assertEquals(-20, view.getTop(), 1e-9);
    }
}
