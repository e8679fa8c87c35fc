package com.ralrotro.canvas.swing;

import com.ralrotro.canvas.TSGrid;
import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.canvas.rendering.TSRenderingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graphicaldrawing.TSEEdge;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.TSENode;
import com.ralrotro.graphicaldrawing.TSEObject;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A Swing component that paints the displayed graph of a graph manager through the UIs of its
 * objects: nodes with their connectors and labels, the nested graphs of expanded nodes inside
 * them, then the edges with their bends and labels, and the intergraph edges. The public
 * {@link #transform} maps world coordinates (y up) onto the pixels of the component; zooming and
 * scrolling change it. Changed parts of the drawing are collected as an invalid world region
 * and repainted together.
 * <p>
 * The boolean of fitInCanvas, fitRectInCanvas, scrollBy, deselectAll and updateInvalidRegion
 * tells whether to repaint at once (<code>true</code>) or to leave the repaint to the event
 * queue (<code>false</code>).
 */
public class TSBaseSwingCanvas extends JPanel implements TSViewportCanvas
{
    /**
     * Device pixels left free around the graph by fitInCanvas.
     */
    private static final int FIT_MARGIN = 10;

    /**
     * Device pixels added around an invalid region, to cover rounding.
     */
    private static final int INVALID_MARGIN = 2;

    /**
     * Maps world coordinates onto the pixels of this component.
     */
    public TSTransform transform;

    private TSEGraphManager graphManager;
    private TSPreferenceData preferenceData;
    private TSGrid grid;

    /**
     * The world region to repaint at the next updateInvalidRegion, or null.
     */
    private TSRect invalidRegion;

    /**
     * Creates a canvas showing the given graph manager. The world origin is at the upper left
     * corner, at a zoom of one pixel per world unit. Every change the graph manager reports
     * repaints the canvas.
     */
    public TSBaseSwingCanvas(TSEGraphManager graphManager, TSPreferenceData preferenceData)
    {
        super(null);
        this.graphManager = graphManager;
        this.preferenceData = preferenceData;
        this.transform = new TSTransform(0, 0, 1, 1);
        setBackground(Color.white);
        ((TSGraphManager) graphManager).getEventManager().addListener((e, vetoable) -> {
            if (!vetoable)
            {
                repaint();
            }
            return true;
        });
    }

    public TSEGraphManager getGraphManager()
    {
        return this.graphManager;
    }

    /**
     * Returns the graph shown: the main display graph of the graph manager.
     */
    public TSEGraph getGraph()
    {
        return (TSEGraph) this.graphManager.getMainDisplayGraph();
    }

    public TSPreferenceData getPreferenceData()
    {
        return this.preferenceData;
    }

    public TSTransform getTransform()
    {
        return this.transform;
    }

    /**
     * Returns the component the graph is painted on and the tools listen to; its pixels are the
     * device coordinates of the transform. It is this canvas.
     */
    public JComponent getInnerCanvas()
    {
        return this;
    }

    /**
     * Returns the grid, or null when the canvas has none.
     */
    public TSGrid getGrid()
    {
        return this.grid;
    }

    /**
     * Sets the grid that is painted and snapped to; null removes it.
     */
    public void setGrid(TSGrid grid)
    {
        this.grid = grid;
        repaint();
    }

    public boolean hasGrid()
    {
        return this.grid != null;
    }

    /**
     * Keeps the device bounds of the transform equal to the size of the component, so the world
     * point at the upper left corner stays while the visible world grows or shrinks.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        this.transform.setDeviceBounds(new Rectangle(0, 0, width, height));
    }

    /**
     * Zooms and scrolls so that the whole displayed graph is visible and centered, with a small
     * margin. An empty graph is centered at the current zoom.
     */
    public void fitInCanvas(boolean repaintNow)
    {
        fit(getGraph().getBounds(), FIT_MARGIN, repaintNow);
    }

    public void fitRectInCanvas(TSConstRect r, boolean repaintNow)
    {
        fit(r, 0, repaintNow);
    }

    /**
     * Shows the world rectangle as large as fits inside the canvas less the margin, centered.
     * The zoom is kept along an axis on which the rectangle has no extent.
     */
    private void fit(TSConstRect r, int margin, boolean repaintNow)
    {
        double zoom = Double.POSITIVE_INFINITY;

        if (r.getWidth() > 0)
        {
            zoom = (getWidth() - 2 * margin) / r.getWidth();
        }
        if (r.getHeight() > 0)
        {
            zoom = Math.min(zoom, (getHeight() - 2 * margin) / r.getHeight());
        }
        if (Double.isInfinite(zoom) || zoom <= 0)
        {
            zoom = this.transform.getScaleX();
        }

        TSTransform t = new TSTransform(r.getCenterX() - getWidth() / 2.0 / zoom,
            r.getCenterY() + getHeight() / 2.0 / zoom, zoom, zoom);
        t.setDeviceBounds(this.transform.getDeviceBounds());
        this.transform.copy(t);
        repaintCanvas(repaintNow);
    }

    /**
     * Scrolls the view by the given device pixels: positive values show what lies to the right
     * and below.
     */
    public void scrollBy(int dx, int dy, boolean repaintNow)
    {
        this.transform.moveWorldBy(dx / this.transform.getScaleX(), dy / this.transform.getScaleY());
        repaintCanvas(repaintNow);
    }

    /**
     * Deselects every object of the graph manager.
     */
    public void deselectAll(boolean repaintNow)
    {
        this.graphManager.selectAll(false);
        repaintCanvas(repaintNow);
    }

    /**
     * Repaints the whole graph, for changes whose extent is not known.
     */
    public void drawGraph()
    {
        repaint();
    }

    /**
     * Repaints the whole canvas at once, the graph and what the active tool draws over it.
     */
    public void fastRepaint()
    {
        repaintCanvas(true);
    }

    /**
     * Adds the world rectangle to the invalid region.
     */
    public void addInvalidRegion(TSConstRect r)
    {
        if (this.invalidRegion == null)
        {
            this.invalidRegion = new TSRect(r);
        }
        else
        {
            this.invalidRegion.merge(r);
        }
    }

    /**
     * Adds what drawing the object may paint to the invalid region. Objects outside the displayed
     * graphs add nothing.
     */
    public void addInvalidRegion(TSGraphObject o)
    {
        TSDGraph graph = ((TSGeometricObject) o).getTransformGraph();
        TSExpTransform lt = graph != null ? graph.getLocalToMainDisplayGraphTransform() : null;

        if (lt != null)
        {
            addInvalidRegion(((TSEObject) o).getUI().getInvalidRegion(this.transform, lt));
        }
    }

    /**
     * Adds each graph object or world rectangle of the list to the invalid region.
     */
    public void addInvalidRegion(List l)
    {
        for (Object o : l)
        {
            if (o instanceof TSConstRect)
            {
                addInvalidRegion((TSConstRect) o);
            }
            else
            {
                addInvalidRegion((TSGraphObject) o);
            }
        }
    }

    /**
     * Repaints the invalid region, as the event queue gets to it, and empties it.
     */
    public void updateInvalidRegion()
    {
        updateInvalidRegion(false);
    }

    /**
     * Repaints the invalid region and empties it.
     */
    public void updateInvalidRegion(boolean repaintNow)
    {
        if (this.invalidRegion == null)
        {
            return;
        }

        int left = this.transform.xToDevice(this.invalidRegion.getLeft()) - INVALID_MARGIN;
        int top = this.transform.yToDevice(this.invalidRegion.getTop()) - INVALID_MARGIN;
        int width = this.transform.widthToDevice(this.invalidRegion.getWidth()) + 2 * INVALID_MARGIN + 1;
        int height = this.transform.heightToDevice(this.invalidRegion.getHeight()) + 2 * INVALID_MARGIN + 1;
        this.invalidRegion = null;

        if (repaintNow)
        {
            paintImmediately(left, top, width, height);
        }
        else
        {
            repaint(left, top, width, height);
        }
    }

    /**
     * Returns a rendering manager drawing into the given graphics.
     */
    public TSRenderingManager newRenderingManager(TSEGraphics g)
    {
        return new TSRenderingManager(g);
    }

    public void setCursorOnInnerCanvas(Cursor c)
    {
        getInnerCanvas().setCursor(c);
    }

    /**
     * Shows the wait cursor and returns the cursor it replaces, for the caller to restore.
     */
    public Cursor showWaitCursorOnInnerCanvas()
    {
        Cursor old = getInnerCanvas().getCursor();
        setCursorOnInnerCanvas(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        return old;
    }

    /**
     * Paints the background, the grid and the displayed graph, if there is one, then
     * {@link #paintOver}.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        TSEGraphics eg = new TSEGraphics((Graphics2D) g.create(), this.transform);

        try
        {
            if (hasGrid())
            {
                paintGrid(eg);
            }
            if (getGraph() != null)
            {
                paintGraph(eg, getGraph());
            }
            paintOver(eg);
        }
        finally
        {
            eg.dispose();
        }
    }

    /**
     * Paints what lies over the graph. This canvas paints nothing there.
     */
    protected void paintOver(TSEGraphics g)
    {
    }

    /**
     * Paints a dot at each grid point in the clip, when the points lie at least four pixels
     * apart.
     */
    private void paintGrid(TSEGraphics g)
    {
        double spacing = this.grid.getSpacing();

        if (this.transform.widthToDevice(spacing) < 4)
        {
            return;
        }

        Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(0, 0, getWidth(), getHeight());
        double left = this.grid.getNearestGridX(this.transform.xToWorld(clip.x) - spacing);
        double right = this.transform.xToWorld(clip.x + clip.width);
        double top = this.grid.getNearestGridY(this.transform.yToWorld(clip.y) + spacing);
        double bottom = this.transform.yToWorld(clip.y + clip.height);

        g.setColor(Color.lightGray);
        for (double x = left; x <= right; x += spacing)
        {
            for (double y = top; y >= bottom; y -= spacing)
            {
                g.fillRect(this.transform.xToDevice(x), this.transform.yToDevice(y), 1, 1);
            }
        }
    }

    /**
     * Paints a graph in its local coordinates: its nodes, each followed by its nested graph when
     * it is expanded, by its connectors and by its labels; then its edges and the intergraph
     * edges drawn in it, each with its bends and labels.
     */
    private void paintGraph(TSEGraphics canvasGraphics, TSEGraph graph)
    {
        TSExpTransform lt = graph.getLocalToMainDisplayGraphTransform();
        TSEGraphics g = canvasGraphics.deriveGraphics(TSTransform.compose(this.transform, lt));

        for (Object o : graph.nodes())
        {
            TSENode node = (TSENode) o;

            if (!node.isVisible())
            {
                continue;
            }

            node.getUI().draw(g);

            if (((TSDNode) node).isExpanded())
            {
                paintGraph(canvasGraphics, (TSEGraph) TSNestingManager.getNestedGraph(node));
            }

            for (Object c : ((TSDNode) node).connectors())
            {
                if (((TSEObject) c).isVisible())
                {
                    ((TSEObject) c).getUI().draw(g);
                    paintLabels(g, ((TSConnector) c).labels());
                }
            }

            paintLabels(g, ((TSDNode) node).labels());
        }

        for (Object o : graph.edges())
        {
            paintEdge(g, (TSEEdge) o);
        }

        if (this.graphManager.queryIntergraph() != null)
        {
            for (Object o : this.graphManager.intergraphEdges())
            {
                TSEEdge edge = (TSEEdge) o;

                if (edge.getTransformGraph() == graph && edge.isViewable())
                {
                    paintEdge(g, edge);
                }
            }
        }
    }

    private void paintEdge(TSEGraphics g, TSEEdge edge)
    {
        if (edge.isVisible())
        {
            edge.getUI().draw(g);
            edge.getEdgeUI().drawAllBends(g);
            paintLabels(g, ((TSDEdge) edge).labels());
        }
    }

    private void paintLabels(TSEGraphics g, List labels)
    {
        for (Object label : labels)
        {
            if (((TSEObject) label).isVisible())
            {
                ((TSEObject) label).getUI().draw(g);
            }
        }
    }

    /**
     * Repaints the whole canvas at once or as the event queue gets to it.
     */
    private void repaintCanvas(boolean now)
    {
        if (now)
        {
            paintImmediately(0, 0, getWidth(), getHeight());
        }
        else
        {
            repaint();
        }
    }
}
