package com.ralrotro.interactive.swing.tool;

/**
 * A tool that a parent tool starts for one interaction. When it is done, finalizeTool hands the
 * input back to the parent.
 */
public interface TSChildTool
{
    /**
     * Returns the tool that started this tool.
     */
    TSEWindowTool getParentTool();

    /**
     * Sets the tool that starts this tool and takes the input back when it is done.
     */
    void setParentTool(TSEWindowTool parentTool);
}
