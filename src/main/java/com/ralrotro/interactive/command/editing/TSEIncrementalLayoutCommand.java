package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.client.TSServiceProxy;

/**
 * A layout command that switches incremental layout on for the graph manager during doAction and
 * then writes back the earlier setting.
 */
public class TSEIncrementalLayoutCommand extends TSELayoutCommand {

    /**
     * Constructs this command with the canvas, the layout service and the
     * input data.
     * 
     * @param canvas
     *            TSViewportCanvas
     * @param service
     *            TSServiceProxy
     * @param inputData
     *            TSServiceInputData
     */
    public TSEIncrementalLayoutCommand(final TSViewportCanvas canvas,
            final TSServiceProxy service, final TSServiceInputData inputData) {
        super(canvas, service, inputData);
    }

    /**
     * Constructs this command with the canvas, the layout service, the input
     * data and the nested graph layout mode.
     * 
     * @param canvas
     *            TSViewportCanvas
     * @param service
     *            TSServiceProxy
     * @param inputData
     *            TSServiceInputData
     * @param performLayoutOnEachGraph
     *            int Specifies how layout will be performed on nested graphs
     */
    public TSEIncrementalLayoutCommand(final TSViewportCanvas canvas,
            final TSServiceProxy service, final TSServiceInputData inputData,
            final int performLayoutOnEachGraph) {
        super(canvas, service, inputData, performLayoutOnEachGraph);
    }

    /**
     * This performs layout on the graph displayed in the canvas with
     * incremental layout enabled, restoring the previous setting afterwards.
     */
    @Override
    protected void doAction() throws Throwable {
        // If the option is unset or not a Boolean, false is used and written back afterwards.
        boolean incrementalLayout = false;
        Object obj = inputData.getValue(graphManager,
                "layout:all:graphManager:incrementalLayout");

        if (obj instanceof Boolean) {
            // Unboxing is safe here because instanceof has just ruled out null and non-Boolean
            // values.
            incrementalLayout = (boolean) obj;
        }

        // Set the value as true since this a incremental layout.
        inputData.setOption(graphManager,
                "layout:all:graphManager:incrementalLayout", true);

        try {
            // Apply layout.
            super.doAction();
        } finally {
            // Restore original value, even when the layout fails.
            inputData.setOption(graphManager,
                    "layout:all:graphManager:incrementalLayout", incrementalLayout);
        }
    }
}
