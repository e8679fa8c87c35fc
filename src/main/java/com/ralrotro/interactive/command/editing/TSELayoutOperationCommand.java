package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.graphicaldrawing.TSEGraphManager;
import com.ralrotro.interactive.command.TSCommand;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import com.ralrotro.service.client.TSServiceProxy;
import com.ralrotro.service.layout.client.TSApplyLayoutResults;
import com.ralrotro.service.layout.client.TSLayoutInputFilter;

/**
 * Base class of the commands that run an operation of a layout service proxy.
 */
public abstract class TSELayoutOperationCommand extends TSCommand {

    /**
     * The graph on which the layout operation acts.
     */
    TSEGraph graph;

    /**
     * The graph manager from which the graph is obtained.
     */
    TSEGraphManager graphManager;

    /**
     * The viewport canvas on which this command operates.
     */
    TSViewportCanvas viewportCanvas;

    /**
     * The layout service proxy used by this command to perform the layout.
     */
    transient TSServiceProxy proxy;

    /**
     * The command input data.
     */
    TSServiceInputData inputData;

    /**
     * The output data produced by the service.
     */
    TSServiceOutputData outputData;

    /**
     * Output data describing the drawing before the layout results were applied.
     */
    TSServiceOutputData currentOutputData;

    /**
     * Whether only the given graph is laid out rather than the whole graph manager.
     */
    boolean singleGraph;


    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param canvas    the viewport canvas on which this command operates.
     * @param proxy     the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELayoutOperationCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSServiceInputData inputData) {
        // canvas must be non-null here. The command covers the whole graph manager, starting at
        // its main display graph.
        graphManager = canvas.getGraphManager();
        this.proxy = proxy;
        this.inputData = inputData;
        viewportCanvas = canvas;
        graph = (TSEGraph) graphManager.getMainDisplayGraph();
        singleGraph = false;
    }


    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param g         the graph on which this operation acts.
     * @param canvas    the viewport canvas on which this command operates.
     * @param proxy     the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELayoutOperationCommand(TSEGraph g, TSViewportCanvas canvas, TSServiceProxy proxy, TSServiceInputData inputData) {
        // In this form canvas may be null; TSELayoutCommand checks it before every use.
        graph = g;
        graphManager = (TSEGraphManager) graph.getOwnerGraphManager();
        this.proxy = proxy;
        this.inputData = inputData;
        viewportCanvas = canvas;
        singleGraph = true;
    }


    /**
     * Runs the layout service and applies its results.
     */
    protected void doAction() throws Throwable {
        // Both options are set before filtering so the filtered copy sent to the service carries
        // them.
        inputData.setOption(null, "all:all:none:operation", getOperation());
        // Pass the graph manager to enable operating on nested graphs.
        inputData.setOption(null, "all:all:none:graphManager", graphManager);
        // A single-graph operation names its graph, the only one it records for undo.
        inputData.setOption(null, "all:all:none:graph", singleGraph ? graph : null);

        // Filter the input data for the service.
        TSLayoutInputFilter layoutInputFilter = new TSLayoutInputFilter();
        // The service receives this filtered copy, not inputData.
        TSServiceInputData inData = new TSServiceInputData();
        layoutInputFilter.execute(inputData, inData);

        // Create the output data.
        outputData = new TSServiceOutputData();

        // Run the service.
        proxy.run(inData, outputData);

        // Apply layout output to graph manager.
        TSApplyLayoutResults applier = new TSApplyLayoutResults();

        // Store current output data for undo purpose.
        if (singleGraph) {
            // The current drawing is captured after the service has run but before the results are
            // applied, so undo has the state from before the layout. If proxy.run throws, nothing
            // is applied and currentOutputData is not set.
            currentOutputData = applier.generateOutputData(graph);
        } else {
            currentOutputData = applier.generateOutputData(graphManager, inputData);
        }

        // postLayout runs only after the results have been applied.
        applier.apply(inData, outputData);
        postLayout();
    }


    /**
     * For possible subclasses, allow for doing work once we know laying out has completed.
     */
    protected void postLayout() {
    }


    /**
     * Applies the output data stored before the operation.
     */
    protected void undoAction() throws Throwable {
        // The options are set again before each apply, matching what doAction sent. Undo applies
        // against the unfiltered inputData.
        inputData.setOption(null, "all:all:none:operation", getOperation());
        inputData.setOption(null, "all:all:none:graphManager", graphManager);
        TSApplyLayoutResults applier = new TSApplyLayoutResults();
        applier.apply(inputData, currentOutputData);
    }


    /**
     * Applies the output data produced by the service again.
     */
    protected void redoAction() throws Throwable {
        // Redo reapplies the service output from doAction without running the service again.
        inputData.setOption(null, "all:all:none:operation", getOperation());
        inputData.setOption(null, "all:all:none:graphManager", graphManager);
        TSApplyLayoutResults applier = new TSApplyLayoutResults();
        applier.apply(inputData, outputData);
    }


    /**
     * Returns the operation that this command represents
     *
     * @return is the operation represented by this command
     */
    public abstract int getOperation();


    /**
     * Retrieves the layout service proxy used by this command.
     *
     * @return the layout service proxy.
     */
    public TSServiceProxy getServiceProxy() {
        return proxy;
    }
}
