package com.ralrotro.interactive.swing.editing.tool;

import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.tool.TSToolManager;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A headless 400 x 300 canvas showing world x 0..400, y 0..-300, with mouse gestures given in
 * world coordinates and dispatched through the canvas's own event processing. The editing tools
 * are registered, so it must be made behind the licence check.
 */
public class Canvas
{
    public static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;

    final TSEGraphManager manager = new TSEGraphManager();
    public final TSEGraph graph = (TSEGraph) manager.addGraph();
    final TSPreferenceData preferences = new TSPreferenceData();
    /** The labels the tools draw while dragging. */
    final List<TSLabel> drawnLabels = new ArrayList<>();
    public final TSSwingCanvas canvas = new TSSwingCanvas(manager, preferences)
    {
        public TSRenderingManager newRenderingManager(TSEGraphics g)
        {
            return new TSRenderingManager(g)
            {
                public void draw(TSLabel l)
                {
                    drawnLabels.add(l);
                    super.draw(l);
                }
            };
        }

        /** Paints at once, as a canvas on screen does. */
        public void paintImmediately(int x, int y, int w, int h)
        {
            Canvas.this.paint();
        }
    };
    public final TSToolManager tools = canvas.getToolManager();

    public Canvas()
    {
        canvas.setSize(400, 300);
        TSEditingToolHelper.registerAll(tools);
    }

    public TSENode node(double x, double y)
    {
        TSENode node = (TSENode) graph.addNode();
        node.setLocalCenter(x, y);
        return node;
    }

    public void mouse(int id, double x, double y, int modifiers, int clicks)
    {
        canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, modifiers,
            canvas.transform.xToDevice(x), canvas.transform.yToDevice(y), clicks, false,
            id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
    }

    public void press(double x, double y)
    {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, LEFT, 1);
    }

    public void drag(double x, double y)
    {
        mouse(MouseEvent.MOUSE_DRAGGED, x, y, LEFT, 0);
    }

    public void release(double x, double y)
    {
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
    }

    void move(double x, double y)
    {
        mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
    }

    void click(double x, double y)
    {
        press(x, y);
        release(x, y);
    }

    /** Paints the canvas, with what the active tool paints over the graph, into an image. */
    void paint()
    {
        canvas.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
    }
}
