package com.ralrotro.interactive.swing;

import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.graphicaldrawing.awt.TSEGraphics;
import com.ralrotro.interactive.command.TSCommandManager;
import com.ralrotro.interactive.editing.control.TSCutCopyPasteControl;
import com.ralrotro.interactive.swing.editing.tool.TSEditingToolPreferenceTailor;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.tool.TSTool;
import com.ralrotro.interactive.tool.TSToolManager;
import com.ralrotro.util.preference.TSPreferenceData;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The interactive canvas: it hands its mouse and key events to the active tool of its tool
 * manager, lets that tool paint over the graph, and holds the command manager that the tools
 * transmit their commands to, the hit testing they search with and the cut, copy and paste
 * control.
 */
public class TSSwingCanvas extends TSBaseSwingCanvas
{
    private TSToolManager toolManager;
    private TSCommandManager commandManager;
    private TSEHitTesting hitTesting;
    private TSCutCopyPasteControl cutCopyPasteControl;

    /**
     * Creates an interactive canvas showing the given graph manager.
     */
    public TSSwingCanvas(TSEGraphManager graphManager, TSPreferenceData preferenceData)
    {
        super(graphManager, preferenceData);
        this.toolManager = new TSToolManager(this);
        this.commandManager = new TSCommandManager();
        this.hitTesting = new TSEHitTesting(this);
        setFocusable(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    }

    public TSToolManager getToolManager()
    {
        return this.toolManager;
    }

    public TSCommandManager getCommandManager()
    {
        return this.commandManager;
    }

    public TSEHitTesting getHitTesting()
    {
        return this.hitTesting;
    }

    /**
     * Returns the cut, copy and paste control. Unless a clipboard was set, it is made on first
     * use with the system clipboard.
     */
    public TSCutCopyPasteControl getCutCopyPasteControl()
    {
        if (this.cutCopyPasteControl == null)
        {
            this.cutCopyPasteControl = new TSCutCopyPasteControl(Toolkit.getDefaultToolkit().getSystemClipboard());
        }

        return this.cutCopyPasteControl;
    }

    /**
     * Gives the canvas a new cut, copy and paste control working on the given clipboard.
     */
    public void setClipboard(Clipboard clipboard)
    {
        this.cutCopyPasteControl = new TSCutCopyPasteControl(clipboard);
    }

    /**
     * Tells whether the tools reach into the nested graphs of expanded nodes, as the nested
     * graph interaction preference says.
     */
    public boolean isNestedGraphEditingEnabled()
    {
        return new TSEditingToolPreferenceTailor(getPreferenceData()).isNestedGraphInteractionEnabled();
    }

    /**
     * Lets the active tool paint over the graph.
     */
    protected void paintOver(TSEGraphics g)
    {
        TSTool tool = this.toolManager.getActiveTool();

        if (tool instanceof TSEWindowTool)
        {
            ((TSEWindowTool) tool).paint(g);
        }
    }

    /**
     * Hands the mouse event to the active tool; a press also takes the keyboard focus.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);

        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            requestFocusInWindow();
        }
        this.toolManager.getActiveTool().processMouseEvent(e);
    }

    /**
     * Hands the drag or move to the active tool.
     */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        this.toolManager.getActiveTool().processMouseEvent(e);
    }

    /**
     * Hands the key event to the active tool.
     */
    protected void processKeyEvent(KeyEvent e)
    {
        super.processKeyEvent(e);
        this.toolManager.getActiveTool().processKeyEvent(e);
    }
}
