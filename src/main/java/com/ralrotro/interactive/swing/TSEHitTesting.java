package com.ralrotro.interactive.swing;

import com.ralrotro.canvas.swing.TSBaseSwingCanvas;
import com.ralrotro.graphicaldrawing.TSTransform;
import com.ralrotro.interactive.TSHitTesting;
import com.ralrotro.interactive.TSInteractivePreferenceTailor;

/**
 * Hit testing on a Swing canvas: grapples are tested through the canvas transform, and edges
 * within the hit tolerance of the canvas preferences.
 */
public class TSEHitTesting extends TSHitTesting
{
    private TSBaseSwingCanvas canvas;

    /**
     * Creates the hit testing of the given canvas.
     */
    public TSEHitTesting(TSBaseSwingCanvas canvas)
    {
        this.canvas = canvas;
    }

    protected TSTransform getTransform()
    {
        return this.canvas.getTransform();
    }

    protected double getHitTolerance()
    {
        return new TSInteractivePreferenceTailor(this.canvas.getPreferenceData()).getHitTolerance();
    }
}
