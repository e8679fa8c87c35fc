package com.ralrotro.canvas;

import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.util.preference.TSPreferenceData;

/**
 * A view of a graph manager.
 */
public interface TSCanvas
{
    /**
     * Returns the graph manager shown in this canvas.
     */
    TSEGraphManager getGraphManager();

    /**
     * Returns the preferences of this canvas, read by the tools and commands working on it.
     */
    TSPreferenceData getPreferenceData();
}
