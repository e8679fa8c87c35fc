package com.ralrotro.interactive.swing.tool;

import com.ralrotro.canvas.TSGrid;
import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graphicaldrawing.TSBaseTransform;
import com.ralrotro.interactive.tool.TSToolManager;

import java.awt.event.MouseEvent;

/**
 * Base of the window tools that work with the mouse. It converts mouse positions into world
 * points through the canvas transform, aligning them to the canvas grid when there is one, and
 * gives the tool manager and graph manager of the canvas. When a tool is done, finalizeTool hands
 * the input back to the parent tool of a child tool, or else to the default tool.
 */
public abstract class TSEWindowInputTool extends TSEWindowTool
{
    /**
     * The mouse event being handled, or the last one handled.
     */
    MouseEvent mouseEvent;

    protected TSEWindowInputTool()
    {
    }

    public void processMouseEvent(MouseEvent e)
    {
        mouseEvent = e;
        super.processMouseEvent(e);
    }

    /**
     * Returns the mouse event being handled, or the last one handled.
     */
    public MouseEvent getMouseEvent()
    {
        return mouseEvent;
    }

    /**
     * Returns the tool manager of the canvas.
     */
    protected TSToolManager getToolManager()
    {
        return getSwingCanvas().getToolManager();
    }

    /**
     * Returns the graph manager of the canvas.
     */
    protected TSGraphManager getGraphManager()
    {
        return ((TSBaseSwingCanvas) getSwingCanvas()).getGraphManager();
    }

    /**
     * Returns the world x coordinate of the mouse position, not aligned to the grid.
     */
    protected double getNonalignedWorldX(MouseEvent e)
    {
        return ((TSBaseTransform) ((TSBaseSwingCanvas) getSwingCanvas()).getTransform()).xToWorld(e.getX());
    }

    /**
     * Returns the world y coordinate of the mouse position, not aligned to the grid.
     */
    protected double getNonalignedWorldY(MouseEvent e)
    {
        return ((TSBaseTransform) ((TSBaseSwingCanvas) getSwingCanvas()).getTransform()).yToWorld(e.getY());
    }

    /**
     * Returns the world point of the mouse position, not aligned to the grid.
     */
    protected TSConstPoint getNonalignedWorldPoint(MouseEvent e)
    {
        return new TSConstPoint(getNonalignedWorldX(e), getNonalignedWorldY(e));
    }

    /**
     * Returns the world point of the mouse position. When alignment is enabled for the event and
     * the canvas has a grid, the point is moved to the nearest grid point, plus the grid offset.
     */
    protected TSConstPoint getWorldPoint(MouseEvent e)
    {
        double x = getNonalignedWorldX(e);
        double y = getNonalignedWorldY(e);

        if (isAlignmentEnabled(e) && ((TSBaseSwingCanvas) getSwingCanvas()).hasGrid())
        {
            TSGrid grid = ((TSBaseSwingCanvas) getSwingCanvas()).getGrid();
            x = getGridOffsetX() + grid.getNearestGridX(x);
            y = getGridOffsetY() + grid.getNearestGridY(y);
        }

        return new TSConstPoint(x, y);
    }

    /**
     * Returns whether points of the event are aligned to the grid: they are unless the Alt key is
     * held down.
     */
    protected boolean isAlignmentEnabled(MouseEvent e)
    {
        return !e.isAltDown();
    }

    /**
     * Returns the x offset added to grid-aligned points. This tool aligns the mouse position
     * itself, so the offset is 0.
     */
    protected double getGridOffsetX()
    {
        return 0.0;
    }

    /**
     * Returns the y offset added to grid-aligned points. This tool aligns the mouse position
     * itself, so the offset is 0.
     */
    protected double getGridOffsetY()
    {
        return 0.0;
    }

    /**
     * Shows the action cursor while the mouse is over a graph object, and the default cursor
     * elsewhere.
     */
    public void onMouseMoved(MouseEvent e)
    {
        if (getObjectAt(getNonalignedWorldPoint(e)) != null)
        {
            setCursor(getActionCursor());
        }
        else
        {
            setCursor(getDefaultCursor());
        }
    }

    /**
     * Hands the input back to the parent tool of a child tool, or else to the default tool.
     */
    public void finalizeTool()
    {
        super.finalizeTool();

        if (!(this instanceof TSChildTool))
        {
            getToolManager().switchTool(getToolManager().getDefaultTool());
        }
    }
}
