package com.ralrotro.interactive.command.editing;

import com.ralrotro.canvas.TSViewportCanvas;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graphicaldrawing.TSEGraph;
import com.ralrotro.interactive.command.TSCommand;

/**
 * Command for viewing the root of a drawing.
 */
public class TSEViewRootGraphCommand extends TSCommand {
    TSEGraph           childGraph;
    TSEGraph           rootGraph;
    TSViewportCanvas   canvas;

    TSRect             oldOriginalVisibleBounds;

    /**
     * Creates a <code>TSEViewRootGraphCommand</code> object.
     * 
     * @param canvas the graph window
     * @param graph the graph whose root graph is displayed.
     * @throws IllegalArgumentException If the canvas or the graph is null,
     *              or the graph is not owned by the canvas's graph manager.
     */
    public TSEViewRootGraphCommand(TSViewportCanvas canvas, TSEGraph graph) {
        // Command works only on the canvas's own graph manager, because doAction swaps that
        // manager's main display graph; a null argument or a graph from another manager throws
        // before any state is kept.
        if (canvas == null || graph == null ||
                graph.getOwner() != canvas.getGraphManager()) { 
            throw new IllegalArgumentException();
        }

        childGraph = graph;
        // The root is resolved once here, so every redo shows the same root graph.
        rootGraph = (TSEGraph)graph.getGreatestAncestor();
        this.canvas = canvas;
        this.oldOriginalVisibleBounds = null;
    }

    // Javadoc inherited from TSCommand.
    protected void doAction() throws Throwable {
        TSEGraph mainGraph =
            (TSEGraph) canvas.getGraphManager().getMainDisplayGraph();

        // Copied before the next statement overwrites it; when null, the field stays null and undo
        // restores null.
        if(mainGraph.getOriginalVisibleBounds()!=null)
            oldOriginalVisibleBounds =
            new TSRect(mainGraph.getOriginalVisibleBounds());

        // The current viewport is saved on the graph being left, so returning to it can refit the
        // same view.
        mainGraph.setOriginalVisibleBounds(canvas.getTransform().
                getWorldBounds());
        canvas.getGraphManager().setMainDisplayGraph(
            rootGraph);

        // A root that never had a saved view is fitted as a whole.
        if (rootGraph.getOriginalVisibleBounds() != null) {
            canvas.fitRectInCanvas(rootGraph.getOriginalVisibleBounds(), false);
        } else {
            canvas.fitInCanvas(false);
        }
    }

    // Javadoc inherited from TSCommand.
    protected void undoAction() throws Throwable {
        canvas.getGraphManager().setMainDisplayGraph(
            childGraph);
        // Refits only when the child has saved bounds; otherwise the viewport is left as it is.
        // The old bounds are put back afterwards.
        if(childGraph.getOriginalVisibleBounds()!=null){
            canvas.fitRectInCanvas(childGraph.getOriginalVisibleBounds(),
                false);
        }

        ((TSEGraph) canvas.getGraphManager().
            getMainDisplayGraph()).setOriginalVisibleBounds(
            oldOriginalVisibleBounds);
    }

    /**
     * Returns the graph whose root graph is viewed.
     * @return the child graph.
     */
    public TSEGraph getChildGraph() {
        return childGraph;
    }

    /**
     * Returns the root graph being viewed.
     * @return the root graph.
     */
    public TSEGraph getRootGraph() {
        return rootGraph;
    }

    /**
     * Returns the graph window.
     * @return the graph window.
     */
    public TSViewportCanvas getGraphWindow() {
        return getCanvas();
    }

    /**
     * Returns the canvas.
     * @return the canvas.
     */
    public TSViewportCanvas getCanvas() {
        return canvas;
    }

}
