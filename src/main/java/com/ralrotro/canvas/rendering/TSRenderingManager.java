package com.ralrotro.canvas.rendering;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;

/**
 * Draws single graph objects through their UIs into one graphics, as the tools do for the
 * objects they move, resize or create. Each object is drawn in the local coordinates of the graph
 * it lies in, mapped to its place in the main display graph.
 */
public class TSRenderingManager
{
    private TSEGraphics graphics;

    /**
     * Creates a rendering manager drawing into the given graphics.
     */
    public TSRenderingManager(TSEGraphics graphics)
    {
        this.graphics = graphics;
    }

    /**
     * Draws the node and its connectors, opaque or as outlines as the tailor says.
     */
    public void draw(TSENode n, TSRenderingPreferenceTailor t)
    {
        TSEGraphics g = graphicsFor(n.getTransformGraph());
        boolean opaque = t.isOpaqueMovement();

        draw(n.getUI(), g, opaque);

        for (Object c : ((TSDNode) n).connectors())
        {
            if (((TSEObject) c).isVisible())
            {
                draw(((TSEObject) c).getUI(), g, opaque);
            }
        }
    }

    /**
     * Draws the edge and its bends, opaque or as outlines as the tailor says.
     */
    public void draw(TSEEdge e, TSRenderingPreferenceTailor t)
    {
        TSEGraphics g = graphicsFor(e.getTransformGraph());

        if (t.isOpaqueMovement())
        {
            e.getUI().draw(g);
            e.getEdgeUI().drawAllBends(g);
        }
        else
        {
            e.getUI().drawOutline(g);
            e.getEdgeUI().drawAllBendOutlines(g);
        }
    }

    /**
     * Draws the label.
     */
    public void draw(TSLabel l)
    {
        ((TSEObject) l).getUI().draw(graphicsFor(l.getTransformGraph()));
    }

    private void draw(TSEObjectUI ui, TSEGraphics g, boolean opaque)
    {
        if (opaque)
        {
            ui.draw(g);
        }
        else
        {
            ui.drawOutline(g);
        }
    }

    /**
     * Returns graphics that map the local coordinates of the graph onto the device. Objects
     * outside any displayed graph, such as those on the clipboard, are drawn as they are.
     */
    private TSEGraphics graphicsFor(TSDGraph graph)
    {
        TSExpTransform lt = graph != null ? graph.getLocalToMainDisplayGraphTransform() : null;

        if (lt == null)
        {
            return this.graphics;
        }

        return this.graphics.deriveGraphics(TSTransform.compose(this.graphics.getTSTransform(), lt));
    }
}
