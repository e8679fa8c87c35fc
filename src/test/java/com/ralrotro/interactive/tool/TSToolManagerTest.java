package com.ralrotro.interactive.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.interactive.swing.TSSwingCanvas;
import com.ralrotro.interactive.swing.tool.TSEWindowTool;
import com.ralrotro.interactive.swing.viewing.tool.TSESelectTool;
import com.ralrotro.util.preference.TSPreferenceData;
import org.junit.jupiter.api.Test;

class TSToolManagerTest
{
    private final TSSwingCanvas canvas = new TSSwingCanvas(new TSEGraphManager(), new TSPreferenceData());
    private final TSToolManager tools = canvas.getToolManager();

    /** Counts how often it is activated and reset. */
    static class CountingTool extends TSTool
    {
        int activations;
        int resets;

        protected void activate()
        {
            activations++;
        }

        public void resetTool()
        {
            resets++;
        }
    }

    @Test
    void toolsAreFoundByTheNameTheyAreRegisteredUnder()
    {
        CountingTool first = new CountingTool();
        CountingTool second = new CountingTool();
        tools.register("A", first);
        tools.register("A", second);
        assertSame(second, tools.getTool("A"));
        tools.unregister("A");
        tools.unregister("unknown");
        assertNull(tools.getTool("A"));
    }

    @Test
    void theDefaultSelectToolIsActiveUntilAnotherToolIsAndIsAttachedToTheCanvas()
    {
        TSTool active = tools.getActiveTool();
        assertInstanceOf(TSESelectTool.class, active);
        assertSame(tools.getDefaultTool(), active);
        assertSame(canvas, ((TSEWindowTool) active).getSwingCanvas());

        CountingTool tool = new CountingTool();
        tools.setActiveTool(tool);
        tools.setActiveTool(null);
        assertSame(tools.getDefaultTool(), tools.getActiveTool());
    }

    @Test
    void switchingActivatesAndResetsTheToolOnlyIfItIsNotActiveYet()
    {
        CountingTool tool = new CountingTool();
        tools.switchTool(tool);
        tools.switchTool(tool);
        assertEquals(1, tool.activations);
        assertEquals(1, tool.resets);
        assertSame(tool, tools.getActiveTool());
    }
}
