package com.ralrotro.interactive.swing.tool;

/**
 * Base of the static helpers that register a family of tools with a tool manager under fixed
 * names.
 */
public class ToolHelperBase
{
    protected ToolHelperBase()
    {
    }
}
