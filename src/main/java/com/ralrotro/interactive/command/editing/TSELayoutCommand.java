package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.TSEInteractiveLayoutInputTailor;
import com.ralrotro.service.ServiceParameterValidator;
import com.ralrotro.service.TSServiceException;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.client.TSServiceProxy;
import com.ralrotro.util.option.AlgorithmParameterValidator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The layout command to be used when you want to perform a layout.
 */
public class TSELayoutCommand extends TSELayoutOperationCommand {

    /**
     * The current view bounds prior to laying out.
     */
    TSConstRect viewBounds;

    /**
     * Whether the layout style was specified.
     */
    boolean isLayoutStyleSpecified = false;

    /**
     * The new layout style specified.
     */
    int newLayoutStyle = 0;

    /**
     * The old or previous layout style.
     */
    int oldLayoutStyle = 0;

    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param canvas    the viewport canvas on which this command operates.
     * @param proxy     the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELayoutCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSServiceInputData inputData) {
        super(canvas, proxy, inputData);
    }


    /**
     * Constructor receiving a {@link TSServiceProxy} and command data.
     *
     * @param g         the graph on which this operation acts.
     * @param c         the viewport canvas on which this command operates.
     * @param p         the layout service proxy.
     * @param inputData the input data of this operation.
     */
    public TSELayoutCommand(TSEGraph g, TSViewportCanvas c, TSServiceProxy p, TSServiceInputData inputData) {
        super(g, c, p, inputData);
    }


    /**
     * Constructor allowing for customization of the new layout style.
     *
     * @param canvas      the viewport canvas on which this command operates.
     * @param proxy       the layout service proxy.
     * @param inputData   the input data of this operation.
     * @param layoutStyle the new layout style to be used.
     */
    public TSELayoutCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSServiceInputData inputData, int layoutStyle) {
        super(canvas, proxy, inputData);

        isLayoutStyleSpecified = true;
        newLayoutStyle = layoutStyle;

        // The old style is read at construction, before doAction changes it, so that undo and a
        // failed run can put it back. graph has already been set by the base constructor.
        AlgorithmParameterValidator validator = new ServiceParameterValidator(proxy.getServiceName());

        oldLayoutStyle = validator.getIntValue(inputData, graph, "layout:all:graph:layoutStyle");
    }


    /**
     * Constructor allowing for customization of the layout style used for laying out.
     *
     * @param g           the graph on which this operation acts.
     * @param canvas      the viewport canvas on which this command operates.
     * @param proxy       the layout service proxy.
     * @param inputData   the input data of this operation.
     * @param layoutStyle the new layout style to be used.
     */
    public TSELayoutCommand(TSEGraph g, TSViewportCanvas canvas, TSServiceProxy proxy, TSServiceInputData inputData, int layoutStyle) {
        super(g, canvas, proxy, inputData);

        isLayoutStyleSpecified = true;
        newLayoutStyle = layoutStyle;

        AlgorithmParameterValidator validator = new ServiceParameterValidator(proxy.getServiceName());

        // Same capture of the previous style as the canvas-only constructor, here for the given
        // graph.
        oldLayoutStyle = validator.getIntValue(inputData, graph, "layout:all:graph:layoutStyle");
    }


    /**
     * If layout style is specified, the new layout style is used. If the service is a layout service, the aspect ratios
     * that follow the viewport are changed to match the view. The actual layout is done by the super class.
     *
     * @see TSELayoutOperationCommand#doAction()
     */
    protected void doAction() throws Throwable {

        if (isLayoutStyleSpecified) {
            // Set before the layout runs so the service sees the requested style.
            inputData.setOption(graph, "layout:all:graph:layoutStyle", newLayoutStyle);
        }

        // Get the graphs to be laid out.
        List graphs;
        // A single-graph command lays out only its graph; otherwise every graph nested within it
        // takes part.
        if (singleGraph) {
            // Only the given graph is laid out.
            graphs = new LinkedList();
            graphs.add(graph);
        } else {
            // Get all nested graphs.
            graphs = TSNestingManager.getNestedGraphsWithin(graph);
        }

        // Save the current view bounds (will be used later to restore the view).
        if (viewportCanvas != null) {
            // Copied before the layout; undo and redo swap this view with the current one.
            viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
        }

        // Clear the original bounds of the graphs, which no longer make sense.
        if (!singleGraph) {

            // Original visible bounds are cleared only when the whole nesting is laid out.
            for (Iterator it = graphs.iterator(); it.hasNext();) {
                TSEGraph g = (TSEGraph) it.next();
                g.setOriginalVisibleBounds(null);
            }
        }

        // For a layout service, set the aspect ratios that follow the viewport so that they match the current viewport
        // aspect ratio.
        if (proxy.getServiceName().getServiceType().equals("layout") && viewportCanvas != null) {
            // Computed in double arithmetic: an 800 by 600 canvas gives 1.333. A height of 0 gives
            // Infinity, or NaN if the width is also 0.
            double viewAspectRatio = ((double) viewportCanvas.getWidth()) / ((double) viewportCanvas.getHeight());

            for (Iterator it = graphs.iterator(); it.hasNext();) {
                TSEGraph g = (TSEGraph) it.next();

                // Use the viewport aspect ratio for the components if the disconnected aspect ratio follows the viewport.
                TSEInteractiveLayoutInputTailor tailor = new TSEInteractiveLayoutInputTailor(inputData, g);
                if (tailor.isDisconnectedAspectRatioSet()) {

                    // Only a disconnected aspect ratio setting equal to 1 is replaced by the
                    // viewport ratio; any other value is left unchanged.
                    if (tailor.getDisconnectedAspectRatio() == 1) {
                        inputData.setOption(g, "layout:all:graph:componentAspectRatio", viewAspectRatio);
                    }
                }

                if (tailor.isOrthogonalAspectRatioSet()) {
                    if (tailor.getOrthogonalAspectRatio() == 1) {
                        inputData.setOption(g, "layout:orthogonal:graph:aspectRatio", viewAspectRatio);
                    } else if (tailor.getOrthogonalAspectRatio() == 0) {
                        inputData.setOption(g, "layout:orthogonal:graph:aspectRatio", 0.0);
                    }

                }

            }
        }


        // On a TSServiceException the previous style goes back into inputData and the exception is
        // rethrown, so the new style does not outlive the failed run. Any other Throwable
        // propagates without this restore.
        try {
            super.doAction();
        } catch (TSServiceException cancel) {
            if (isLayoutStyleSpecified) {
                // old layout style.
                inputData.setOption(graph, "layout:all:graph:layoutStyle", oldLayoutStyle);
            }
            throw cancel;
        }


    }


    /**
     * Fits the diagram to the canvas, ensuring that a zoom-to-fit is performed.
     */
    protected void postLayout() {
        if (viewportCanvas != null) {
            // Called by the base doAction after the results are applied, so the fit covers the new
            // drawing.
            viewportCanvas.fitInCanvas(true);
        }
    }


    /**
     * Undoes the layout operation. Resets the viewport to what it was before.
     *
     * @see TSELayoutOperationCommand#undoAction()
     */
    protected void undoAction() throws Throwable {
        // Store redo view to be used later.
        TSConstRect redoView = viewBounds;

        // Save the current view before undoing.
        if (viewportCanvas != null) {
            // The view current before undo is kept for a later redo; after undo the canvas is
            // fitted to the view saved before the layout.
            viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
        }

        // The old style is restored before the layout is undone.
        if (isLayoutStyleSpecified) {
            // old layout style.
            inputData.setOption(graph, "layout:all:graph:layoutStyle", oldLayoutStyle);
        }

        super.undoAction();

        if (viewportCanvas != null) {
            // Fit to saved view.
            viewportCanvas.fitRectInCanvas(redoView, false);
        }
    }


    /**
     * Redoes the layout operation.
     *
     * @see TSELayoutOperationCommand#redoAction()
     */
    protected void redoAction() throws Throwable {
        // store redo view to be used later.
        TSConstRect redoView = viewBounds;

        // Save view for original view to be used when undoing again.
        if (viewportCanvas != null) {
            // Mirror of undo: the view before redo is kept for the next undo, and the canvas
            // returns to the view from before the undo.
            viewBounds = new TSConstRect(viewportCanvas.getTransform().getWorldBounds());
        }

        // The new style is set again before the results are reapplied.
        if (isLayoutStyleSpecified) {
            // Reset layout style to the new one
            inputData.setOption(graph, "layout:all:graph:layoutStyle", newLayoutStyle);
        }

        super.redoAction();

        if (viewportCanvas != null) {
            // Fit in redo view.
            viewportCanvas.fitRectInCanvas(redoView, false);
        }
    }


    /**
     * Always returns the layout operation.
     */
    public int getOperation() {
        return 1000;
    }
}
