package com.ralrotro.interactive.tool;

import com.ralrotro.graphicaldrawing.TSEObjectUI;
import com.ralrotro.graphicaldrawing.ui.TSEEdgeUI;
import com.ralrotro.graphicaldrawing.ui.TSENodeUI;
import com.ralrotro.graphicaldrawing.ui.ar;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;

import java.util.HashMap;
import java.util.Map;

/**
 * The tools of one canvas: a table of tools by name, the active tool that receives the canvas's
 * input, the default tool that takes over when a tool is done, and the node, edge and path node
 * UIs that creating tools copy onto new objects. The default tool is a select tool.
 */
public class TSToolManager
{
    private final TSSwingCanvas canvas;
    private final Map<String, TSTool> tools = new HashMap<>();
    private TSTool activeTool;
    private TSTool defaultTool;
    private final TSENodeUI currentNodeUI = new TSENodeUI();
    private final TSEEdgeUI currentEdgeUI = new TSEEdgeUI();
    private final TSEObjectUI currentPathNodeUI = new ar();

    /**
     * Creates the tool manager of the given canvas. Window tools made active here are attached to
     * that canvas.
     *
     * @param canvas the canvas whose input the tools handle.
     */
    public TSToolManager(TSSwingCanvas canvas)
    {
        this.canvas = canvas;
        this.defaultTool = new TSESelectTool();
    }

    /**
     * Registers a tool under a name, replacing any tool registered under it before.
     */
    public void register(String name, TSTool tool)
    {
        tools.put(name, tool);
    }

    /**
     * Removes the tool registered under a name; an unknown name is ignored.
     */
    public void unregister(String name)
    {
        tools.remove(name);
    }

    /**
     * Returns the tool registered under a name, or null.
     */
    public TSTool getTool(String name)
    {
        return tools.get(name);
    }

    /**
     * Returns the tool that receives the canvas's input. Until a tool is made active, the default
     * tool is activated and returned.
     */
    public TSTool getActiveTool()
    {
        if (activeTool == null)
        {
            setActiveTool(defaultTool);
        }
        return activeTool;
    }

    /**
     * Makes a tool the active tool and activates it; null stands for the default tool.
     */
    public void setActiveTool(TSTool t)
    {
        if (t == null)
        {
            t = defaultTool;
        }
        if (t instanceof TSEWindowTool && ((TSEWindowTool) t).getSwingCanvas() != canvas)
        {
            ((TSEWindowTool) t).setSwingCanvas(canvas);
        }
        activeTool = t;
        t.activate();
    }

    /**
     * Switches to a tool, unless it is already active, and resets it. The action of the window
     * tool it replaces is cancelled first.
     */
    public void switchTool(TSTool t)
    {
        if (t != activeTool)
        {
            if (activeTool instanceof TSEWindowTool)
            {
                ((TSEWindowTool) activeTool).cancelAction();
            }
            setActiveTool(t);
            activeTool.resetTool();
        }
    }

    public TSTool getDefaultTool()
    {
        return defaultTool;
    }

    public void setDefaultTool(TSTool t)
    {
        defaultTool = t;
    }

    /**
     * Returns the UI that new nodes get a copy of.
     */
    public TSENodeUI getCurrentNodeUI()
    {
        return currentNodeUI;
    }

    /**
     * Returns the UI that new edges get a copy of.
     */
    public TSEEdgeUI getCurrentEdgeUI()
    {
        return currentEdgeUI;
    }

    /**
     * Returns the UI that new path nodes (bends) get a copy of.
     */
    public TSEObjectUI getCurrentPathNodeUI()
    {
        return currentPathNodeUI;
    }
}
