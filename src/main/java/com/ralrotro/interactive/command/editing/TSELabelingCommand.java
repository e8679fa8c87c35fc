package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.client.TSServiceProxy;

/**
 * Command that performs a labeling operation.
 */
public class TSELabelingCommand extends TSELayoutOperationCommand {

    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param c         the viewport canvas on which this command operates.
     * @param p         the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELabelingCommand(TSViewportCanvas c, TSServiceProxy p, TSServiceInputData inputData) {
        // Lays out the main display graph of the canvas's graph manager, across all nested graphs.
        super(c, p, inputData);
    }


    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param g         the graph on which this operation acts.
     * @param c         the viewport canvas on which this command operates.
     * @param p         the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELabelingCommand(TSEGraph g, TSViewportCanvas c, TSServiceProxy p, TSServiceInputData inputData) {
        // Acts on the given graph only.
        super(g, c, p, inputData);
    }


    /**
     * Always returns the labeling operation.
     */
    public int getOperation() {
        // The base class writes this value to the "all:all:none:operation" option before every
        // run, undo and redo.
        return 1002;
    }
}
